package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes the waiting coroutine with the result cast to ObteRenConfigDataResponse; the aBoolean
 * status is ignored.
 */
class FetchSystemDataObteRenCallback<T>(private val continuation: Continuation<ObteRenConfigDataResponse?>) :
    CallCompleteListener<T> {
    override fun onComplete(aBoolean: Boolean?, t: T) {
        continuation.resume(t as ObteRenConfigDataResponse?)
    }
}
