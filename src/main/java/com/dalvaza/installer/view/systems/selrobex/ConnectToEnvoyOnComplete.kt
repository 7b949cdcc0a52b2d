/*
 * Runs the envoy status and wireless network fetches at the same time and suspends until both
 * callbacks fire. It then calls setLoading() with no text, posts true to shouldShowUpgradeDialog
 * and marks the fetch progress COMPLETE. When fetchStatus is false it skips the calls and only
 * marks COMPLETE.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.resume

internal suspend fun CoroutineScope.connectToEnvoyOnComplete(
    repo: SelroBexRepo,
    fetchStatus: Boolean,
    context: Context
) {
    Timber.i("should fetchStatus: $fetchStatus")
    if (!fetchStatus) {
        repo.fetchEnvoyDataProgressState.value = NetworkCallProgressState.COMPLETE
        return
    }
    withContext(Dispatchers.Main) {
        repo.setLoading(context.getString(R.string.fetching_envoy_status))
    }

    // Both async blocks start before either is awaited, so the two requests run concurrently. The
    // listener's status and error are ignored and true is always resumed, so a failed call still
    // counts as finished.
    val deferredStatus = async {
        suspendCancellableCoroutine<Boolean> { continuation ->
            repo.getEnvoyStatus(context, null, false, object : CallCompleteListener<Boolean> {
                override fun onComplete(status: Boolean?, error: Boolean?) {
                    // Resuming twice throws, so this check stops a repeated callback, or one that
                    // arrives after cancellation, from resuming again.
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }
            })
        }
    }

    val deferredWirelessNetworks = async {
        suspendCancellableCoroutine<Boolean> { continuation ->
            repo.getWirelessNetworks(context, null, true, object : CallCompleteListener<Boolean> {
                override fun onComplete(status: Boolean?, error: Boolean?) {
                    if (continuation.isActive) {
                        continuation.resume(true)
                    }
                }
            })
        }
    }

    // Wait for both `getEnvoyStatus` and `getWirelessNetworks` to complete
    deferredStatus.await()
    deferredWirelessNetworks.await()

    // This runs only after both awaits return, so the dialog is requested once both fetches have
    // reported.
    withContext(Dispatchers.Main) {
        repo.setLoading()
        repo.shouldShowUpgradeDialog.postValue(true)
    }
    repo.fetchEnvoyDataProgressState.value = NetworkCallProgressState.COMPLETE
}
