/*
 * Adapts a callback to a coroutine: onComplete resumes the held continuation with the inventory
 * list, which may be null.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class EnsembleInventoryListener(
    private val continuation: CancellableContinuation<List<EnsembleInventory>?>
) : CallCompleteListener<List<EnsembleInventory>> {
    override fun onComplete(success: Boolean?, response: List<EnsembleInventory>?) {
        // Success is ignored; the isActive check skips a cancelled or already completed
        // continuation.
        if (continuation.isActive) continuation.resume(response)
    }
}
