/*
 * Forwards the negative choice by calling the wrapped listener, and does nothing else.
 */
package com.dalvaza.installer.utils

internal class TroubleShootNegativeAction(
    private val negativeListener: () -> Unit
) : () -> Unit {
    override fun invoke() {
        negativeListener.invoke()
    }
}
