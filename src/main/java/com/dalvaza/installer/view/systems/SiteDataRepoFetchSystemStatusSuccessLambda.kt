/*
 * Calls the listener, when one is set, with a success flag of true and the given response, even a
 * null one.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal suspend fun notifyMissingSystem(
    callCompleteListener: CallCompleteListener<EnSystem>?,
    response: EnSystem?
) {
    callCompleteListener?.let {
        it.onComplete(true, response)
    }
}
