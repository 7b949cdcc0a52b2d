/*
 * Completion listener that carries the inventory list back to the coroutine suspended in
 * EnsembleInventoryFetcher.fetch.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class EnsembleInventoryListener(
    private val scope: CoroutineScope,
    private val continuation: Continuation<List<EnsembleInventory>?>
) : CallCompleteListener<List<EnsembleInventory>> {

    /**
     * The success flag is ignored and data passes on unchanged, but the resume happens only while
     * the scope is still active.
     */
    override fun onComplete(success: Boolean?, data: List<EnsembleInventory>?) {
        if (scope.isActive) {
            continuation.resume(data)
        }
    }
}
