/*
 * Receives the result of the version history fetch: both paths call repo.setLoading, log through
 * Timber, and then publish a list to repo.versionHistoryData.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class VersionHistoryRepoCallback(
    private val repo: VersionHistoryRepo
) : ApiCallback<Any>() {
    override fun onError(code: Int, errorObject: Any?, headers: Headers?) {
        repo.setLoading()
        Timber.i("couldn't fetch Version history $errorObject")
        // A failure publishes an empty list, whereas a successful response with null data
        // publishes null.
        repo.versionHistoryData.value = emptyList()
    }

    override fun onSuccess(data: Any?, headers: Headers) {
        val versionHistoryDataList = data as List<VersionHistoryData>?
        repo.setLoading()
        Timber.i("Version history fetched successfully${versionHistoryDataList?.toString()}")
        repo.versionHistoryData.value = versionHistoryDataList
    }

}
