/*
 * Handles the stop button of the discovery dialog: it sets isDiscoveryStopped, which makes
 * DiscoverTaskListener ignore later results, then dismisses the dialog.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * discovery stop dialog button listener
 */
class DiscoveryStopListener constructor(
    private val fragment: RangeTestFragment
) : Utility.RangeTestDialogListener {

    override fun onButtonClicked(dialog: Dialog) {
        fragment.isDiscoveryStopped = true
        dialog.dismiss()
    }

}
