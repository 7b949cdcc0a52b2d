/*
 * Bridges a cellular-info callback into a coroutine: the waiting check resumes true when the
 * response has a cellular entry, and false otherwise, including a null response.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.core.data.envoy.CellularResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CellularConnectedListener<T>(private val continuation: Continuation<Boolean>) : CallCompleteListener<CellularResponse> {
    override fun onComplete(result: Boolean?, response: CellularResponse?) {
        continuation.resume(response?.cellular != null)
    }
}
