/*
 * Singleton Boolean callback that ignores its argument and has no effect.
 */
package com.dalvaza.installer.view.systems.validation

object ValidationFragmentEndCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        // Ignore
    }

}
