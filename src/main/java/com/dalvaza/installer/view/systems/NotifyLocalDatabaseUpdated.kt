package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener

/**
 * Reports a successful completion with the given system to the listener, if there is one.
 */
internal fun notifyLocalDatabaseUpdated(
    completeListener: CallCompleteListener<EnSystem>?,
    systemDb: EnSystem?
) {
    // Success is always reported as true; a null listener means no one is told, and a null system
    // is passed on unchanged.
    completeListener?.onComplete(true, systemDb)
}
