/*
 * Adapts an inventory CallCompleteListener to a continuation. It resumes the continuation with the
 * response list, possibly null, and ignores the success flag.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation

internal class InventoryCallListener(private val it: CancellableContinuation<List<InventoryResponse>?>) :
    CallCompleteListener<List<InventoryResponse>> {
    override fun onComplete(b: Boolean?, response: List<InventoryResponse>?) {
        // Guards against resuming a continuation that is already cancelled or resumed.
        if (!it.isActive) return
        it.resumeWith(Result.success(response))
    }
}
