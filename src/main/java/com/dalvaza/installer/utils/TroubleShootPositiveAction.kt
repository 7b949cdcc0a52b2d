/*
 * Forwards the positive choice by calling the wrapped listener, and does nothing else.
 */
package com.dalvaza.installer.utils

internal class TroubleShootPositiveAction(
    private val positiveListener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        positiveListener.invoke()
    }

}
