/*
 * Sends every click to the activity's onBackPressed, which stops polling and finishes the
 * activity.
 */
package com.dalvaza.installer.view.meter

import android.view.View

class ScreenNavigationBarClickListener(
    private val dorveRaConfigActivity: DorveRaConfigActivity,
    private val title: String
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dorveRaConfigActivity.onBackPressed()
    }
}
