/*
 * Resumes a suspended coroutine with the listener's result as PELSettings; the aBoolean flag is
 * ignored.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FetchSystemDataPelSettingsCallback<T>(private val continuation: Continuation<PELSettings?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        // A non-null result of another type throws ClassCastException.
        continuation.resume(t as PELSettings?)
    }
}
