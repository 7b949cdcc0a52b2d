/*
 * Bridges a callback-based API request into a suspending coroutine. Whichever of onError or
 * onSuccess runs resumes the stored continuation, with the PCS settings on success or with null on
 * failure. Callers therefore treat null as settings being unavailable.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.core.data.envoy.PCSEnvoy
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Headers
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * fetches PCS settings and resumes the waiting coroutine with them, or with null on error
 */
class PcsSettingsCallback(
    private val continuation: CancellableContinuation<PCSEnvoy?>
) : ApiCallback<PCSEnvoy>() {

    override fun onError(code: Int, response: Any?, headers: Headers?) {
        Timber.i("Failed to fetch PCS Info - $code ${response?.toString()}")
        // isActive is false once the continuation is cancelled or already resumed. Resuming twice
        // would throw.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onSuccess(response: PCSEnvoy?, headers: Headers) {
        Timber.i("Successfully fetched PCS Info - ${response?.toString()} ")
        if (continuation.isActive) continuation.resume(response)
    }
}
