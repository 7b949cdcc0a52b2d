/*
 * Turns a callback-style API call into a resumed coroutine. Either callback wraps its outcome in
 * an inner Result, so the suspended caller gets errors as values rather than thrown exceptions.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Headers

class PairingStatusR2Callback(private val continuation: CancellableContinuation<Result<EnsemblePairingStatus?>>): ApiCallback<EnsemblePairingStatus>() {
    override fun onSuccess(response: EnsemblePairingStatus?, headers: Headers) {
        // Skips resuming once the coroutine is cancelled or already resumed, since a second resume
        // would throw.
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(Result.success(response))) // Resume the coroutine with the response
        }
    }

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        if (continuation.isActive) {
            // The error code is dropped, and only the response text becomes the exception message.
            continuation.resumeWith(Result.success(Result.failure(Exception(response?.toString())))) // Resume the coroutine with a failed result
        }
    }
}
