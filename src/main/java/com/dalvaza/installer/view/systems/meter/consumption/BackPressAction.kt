/*
 * Wraps a fragment's back press as a no-argument action; it does nothing when the fragment has no
 * activity.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import com.dalvaza.installer.view.meter.ConsumptionMeterThreeFragment

private class BackPressAction(
    private val fragment: ConsumptionMeterThreeFragment
) : () -> Unit {

    override fun invoke() {
        fragment.activity?.onBackPressed()
    }
}
