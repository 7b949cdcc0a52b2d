/*
 * Handles the password reset request. Success clears loading, sets apiCallStatus true and logs the
 * username, without reading the response body. Failure clears loading, shows the generic error
 * text whatever the code, and logs the username with the response code.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.Bundle

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

import okhttp3.Headers
import okhttp3.ResponseBody

class ResetPasswordCallback(
    private val loginRepo: LoginRepo,
    private val context: Context,
    private val email: String
) : ApiCallback<Any>() {

    override fun onError(responseCode: Int, errorBody: Any?, headers: Headers?) {
        loginRepo.isLoading.value = false
        // Every error code gets the same unknown-error text; only the analytics event records
        // which code it was.
        loginRepo.errorText.value = context.getString(R.string.unknown_error)
        val params = Bundle()
        params.putString("username", email)
        params.putString("code", responseCode.toString())
        AnalyticsUtil.getInstance()
            .logEvent(context, "forgot_password_error", params)
    }

    override fun onSuccess(response: Any?, headers: Headers) {
        val responseBody = response as ResponseBody?
        loginRepo.isLoading.value = false
        loginRepo.apiCallStatus.value = true
        val params = Bundle()
        params.putString("username", email)
        AnalyticsUtil.getInstance()
            .logEvent(context, "forgot_password_success", params)
    }
}
