package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the continuation with the success flag while the scope is still active.
 */
class InvertersCompleteListener<T : List<Inverter>?>(
    private val scope: CoroutineScope,
    private val c: Continuation<Boolean>
) :
    CallCompleteListener<T> {

    /**
     * Resumes at most once per continuation, since a second resume throws; an inactive scope
     * leaves the coroutine suspended.
     */
    override fun onComplete(success: Boolean, data: T?) {
        // coroutine can be cancelled, ex,. due to back press
        if (scope.isActive) c.resume(success)
    }
}
