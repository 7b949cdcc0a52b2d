/*
 * Function object that hands the meter config Boolean result to the fragment's
 * onMeterConfigComplete.
 */
package com.dalvaza.installer.view.systems.validation

class MeterConfigCompleteCallback(private val fragment: ValidationFragment) : (Boolean) -> Unit {
    override fun invoke(passed: Boolean) {
        fragment.onMeterConfigComplete(passed)
    }
}
