/*
 * Resumes a suspended delete-devices dialog wait with false when this button is clicked.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.DialogInterface
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DeleteDevicesNoListener(
    private val continuation: CancellableContinuation<Boolean>
): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Finished or cancelled waits are skipped, since resuming an already-resumed continuation
        // throws.
        if(continuation.isActive) {
            continuation.resume(value = false)
        }
    }
}
