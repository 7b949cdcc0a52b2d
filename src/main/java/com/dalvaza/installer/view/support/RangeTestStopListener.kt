/*
 * Handles the stop button of the range test dialog: it sets isRangeTestStopped, which makes
 * StartRangeTestListener ignore later results, then dismisses the dialog.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

/**
 * Test stop dialog button listener
 */
class RangeTestStopListener constructor(
    private val fragment: RangeTestFragment
) : Utility.RangeTestDialogListener {

    override fun onButtonClicked(dialog: Dialog) {
        fragment.isRangeTestStopped = true
        dialog.dismiss()
    }

}
