/*
 * Passes the result of an envoy scan status request on to a CallCompleteListener: a failure
 * records an envoy error in EnvoyProvisionRepo before reporting false, and a success hands the
 * response body to the listener as an EnvoyScanResponse.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.envoy.EnvoyScanResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import timber.log.Timber

/**
 * - Handles :
 *    1. Envoy Scan status
 */
internal class ScanStatusCallback(
    val repo: EnvoyProvisionRepo,
    val context: Context,
    val callCompleteListener: CallCompleteListener<Any?>
) :
    ApiCallback<Any>() {
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // The error is stored before the listener runs, so the listener sees it already set on the
        // repo.
        repo.setError(
            context.getString(R.string.unknown_error_envoy),
            Exception("Get Scan status failed $error"),
            ErrorShow.NONE,
            ErrorType.ENVOY
        )
        callCompleteListener.onComplete(false, null)
    }

    override fun onSuccess(body: Any?, headers: Headers) {
        // The nullable cast passes a null body through as null; a non-null body of another type
        // throws ClassCastException.
        val data = body as EnvoyScanResponse?
        Timber.i("Status Fetched Successfully")
        callCompleteListener.onComplete(true, data)
    }
}
