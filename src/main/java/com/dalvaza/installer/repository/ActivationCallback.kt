/*
 * Resumes the waiting coroutine with the listener's result cast to ActivationData, always as a
 * success, whatever the success flag says.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation

class ActivationCallback<T>(private val continuation: Continuation<Any?>) : CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        continuation.resumeWith(Result.success(result as ActivationData?))
    }
}
