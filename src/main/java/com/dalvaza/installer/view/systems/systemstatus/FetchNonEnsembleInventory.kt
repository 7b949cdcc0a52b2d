/*
 * Suspends until the inventory request calls InventoryCallListener back, then returns the response
 * list, which may be null.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun SystemStatusRepo.fetchNonEnsembleInventory(context: Context) =
    suspendCancellableCoroutine<List<InventoryResponse>?> {
        fetchInventory(context, isForceRequest, InventoryCallListener(it))
    }
