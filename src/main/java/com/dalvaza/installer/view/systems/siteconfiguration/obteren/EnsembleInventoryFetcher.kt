/*
 * Turns the repo's callback-based inventory request into a suspending call that yields the list,
 * or null without any request when the system's category is NONE.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class EnsembleInventoryFetcher(
    private val repo: ObteRenRepo,
    private val context: Context,
) {

    suspend fun fetch(scope: CoroutineScope): List<EnsembleInventory>? = suspendCancellableCoroutine { continuation ->
            if (repo.systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                // A missing systemData value makes the left side null, which is not NONE, so the
                // request still goes out; the listener then resumes with whatever list arrives,
                // possibly null.
                repo.getEnsembleInventory(context, EnsembleInventoryListener(scope, continuation))
            } else if (scope.isActive) {
                continuation.resume(null)
            }
        }
}
