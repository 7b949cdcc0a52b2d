/*
 * Resumes a waiting coroutine with the inventory list a CallCompleteListener delivers, if the
 * coroutine is still active.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class EnsembleInventoryListener(
    private val continuation: CancellableContinuation<List<EnsembleInventory>?>
) : CallCompleteListener<List<EnsembleInventory>> {
    /**
     * isSuccess is ignored; only the list, possibly null, is passed on.
     */
    override fun onComplete(isSuccess: Boolean?, inventory: List<EnsembleInventory>?) {
        if (continuation.isActive) {
            continuation.resume(inventory)
        }
    }
}
