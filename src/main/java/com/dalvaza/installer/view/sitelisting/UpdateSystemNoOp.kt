/*
 * A do-nothing () -> Unit callback, for example for updateSystemCompletedTask's completion
 * parameter.
 */
package com.dalvaza.installer.view.sitelisting

internal object UpdateSystemNoOp : () -> Unit {
    override fun invoke() {
    }
}
