/*
 * Callback that, when run, hands a captured activity result to the meter selection fragment, or
 * else moves the fragment to its next step.
 */
package com.dalvaza.installer.view.systems.meter

import androidx.activity.result.ActivityResult

internal class DcSwitchPopUpAction(private val activityResult: ActivityResult?, private val fragment: MeterSelectionFragment) : () -> Unit {
    override fun invoke() {
        if (activityResult != null) {
            fragment.processActivityResult(activityResult)
        } else {
            fragment.continueWithNextStep()
        }
    }
}
