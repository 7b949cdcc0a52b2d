/*
 * Resumes a waiting coroutine with the listener's result cast to a List, ignoring the aBoolean
 * flag.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchSystemDataListCallback7<T>(private val continuation: Continuation<List<T>?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // Elements go unchecked because of erasure.
        continuation.resume(t as List<T>?)
    }
}
