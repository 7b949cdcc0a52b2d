/*
 * Fetches the version history list over the network and publishes it through a LiveData. A loading
 * message is set before the request, and the loading state is reset before either callback posts
 * its result. A failure publishes an empty list rather than leaving the old value.
 */
package com.dalvaza.installer.view.settings.versionhistory

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers
import timber.log.Timber

class VersionHistoryRepo: BaseRepo() {
    /**
     * After a successful call this can hold null. The fragment then skips the update, whereas an
     * error clears the rows.
     */
    val versionHistoryData = MutableLiveData<List<VersionHistoryData>>()

    fun getVersionHistory(context: Context) {
        val environment = Utility.getEnvironment(context)
        setLoading(context.getString(R.string.loading))
        // A client is built on each call from the current environment's versionHistoryUrl.
        ApiClientHelper.createInstance(environment.versionHistoryUrl).getVersionHistory().enqueue(object: ApiCallback<List<VersionHistoryData>>() {
            override fun onSuccess(response: List<VersionHistoryData>?, headers: Headers) {
                setLoading()
                Timber.i("Version history fetched successfully")
                // LiveData permits setting value only on the main thread.
                versionHistoryData.value = response
            }
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
                Timber.i("couldn't fetch Version history")
                versionHistoryData.value = listOf()
            }
        })
    }
}
