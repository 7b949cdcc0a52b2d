package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

// Hands the loaded production inverters to the waiting coroutine unless it was cancelled meanwhile.
internal class ProductionInvertersListener<T>(
    private val continuation: CancellableContinuation<List<ProductionStatusResponse>>
) : CallCompleteListener<T> {
    override fun onComplete(status: Boolean?, data: T) {
        val list = data as List<ProductionStatusResponse>
        // The cast runs before the activity check, so a non-list payload fails even after
        // cancellation; cancelled callers never see the result.
        if (continuation.isActive) continuation.resume(list)
    }
}
