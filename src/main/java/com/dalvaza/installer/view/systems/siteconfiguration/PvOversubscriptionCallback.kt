/*
 * Connects the ApiCallback interface to a coroutine. A suspended caller supplies the
 * CancellableContinuation, and whichever of onSuccess or onError runs resumes it with a Result.
 * The isActive checks skip the resume once the continuation has been cancelled or already resumed,
 * so a late reply is dropped.
 */
package com.dalvaza.installer.view.systems.siteconfiguration

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.remote.ApiCallback

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

import okhttp3.Headers

class PvOversubscriptionCallback (
    private val continuation: CancellableContinuation<Result<PcsSettingData?>>
) : ApiCallback<PcsSettingData>() {

    override fun onSuccess( response: PcsSettingData?, headers: Headers) {
        //If the continuation was cancelled, .isActive is false.
        if (continuation.isActive) {
            continuation.resume(Result.success(response))
        }
    }

    override fun onError( code: Int, response: Any?, headers: Headers?) {
        // The error code and headers are dropped. Only the response text becomes the exception
        // message, and that message is null when response is null.
        if (continuation.isActive) {
            //wrap the error
            continuation.resume(Result.failure(Exception(response?.toString())))
        }
    }
}
