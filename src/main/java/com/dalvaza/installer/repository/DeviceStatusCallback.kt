/*
 * Resumes the suspended coroutine with the listener's result cast to a list, always as a success,
 * regardless of the success flag.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation

class DeviceStatusCallback<T>(private val continuation: Continuation<Any?>) : CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        continuation.resumeWith(Result.success(result as List<*>?))
    }
}
