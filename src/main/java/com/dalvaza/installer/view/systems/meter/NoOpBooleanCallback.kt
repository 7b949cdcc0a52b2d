/*
 * A shared Boolean callback that does nothing with its argument.
 */
package com.dalvaza.installer.view.systems.meter

internal object NoOpBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Do nothing
    }
}
