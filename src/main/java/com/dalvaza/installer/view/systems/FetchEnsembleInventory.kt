package com.dalvaza.installer.view.systems

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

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
