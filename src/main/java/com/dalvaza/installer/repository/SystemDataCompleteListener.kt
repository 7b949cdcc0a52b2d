/*
 * Resumes a waiting coroutine from a system-data callback, casting obj to nullable EnSystem and
 * ignoring isSuccess.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SystemDataCompleteListener<T>(
    private val continuation: Continuation<T>,
) : CallCompleteListener<Any?> {
    override fun onComplete(
        isSuccess: Boolean?,
        obj: Any?,
    ) {
        continuation.resume(obj as EnSystem? as T)
    }
}
