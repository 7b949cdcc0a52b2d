/*
 * Wraps the repo's callback-based ensemble inventory fetch in a suspending call, so callers get
 * the list directly, or null when the system category is NONE or the callback delivers no data.
 */
package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Fetches ensemble inventory from the repository, returning null when the system category is NONE.
 */
internal suspend fun fetchEnsembleInventoryOrNull(
    repo: SystemStatusRepo,
    context: Context,
): List<EnsembleInventory>? {
    val data = repo.systemData.value
    // A null systemData is not NONE, so the fetch proceeds.
    if (data?.getSystemCategory(context) == SystemCategory.NONE) return null
    return suspendCancellableCoroutine { cont ->
        repo.fetchEnsembleInventory(context, repo.isForceRequest, object : CallCompleteListener<List<EnsembleInventory>> {
            override fun onComplete(status: Boolean?, data: List<EnsembleInventory>?) {
                // The isActive check skips resuming after cancellation and ignores any second
                // callback, since a continuation may resume only once; the status flag is not
                // used.
                if (cont.isActive) {
                    cont.resume(data)
                }
            }
        })
    }
}
