/*
 * Function object that relays the IQ battery phase validation Boolean result to the fragment's
 * onIQBatteryPhaseValidationComplete.
 */
package com.dalvaza.installer.view.systems.validation

class IQBatteryPhaseValidationCompleteCallback(
    private val fragment: ValidationFragment
) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onIQBatteryPhaseValidationComplete(passed)
    }
}
