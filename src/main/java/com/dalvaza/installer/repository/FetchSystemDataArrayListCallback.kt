/*
 * Resumes a waiting coroutine with the listener's result cast to an ArrayList; the aBoolean flag
 * is ignored.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.util.ArrayList
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchSystemDataArrayListCallback<T>(private val continuation: Continuation<ArrayList<T>?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // Because of erasure, only the ArrayList type is checked, not the elements.
        continuation.resume(t as ArrayList<T>?)
    }
}
