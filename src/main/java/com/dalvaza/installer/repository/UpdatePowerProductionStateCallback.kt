/*
 * Adapts the reply to an envoy power state update into a CallCompleteListener call: false with
 * null data on error, and true with the raw ResponseBody on success. With a null listener, only
 * the error is logged.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

class UpdatePowerProductionStateCallback(private val callCompleteListener: CallCompleteListener<Any?>?) : ApiCallback<ResponseBody>() {
    override fun onError(code: Int, errorBody: Any?, headers: Headers?) {
        Timber.i("Unable to fetch the updatePowerProductionState from envoy")
        callCompleteListener?.onComplete(false, null)
    }

    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        callCompleteListener?.onComplete(true, data)
    }
}
