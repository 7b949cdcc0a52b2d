package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation

/**
 * Resumes the coroutine with the result; anything other than AgfProfilesResponse or null throws
 * here.
 */
class ZalleRioContinuationCallback<T>(private val continuation: Continuation<Any?>) : CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        continuation.resumeWith(Result.success(result as AgfProfilesResponse?))
    }
}
