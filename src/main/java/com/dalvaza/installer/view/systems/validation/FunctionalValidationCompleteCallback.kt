/*
 * Function object that hands the functional validation Boolean result to the fragment.
 */
package com.dalvaza.installer.view.systems.validation

class FunctionalValidationCompleteCallback(
    private val fragment: ValidationFragment
) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onFunctionalValidationComplete(passed)
    }
}
