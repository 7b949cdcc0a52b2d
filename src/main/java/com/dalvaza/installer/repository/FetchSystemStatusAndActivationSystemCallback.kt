/*
 * Lets a suspended coroutine receive an EnSystem result from a CallCompleteListener; the aBoolean
 * flag is ignored.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchSystemStatusAndActivationSystemCallback<T>(private val continuation: Continuation<EnSystem?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // A non-null result of another type throws ClassCastException.
        continuation.resume(t as EnSystem?)
    }
}
