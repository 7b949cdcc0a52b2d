/*
 * Signals success to an optional listener with true and null; returns null when no listener is
 * set.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.utils.listeners.CallCompleteListener

internal class GeneratorCompleteTrueLambda(
    private val callCompleteListener: CallCompleteListener<Any?>?,
) {
    operator fun invoke() =
        callCompleteListener?.onComplete(true, null)
}
