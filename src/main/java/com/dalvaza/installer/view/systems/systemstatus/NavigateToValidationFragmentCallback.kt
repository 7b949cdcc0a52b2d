/*
 * Adapts the fragment's onValidationFragmentEndCallback into a (Boolean) -> Unit, passing the flag
 * through unchanged.
 */
package com.dalvaza.installer.view.systems.systemstatus

class NavigateToValidationFragmentCallback(private val fragment: SystemStatusFragment) :
    (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        fragment.onValidationFragmentEndCallback(p1)
    }

}
