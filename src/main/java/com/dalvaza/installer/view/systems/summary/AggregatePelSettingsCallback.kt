/*
 * Bridges a callback-style API call into a suspending coroutine: the success body, or null on
 * error, resumes the waiting continuation.
 */
package com.dalvaza.installer.view.systems.summary

import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Headers
import timber.log.Timber
import kotlin.coroutines.resume

class AggregatePelSettingsCallback(
    private val continuation: CancellableContinuation<AggregatePelSettingsData.PelSettings?>
) : ApiCallback<AggregatePelSettingsData.PelSettings>() {

    override fun onSuccess(response: AggregatePelSettingsData.PelSettings?, headers: Headers) {
        // Skips a cancelled or already resumed continuation, since resuming twice throws.
        if (continuation.isActive) {
            continuation.resume(response)
        }
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        Timber.i("Failed to fetch Aggregate PEL Info - $code ${error?.toString()}")
        if (continuation.isActive) {
            // Callers cannot tell an error from a successful null body.
            continuation.resume(null)
        }
    }
}
