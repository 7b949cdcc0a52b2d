/*
 * Resumes a continuation with the SystemConfig response, guarded by a separate scope's activity.
 * The boolean flag is unused, so a failed request resumes with whatever response the callback
 * supplies.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class SystemConfigListener(
    private val scope: CoroutineScope, private val it: Continuation<SystemConfig?>
) : CallCompleteListener<SystemConfig?> {
    override fun onComplete(b: Boolean?, response: SystemConfig?) {
        if (!scope.isActive) return
        it.resumeWith(Result.success(response))
    }
}
