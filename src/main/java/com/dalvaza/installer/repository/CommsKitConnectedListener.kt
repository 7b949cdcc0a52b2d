/*
 * Bridges a Zigbee status callback into a coroutine, resuming true only when the status says a
 * device is connected.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.core.data.envoy.ZigbeeStatus
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CommsKitConnectedListener<T>(private val continuation: Continuation<Boolean>) : CallCompleteListener<Any?> {
    override fun onComplete(result: Boolean?, response: Any?) {
        // A non-null response of any other type makes this cast throw.
        val status = response as ZigbeeStatus?
        continuation.resume(status?.state?.zbIsDeviceConnected == true)
    }
}
