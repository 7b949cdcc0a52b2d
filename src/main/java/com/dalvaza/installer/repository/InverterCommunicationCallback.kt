/*
 * Resumes the suspended coroutine with the listener's result cast to a HashMap of String to Int,
 * always as a success; the success flag is ignored.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import java.util.HashMap
import kotlin.coroutines.Continuation

class InverterCommunicationCallback<T>(private val continuation: Continuation<Any?>) : CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        continuation.resumeWith(Result.success(result as HashMap<String, Int>?))
    }
}
