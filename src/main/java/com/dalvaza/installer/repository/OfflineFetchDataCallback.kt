/*
 * Bridges a CallCompleteListener to a coroutine by resuming the continuation with data cast to
 * EnSystem?, whatever isSuccessful says.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class OfflineFetchDataCallback<T>(
    val continuation: Continuation<EnSystem?>
) : CallCompleteListener<Any?> {

    override fun onComplete(isSuccessful: Boolean?, data: Any?) {
        val response = data as EnSystem?
        continuation.resume(response)
    }

}
