/*
 * Handles a click by passing it to the activity's onBackPressed, so the view works as a back
 * button.
 */
package com.dalvaza.installer.view.meter

import android.view.View

class EnableScreenNavigationClickListener(
    private val activity: ConsumptionMeterConfigActivity,
    amplitudeExitScreen: String
) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.onBackPressed()
    }
}
