/*
 * Reacts to the positive button of a consumption CT check dialog by driving the given fragment,
 * taking one of two paths chosen by a flag fixed at construction.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import com.dalvaza.installer.view.meter.ConsumptionMeterThreeFragment

internal class AbGatingCtCheckListener(
    private val abGatingFlag: Boolean,
    private val fragment: ConsumptionMeterThreeFragment
) : ConsumptionCTCheckDialogFragment.ButtonClickListener {

    override fun onPositiveButtonClicked(activePower: Float?) {
        if (abGatingFlag) {
            fragment.consumptionMeterConfigViewModel?.decreaseCurrentStepGoToStepTwo()
        } else {
            // The active power, possibly null, is passed on before errors are enabled and meters
            // are fetched again; a null view model skips the fetch.
            fragment.ctPowerChangedEvent(activePower)
            fragment.showError = true
            fragment.consumptionMeterConfigViewModel?.getMeters()
        }
    }
}
