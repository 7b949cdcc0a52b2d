/*
 * Signals success to an optional completion listener with true and a null payload, skipping when
 * absent.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal class EnsembleCompleteTrueLambda(
    private val callCompleteListener: CallCompleteListener<Any?>?,
) {
    operator fun invoke() =
        callCompleteListener?.onComplete(true, null)
}
