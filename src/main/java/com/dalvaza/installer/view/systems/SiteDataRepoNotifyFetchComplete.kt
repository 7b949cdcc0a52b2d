package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener

/**
 * Same as notifyMissingSystem: reports success to the listener if present, otherwise does nothing.
 */
internal suspend fun notifyFetchComplete(
    callCompleteListener: CallCompleteListener<EnSystem>?,
    response: EnSystem
) {
    callCompleteListener?.let {
        it.onComplete(true, response)
    }
}
