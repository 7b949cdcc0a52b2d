/*
 * Function object that relays the micro validation Boolean result to the fragment's
 * onMicroValidationComplete.
 */
package com.dalvaza.installer.view.systems.validation

class MicroValidationCompleteCallback(
    private val fragment: ValidationFragment
) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onMicroValidationComplete(passed)
    }
}
