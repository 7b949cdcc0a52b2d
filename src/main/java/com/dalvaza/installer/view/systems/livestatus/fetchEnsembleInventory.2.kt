package com.dalvaza.installer.view.systems.livestatus

import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until the inventory callback fires; cancelling the caller leaves the request running.
 */
internal suspend inline fun <reified T> LiveStatusRepo.fetchEnsembleInventory(context: Context): T =
  suspendCancellableCoroutine<T> {
    getEnsembleInventory(context, EnsembleInventoryListener<T>(it))
  }
