package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Hands the loaded inventory to the waiting coroutine unless it was cancelled meanwhile.
internal class NonEnsembleInventoryListener<T>(
    private val continuation: CancellableContinuation<List<InventoryResponse>>
) : CallCompleteListener<T> {
    override fun onComplete(status: Boolean?, data: T) {
        val list = data as List<InventoryResponse>
        // Resuming a cancelled continuation is skipped, so a result arriving after cancellation is
        // dropped; the unchecked cast still runs first.
        if (continuation.isActive) continuation.resume(list)
    }
}
