/*
 * Resumes a waiting coroutine with a nullable-entry inventory list: null data gives null, anything
 * else is cast unchecked, and the status argument plays no part.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class NonEnsembleInventoryListener<T>(private val continuation: Continuation<List<NonEnsembleInventory?>?>) : CallCompleteListener<Any?> {

    override fun onComplete(status: Boolean?, data: Any?) {
        var listResult : List<NonEnsembleInventory?>? = null
        if (data != null) {
            listResult = data as List<NonEnsembleInventory?>?
        }
        continuation.resume(listResult)
    }

}
