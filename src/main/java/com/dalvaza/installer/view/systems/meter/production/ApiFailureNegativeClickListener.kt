/*
 * Clears the activity's isApiFailureDialogShown flag when the error dialog's negative button is
 * pressed.
 */
package com.dalvaza.installer.view.systems.meter.production

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ApiFailureNegativeClickListener(private val activity: DorveRaConfigActivity) : ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {
        activity.isApiFailureDialogShown = false
    }
}
