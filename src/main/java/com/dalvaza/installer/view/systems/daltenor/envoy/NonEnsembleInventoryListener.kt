/*
 * Delivers an inventory list from a completion callback to a suspended continuation, but only
 * while the given scope is still active.
 */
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
) : CallCompleteListener<List<InventoryResponse>> {

    override fun onComplete(
        success: Boolean?, data: List<InventoryResponse>?
    ) {
        // success is not checked, so a failed call still resumes the continuation with whatever
        // data it carries, including null.
        if (scope.isActive) {
            continuation.resume(data)
        }
    }
}
