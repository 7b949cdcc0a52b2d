package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Stores the system from the status call and resumes with it while the launching scope is still active.
internal class EnSystemStatusListener<T>(
    private val scope: CoroutineScope,
    private val assignSystem: (EnSystem?) -> Unit,
    private val continuation: Continuation<EnSystem?>
) : CallCompleteListener<T> {
    override fun onComplete(status: Boolean?, data: T) {
        val enSystem = data as EnSystem?
        if (scope.isActive) {
            // The system is stored only while the scope is active, and before resuming, so the
            // resumed caller sees it already assigned; null is stored too.
            assignSystem(enSystem)
            continuation.resume(enSystem)
        }
    }
}
