/*
 * Reports failure to an optional completion listener by passing false and a null payload.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal class EnsembleCompleteFalseLambda(
    private val callCompleteListener: CallCompleteListener<Any?>?,
) {
    operator fun invoke() =
        callCompleteListener?.onComplete(false, null)
}
