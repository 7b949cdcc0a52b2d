/*
 * Answers the error dialog's negative button by sending a back press to the activity held by
 * outer.outer, if there is one.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class ActivityCreatedNegativeClickListener(private val outer: AddDeviceSerialNumbersOnActivityCreated3):
    ErrorDialogFragment.NegativeClickListener {
    override fun onNegativeButtonClicked() {
        outer.outer.activity?.onBackPressed()
    }
}
