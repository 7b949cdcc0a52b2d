/*
 * Suspends until the repository's inventory fetch reports back through a
 * NonEnsembleInventoryListener, then returns the delivered inventory list.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.content.Context
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The caller does not choose the force setting; the repository's current isForceRequest value is
 * passed through.
 */
internal suspend fun DeviceAndArrayRepo.fetchNonEnsembleInventory(
    context: Context
): List<InventoryResponse> = suspendCancellableCoroutine { continuation ->
    fetchInventory(let{ context }, isForceRequest, NonEnsembleInventoryListener(continuation))
}
