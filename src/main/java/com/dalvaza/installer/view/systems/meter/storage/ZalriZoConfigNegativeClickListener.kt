/*
 * Resets the activity's isApiFailureDialogShown flag to false whenever the error dialog's negative
 * button is pressed.
 */
package com.dalvaza.installer.view.systems.meter.storage

import com.dalvaza.installer.view.custom.ErrorDialogFragment

class ZalriZoConfigNegativeClickListener(private val activity: ZalriZoConfigActivity,) : ErrorDialogFragment.NegativeClickListener {

    override fun onNegativeButtonClicked() {
        activity.isApiFailureDialogShown = false
    }
}
