/*
 * Resumes a cancellable coroutine with whatever system the call returned, null included, without
 * touching any repository.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation

class OfflineFetchDataListener<T>(
    private val continuation: CancellableContinuation<EnSystem?>
) : CallCompleteListener<EnSystem?> {
    override fun onComplete(success: Boolean?, data: EnSystem?) {
        // isActive is false once the continuation is cancelled or already resumed, so no resume is
        // attempted then.
        if (continuation.isActive) continuation.resumeWith(Result.success(data))
    }
}
