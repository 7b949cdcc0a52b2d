/*
 * No-argument function object that tells the fragment an aux validation was requested.
 */
package com.dalvaza.installer.view.systems.validation

class AuxValidationRequestedCallback(private val fragment: ValidationFragment) : () -> Unit {
    override fun invoke() {
        fragment.onAuxValidationRequested()
    }
}
