/*
 * Tells the listener the call failed, passing false and no system; with a null listener, nothing
 * happens.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal suspend fun SiteDataRepo.systemIdNullHandler(callCompleteListener: CallCompleteListener<EnSystem>?) {
    callCompleteListener?.onComplete(false, null)
}
