/*
 * Lets a suspended caller wait on a Boolean callback, resuming once the callback completes,
 * whatever the result.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

fun EnvoyProvisionRepoVerifyListener(
    continuation: CancellableContinuation<Unit>
) = object: CallCompleteListener<Boolean> {
    override fun onComplete(success: Boolean?, response: Boolean?) {
        // A continuation that was already resumed or cancelled is skipped, because resuming twice
        // throws.
        if (continuation.isActive) {
            continuation.resume(Unit)
        }
    }
}
