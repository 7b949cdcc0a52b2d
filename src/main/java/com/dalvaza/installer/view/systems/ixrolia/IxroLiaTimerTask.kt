/*
 * This TimerTask fires on the timer's thread, so it posts to the UI thread before navigating past
 * the functional validation screen.
 */
package com.dalvaza.installer.view.systems.ixrolia

import androidx.fragment.app.FragmentActivity
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import java.util.TimerTask

class IxroLiaTimerTask(
    private val activity: FragmentActivity,
    private val fragment: IxroLiaFragment
) : TimerTask() {

    override fun run() {

        activity.runOnUiThread {

            fragment.navigateToNextApplicableScreenAfter(
                ScreenTypes.FUNCTIONAL_VALIDATION)
        }
    }
}
