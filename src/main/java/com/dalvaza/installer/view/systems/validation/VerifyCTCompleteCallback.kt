/*
 * Function object that passes a String result through to the fragment's onVerifyCTComplete.
 */
package com.dalvaza.installer.view.systems.validation

class VerifyCTCompleteCallback(private val fragment: ValidationFragment) : (String) -> Unit {
    override fun invoke(passed: String) {
        fragment.onVerifyCTComplete(passed)
    }
}
