/*
 * Wraps the inventory repo's callback fetch in cancellable suspensions so callers can await the
 * ensemble inventory directly. Each call builds a new EnvoyInventoryRepo and passes true to its
 * fetch.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

//returns the List of Ensemble Inventory reported to the repo's callback
suspend fun CoroutineScope.fetchEnsembleInventory(viewModel: LiveStatusRepo, context: Context): List<EnsembleInventory>? =
    suspendCancellableCoroutine { continuation ->
        EnvoyInventoryRepo().fetchEnsembleInventory(context, true, EnsembleInventoryCallback(this,continuation))
    }

/**
 * A generic variant typed by the reified T, which hands the continuation to
 * EnsembleInventoryListener instead of the scope-checked callback.
 */
internal suspend inline fun <reified T> LiveStatusRepo.fetchEnsembleInventory(context: Context): T =
  suspendCancellableCoroutine<T> {
    EnvoyInventoryRepo().fetchEnsembleInventory(context, true, EnsembleInventoryListener<T>(it))
  }
