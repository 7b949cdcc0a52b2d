/*
 * Function object that forwards the aux contact validation Boolean result to the fragment's
 * onAuxContactValidationComplete.
 */
package com.dalvaza.installer.view.systems.validation

class AuxContactValidationCallback(private val fragment: ValidationFragment) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        fragment.onAuxContactValidationComplete(success)
    }
}
