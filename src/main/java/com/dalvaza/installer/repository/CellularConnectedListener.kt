package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.CellularResponse
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CellularConnectedListener<T>(private val continuation: Continuation<Boolean>) : CallCompleteListener<Any?> {
    override fun onComplete(result: Boolean?, response: Any?) {
        val cellularResponse = response as CellularResponse?
        continuation.resume(cellularResponse?.cellular != null)
    }
}
