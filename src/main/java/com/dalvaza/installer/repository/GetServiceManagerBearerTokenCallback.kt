/*
 * Stores the service-manager bearer token fetched for case calls in
 * SupportCaseRepo.bearerTokenResponse. It clears isLoading on both outcomes and logs an analytics
 * event, with no bundle, on success.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.BearerTokenResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import okhttp3.Headers
import timber.log.Timber

/**
 * GetServiceManagerBearerTokenCallback
 * Callback for fetch service manager bearer token.
 */
class GetServiceManagerBearerTokenCallback(private val repo: SupportCaseRepo, private val context: Context): ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as BearerTokenResponse?
        repo.isLoading.value = false
        Timber.i("Bearer token response success..")
        // Only the token string is kept; a null response publishes null.
        repo.bearerTokenResponse.value = response?.token
        // Analytic event
        AnalyticsUtil.getInstance().logEvent(context, "get_bearer_token_from_enlighten", null)
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        repo.isLoading.value = false
        // Every error code yields the same unknown_error toast, and errorMessage only reaches the
        // logged exception.
        repo.setError(context.getString(R.string.unknown_error),
            Exception("Unable to get bearer token : $errorMessage"), ErrorShow.TOAST, ErrorType.ENLIGHTEN)
    }

}
