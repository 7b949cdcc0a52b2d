/*
 * Adapts an ApiCallback carrying an EnSystem to a waiting coroutine, resuming it with a Result.
 * Success holds the returned system; failure holds an Exception whose message is the error code or
 * the response text.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Headers
import timber.log.Timber
import kotlin.coroutines.resume

class DerEnlightenCallback(
    private val continuation: CancellableContinuation<Result<EnSystem?>>
) : ApiCallback<EnSystem>(false) {
    override fun onError(code: Int, response: Any?, headers: Headers?) {
        if (code == 1001) {
            // Socket Time out
            Timber.i("PCS Improvements: Failed to updated DER to Enlighten Socket Time out")
            // Resumes only while the coroutine is still waiting.
            if (continuation.isActive)
                continuation.resume(Result.failure(Exception("1001")))
        } else {
            if (continuation.isActive)
                // A null response gives an Exception with a null message.
                continuation.resume(Result.failure(Exception(response?.toString())))
        }
    }

    override fun onSuccess(response: EnSystem?, headers: Headers) {
        if (continuation.isActive)
            continuation.resume(Result.success(response))
    }


}
