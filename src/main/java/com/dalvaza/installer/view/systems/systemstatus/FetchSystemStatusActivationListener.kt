/*
 * Handles completion exactly as FetchSystemDataListener does: a returned system goes to the repo
 * unless its envoy list is empty, then the waiting coroutine resumes with the system or null.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class FetchSystemStatusActivationListener<T>(
    private val repo: SystemStatusRepo,
    private val scope: CoroutineScope,
    private val continuation: Continuation<EnSystem?>
) : CallCompleteListener<EnSystem?> {
    override fun onComplete(success: Boolean?, data: EnSystem?) {
        if (data != null && data.envoys?.isEmpty() != true) repo.modifySystemStatusListIfEnvoyR(data)
        // Resumes only while the scope is active; once it is cancelled the caller is not resumed.
        if (scope.isActive) continuation.resumeWith(Result.success(data))
    }
}
