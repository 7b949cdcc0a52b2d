package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive

suspend fun EnsembleRepo.fetchEnsembleInventory(context: Context): List<EnsembleInventory>? {
    return suspendCancellableCoroutine { continuation ->
        if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
            fetchEnsembleInventory(context, isForceRequest, EnsembleInventoryListener(continuation))
        } else {
            // With no system category there is nothing to fetch, so the caller gets null at once
            // instead of waiting.
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
    }
}

internal suspend fun SelroBexBaseRepo.fetchEnsembleInventory(
    context: Context,
): List<EnsembleInventory>? =
    coroutineScope {

        // Cancelling the caller ends the wait at once; a failure still resumes with null, so the
        // caller cannot tell an error from an empty result.
        suspendCancellableCoroutine { continuation ->
            getEnsembleInventory(context, object : CallCompleteListener<List<EnsembleInventory>?> {
                override fun onComplete(success: Boolean, data: List<EnsembleInventory>?) {
                    // A completion after cancellation is dropped; the cancelled call has already
                    // returned.
                    if (continuation.isActive) {
                        continuation.resume(data)
                    }
                }

            })
        }

    }

/**
 * Reads the ensemble inventory of the connected gateway (always a fresh request), as
 * SelroBexRepo.getEnsembleInventory does.
 */
fun SelroBexBaseRepo.getEnsembleInventory(
    context: Context,
    listener: CallCompleteListener<List<EnsembleInventory>?>?
) {
    @Suppress("UNCHECKED_CAST")
    EnvoyInventoryRepo().fetchEnsembleInventory(context, true, listener as CallCompleteListener<List<EnsembleInventory>>?)
}
