/*
 * Connects a callback-style call to a suspended coroutine. onComplete casts the delivered data to
 * an inverter list and resumes the stored continuation with it.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

// Resumes with the inverters only while the launching scope is still active.
internal class DeviceStatusInvertersListener<T>(
    private val scope: CoroutineScope,
    private val continuation: Continuation<List<Inverter>>
) : CallCompleteListener<T> {
    override fun onComplete(status: Boolean?, data: T) {
        // The status flag is not read; only the data payload decides what the coroutine receives.
        val list = data as List<Inverter>
        // If the scope is no longer active, this call leaves the continuation unresumed.
        if (scope.isActive) continuation.resume(list)
    }
}
