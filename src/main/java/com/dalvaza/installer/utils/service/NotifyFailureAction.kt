/*
 * invoke reports failure with null data, and does nothing when no listener is set.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.utils.CallCompleteListener

class NotifyFailureAction(private val callCompleteListener: CallCompleteListener<*>?) {

    fun invoke() {
        callCompleteListener?.onComplete(false, null)
    }
}
