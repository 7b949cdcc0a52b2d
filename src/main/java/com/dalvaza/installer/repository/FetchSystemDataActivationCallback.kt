/*
 * Lets a suspended coroutine receive an ActivationData result from a CallCompleteListener; the
 * aBoolean flag is ignored.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchSystemDataActivationCallback<T>(private val continuation: Continuation<ActivationData?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // A non-null result of another type throws ClassCastException here.
        continuation.resume(t as ActivationData?)
    }
}
