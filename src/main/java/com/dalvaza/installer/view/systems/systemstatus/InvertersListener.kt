/*
 * Resumes a continuation with the inverter list from a CallCompleteListener. The guard checks the
 * given scope's activity rather than the continuation's, so cancelling that scope stops the
 * resume.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal class InvertersListener(
    private val scope: CoroutineScope, private val it: Continuation<List<Inverter>?>
) : CallCompleteListener<List<Inverter>?> {
    override fun onComplete(b: Boolean?, response: List<Inverter>?) {
        if (!scope.isActive) return
        it.resumeWith(Result.success(response))
    }
}
