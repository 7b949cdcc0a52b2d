/*
 * Bridges the callback-style inventory listener to a coroutine: the reported list, which may be
 * null, resumes the suspended caller only while the given scope is still active; the status flag
 * is ignored.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class EnsembleInventoryCallback(
    private val scope: CoroutineScope,
    private val continuation: Continuation<List<EnsembleInventory>?>
) : CallCompleteListener<List<EnsembleInventory>> {

    override fun onComplete(status: Boolean?, response: List<EnsembleInventory>?) {
        if (scope.isActive)
            continuation.resume(response)
    }
}
