/*
 * Lets a suspended coroutine wait for a listener call. Completion resumes the continuation
 * whatever the flag, so the caller continues whether or not the call succeeded.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class VerifyProvisionedDevicesCallback(
    private val continuation: Continuation<Unit>
) : CallCompleteListener<Any?> {

    override fun onComplete(b: Boolean?, o: Any?) {
        o as Boolean?
        continuation.resume(Unit)
    }
}
