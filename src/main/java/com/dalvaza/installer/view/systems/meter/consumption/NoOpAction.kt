/*
 * Supplies one shared no-argument action that does nothing, for places needing a callback.
 */
package com.dalvaza.installer.view.systems.meter.consumption

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // intentionally empty
    }
}
