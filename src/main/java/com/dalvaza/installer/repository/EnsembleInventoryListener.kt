/*
 * Turns a callback into a coroutine result: onComplete resumes the continuation with data cast to
 * an ensemble inventory list, or with null when data is null, ignoring status.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class EnsembleInventoryListener<T>(private val continuation: Continuation<List<EnsembleInventory>?>) : CallCompleteListener<Any?> {
    override fun onComplete(status: Boolean?, data: Any?) {
        var listResult : List<EnsembleInventory>? = null
        if (data != null) {
            listResult = data as List<EnsembleInventory>?
        }
        continuation.resume(listResult)
    }

}
