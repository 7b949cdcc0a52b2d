/*
 * Resumes a waiting coroutine from a settings callback, casting obj to PcsSettingData (null
 * allowed) and ignoring isSuccess.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class PcsSettingCompleteListener<T>(
    private val continuation: Continuation<T>,
) : CallCompleteListener<Any?> {
    override fun onComplete(
        isSuccess: Boolean?,
        obj: Any?,
    ) {
        continuation.resume(obj as PcsSettingData? as T)
    }
}
