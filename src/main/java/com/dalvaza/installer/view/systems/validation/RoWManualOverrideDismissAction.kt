/*
 * Singleton no-argument function object whose invocation has no effect.
 */
package com.dalvaza.installer.view.systems.validation

object RoWManualOverrideDismissAction : () -> Unit {
    override fun invoke() {
        // Ignore
    }

}
