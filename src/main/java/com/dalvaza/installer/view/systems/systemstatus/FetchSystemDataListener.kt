/*
 * Turns a completion callback into a coroutine result: a returned system is first handed to the
 * repo, then the suspended caller resumes with it, or with null.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class FetchSystemDataListener<T>(
    private val repo: SystemStatusRepo,
    private val scope: CoroutineScope,
    private val continuation: Continuation<EnSystem?>
) : CallCompleteListener<EnSystem?> {
    override fun onComplete(success: Boolean?, data: EnSystem?) {
        // Runs when envoys is null or non-empty; an empty list makes isEmpty() true and skips the
        // repo call.
        if (data != null && data.envoys?.isEmpty() != true) repo.modifySystemStatusListIfEnvoyR(data)
        // If the scope has been cancelled, the continuation is left unresumed.
        if (scope.isActive) continuation.resumeWith(Result.success(data))
    }
}
