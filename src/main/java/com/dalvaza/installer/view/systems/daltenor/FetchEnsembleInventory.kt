/*
 * Turns the repo's callback-based inventory fetch into a suspend call. The listener resumes the
 * caller with the response, and the repo's current isForceRequest flag is passed through.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// Resumes with null for micro validation or systems without a category.
suspend fun DeviceAndArrayRepo.fetchEnsembleInventoryOrNull(
    context: Context
): List<EnsembleInventory>? =
    suspendCancellableCoroutine { continuation ->
        if (isMicroValidation || (systemData.value?.getSystemCategory(context) == SystemCategory.NONE)) {
            // A null systemData is not treated as NONE, so it falls through to the fetch.
            continuation.resume(null)
        } else {
            // Nothing here cancels the request if the caller is cancelled; the listener then just
            // skips resuming.
            fetchEnsembleInventory(
                context = context,
                isForceRequest = isForceRequest,
                callCompleteListener = EnsembleInventoryListener(continuation)
            )
        }
    }
