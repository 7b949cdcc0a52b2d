package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Resumes the continuation with the inventory list while the scope is still active.
 */
class NonEnsembleInventoryListener<T>(
    private val scope: CoroutineScope,
    private val continuation: Continuation<List<InventoryResponse>?>
) : CallCompleteListener {

    override fun onComplete(
        success: Boolean?, data: Any?
    ) {
        // When the scope is inactive the continuation is left unresumed and the awaiting coroutine
        // stays suspended.
        if (scope.isActive) {
            // The cast is unchecked for the element type, so a list of another type only fails
            // when an element is read.
            continuation.resume(data as List<InventoryResponse>?)
        }
    }
}
