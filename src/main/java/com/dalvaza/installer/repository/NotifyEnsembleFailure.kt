package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener
import kotlinx.coroutines.CoroutineScope

/**
 * Reports a failed step to the listener with no payload; a null listener is ignored.
 */
suspend fun CoroutineScope.notifyEnsembleFailure(listener: CallCompleteListener<Any?>?) {
    listener?.onComplete(false, null)
}
