package com.dalvaza.installer.view.meter

import android.view.View

/**
 *  Back navigation click listener through Activity back button
 *
 */

class BackNavigationClickListener(
    private val activity: ConsumptionMeterConfigActivity,
    title: String,
    subtitle: String
) : View.OnClickListener {
    /**
     * The title and subtitle are accepted but not kept; a click behaves just like the system back
     * button.
     */
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
