/*
 * Publishes case search results to SupportCaseRepo.searchDetailsResponse, using the isSearching
 * flag rather than isLoading to mark the request finished.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SearchCaseResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

/**
 * SearchCasesDetailsCallback
 * Callback for search case details
 * @param   repo [SupportCaseRepo] object as param.
 */
class SearchCasesDetailsCallback(private val repo: SupportCaseRepo, private val context: Context): ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as SearchCaseResponse?
        Timber.i("search Cases Details response.."+response.toString())
        // Searching is cleared before the result is published, and the error path clears it too.
        repo.isSearching.value = false
        repo.searchDetailsResponse.value = response
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        repo.isSearching.value = false
        // All failures show the same unknown_error dialog whatever the errorCode.
        repo.setError(context.getString(R.string.unknown_error),
            Exception("Unable to search case details : $errorMessage"), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
    }

}
