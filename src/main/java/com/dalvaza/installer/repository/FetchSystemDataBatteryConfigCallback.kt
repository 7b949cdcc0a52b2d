package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.BatteryConfigData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Bridges a CallCompleteListener<Any?> to a suspended coroutine; the result is cast unchecked to
 * BatteryConfigData.
 */
class FetchSystemDataBatteryConfigCallback<T>(private val continuation: Continuation<BatteryConfigData?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // Continuation may be resumed once only; a second onComplete call throws
        // IllegalStateException.
        continuation.resume(t as BatteryConfigData?)
    }
}
