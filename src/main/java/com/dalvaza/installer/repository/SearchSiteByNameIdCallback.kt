package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

/**
 * SearchSiteByNameIdCallback
 *
 * Callback to search site by name or id response
 */
class SearchSiteByNameIdCallback(private val repo: SupportCaseRepo, private val context: Context) : ApiCallback<Any>() {
    override fun onSuccess(response: Any?, headers: Headers) {
        // isLoading is never touched here, so a loading state set before the call stays as it was.
        response as SystemsListData?
        Timber.i("searchSitebyNameId - onSuccess : ${response?.systems?.size}")
        repo.siteSearchResponse.value = response
        // A null response or null systems list logs no sites here, after the null is already published to
        // observers.
        for (site in response?.systems.orEmpty()){
            Timber.i("searchSitebyNameId - onSuccess : Site - ${site?.systemName}")
        }
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        Timber.i("searchSitebyNameId - onError : $errorMessage")
        repo.setError(context.getString(R.string.unknown_error),
            Exception("Unable to search case details : $errorMessage"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }
}
