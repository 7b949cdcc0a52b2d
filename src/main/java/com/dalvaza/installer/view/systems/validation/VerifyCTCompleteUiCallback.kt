/*
 * Function object that passes the meter type String to the fragment's onVerifyCTComplete.
 */
package com.dalvaza.installer.view.systems.validation

class VerifyCTCompleteUiCallback(private val fragment: ValidationFragment) : (String) -> Unit {
    override fun invoke(meterType: String) {
        fragment.onVerifyCTComplete(meterType)
    }
}
