/*
 * Loads the recent-cases list into SupportCaseRepo and turns failures into on-screen errors.
 * Success publishes the response and then clears isLoading. On error, the body, if any, is parsed
 * as CaseCreationError. A parsed body's status picks the message and its messages are formatted
 * in; otherwise the HTTP code alone picks the message.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseCreationError
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.RecentCaseResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ServerHelper
import okhttp3.Headers
import timber.log.Timber

/**
 * GetRecentCasesCallback
 * Callback for fetch recent cases
 */
class GetRecentCasesCallback(private val repo: SupportCaseRepo, private val context: Context): ApiCallback<Any>() {

    override fun onSuccess(response: Any?, headers: Headers) {
        response as RecentCaseResponse?
        Timber.i("getCasesList response.."+response.toString())
        repo.recentCasesResponse.value = response
        repo.isLoading.value = false
    }

    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        // runCatching turns a body that isn't valid JSON into null, which sends control to the
        // code-based branch instead of throwing out of the callback.
        val errorResponse = errorMessage?.let {
            runCatching { ServerHelper.gson.fromJson(it.toString(), CaseCreationError::class.java) }.getOrNull()
        }
        if (errorResponse != null){
            Timber.i("getRecentCases error response : ${errorResponse.messages}")
            var errorString = context.getString(R.string.unknown_error)
            if (errorResponse.status != null){
                // 500 and 403 each map to their own contact message, and any other or missing
                // status keeps unknown_error; for example, status 403 shows
                // err_contact_is_not_available.
                when(errorResponse.status){
                    500 -> { errorString = context.getString(R.string.err_contact_not_available)}
                    403 -> { errorString = context.getString(R.string.err_contact_is_not_available)}
                }
            }
            repo.setError(
                ServerHelper.formatError(context, errorResponse.messages, errorString),
                Exception(errorResponse.toString()),
                ErrorShow.ONSCREEN,
                ErrorType.ENLIGHTEN)
            // Loading is cleared only after the error is set.
            repo.isLoading.value = false

        }else {
            // Here, unlike the parsed branch, loading is cleared before the error is set.
            repo.isLoading.value = false
            var errorString = context.getString(R.string.unknown_error)
            when(errorCode){
                500 -> { errorString = context.getString(R.string.err_contact_not_available)}
                403 -> { errorString = context.getString(R.string.err_contact_is_not_available)}
            }
            repo.setError(errorString,
                Exception("Unable to fetch recent cases: $errorMessage"),
                ErrorShow.ONSCREEN,
                ErrorType.ENLIGHTEN)
        }
    }
}
