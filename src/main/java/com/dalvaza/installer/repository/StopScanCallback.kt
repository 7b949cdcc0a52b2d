/*
 * Adapts an ApiCallback to a CallCompleteListener: success passes the response body on with true,
 * and failure reports false with null.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody

class StopScanCallback(private val callCompleteListener: CallCompleteListener<Any?>) : ApiCallback<Any>() {
    /**
     * The error code, message and headers are dropped, so the listener only sees the failure flag.
     */
    override fun onError(errorCode: Int, errorMessage: Any?, headers: Headers?) {
        callCompleteListener.onComplete(
            false,
            null
        )
    }

    override fun onSuccess(result: Any?, headers: Headers) {
        val responseBody = result as ResponseBody?
        callCompleteListener.onComplete(
            true,
            responseBody
        )
    }
}
