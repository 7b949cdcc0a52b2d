/*
 * Fetches battery arrays for one system through an API callback and publishes them to the arrays
 * LiveData. On success, the response arrays are stored on the site held by SiteDataManager,
 * persisted locally and posted. On failure, an error message is set and arrays stored locally for
 * the same system id are used instead. Both paths log an analytics event carrying the system id
 * and clear isLoading.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.StorageArraysResponse
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers

class EnchargeAndArrayRepo : BaseRepo() {
    /**
     * Observers receive the arrays after each callback; a successful response without arrays posts
     * null.
     */
    var arrays: MutableLiveData<ArrayList<Array>> = MutableLiveData()

    private class FetchArraysCallback(
        private val repo: EnchargeAndArrayRepo,
        private val context: Context,
        private val systemId: Long
    ) : ApiCallback<Any>() {
        override fun onSuccess(responseBody: Any?, headers: Headers) {

            val arrayResponse: StorageArraysResponse? = responseBody as StorageArraysResponse?
            val bundle = Bundle()
            bundle.putLong("system_id", systemId)
            AnalyticsUtil.getInstance().logEvent(
                context, "get_encharge_array_success",
                bundle
            );
            SiteDataManager.getInstance().site?.apply {
                batteryArrays = arrayResponse?.arrays
            }
            // The site is persisted only when a site is loaded and the response supplied arrays,
            // so a null result skips the database write.
            SiteDataManager.getInstance().site?.let { site ->
                site.batteryArrays?.let {
                    // Persists the current site to the local database
                    DatabaseUtil.updateLocalDatabase(context)
                }
            }
            repo.arrays.value = arrayResponse?.arrays
            repo.isLoading.value = false
        }

        override fun onError(responseCode: Int, response: Any?, headers: Headers?) {
            repo.isLoading.value = false
            repo.errorText.value = context.getString(R.string.unknown_error)
            val bundle = Bundle()
            bundle.putLong("system_id", systemId)
            bundle.putString("code", responseCode.toString())
            AnalyticsUtil.getInstance().logEvent(
                context,
                "get_encharge_array_error",
                bundle
            )
            // Falls back to arrays cached for this system id; if the helper, system or arrays are
            // missing, the LiveData keeps its previous value.
            DatabaseHelper.getInstance(context)?.systemDao()
                ?.fetchSystemById(systemId)?.batteryArrays?.let {
                    SiteDataManager.getInstance().site?.apply {
                        batteryArrays = it
                    }
                    repo.arrays.value = it
                }
        }
    }
}
