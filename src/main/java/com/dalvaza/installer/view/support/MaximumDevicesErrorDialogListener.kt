/*
 * Dialog button handler that calls Utility.showDialogRangeTest for the range-test fragment with
 * false and then dismisses the clicked dialog.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class MaximumDevicesErrorDialogListener(private val fragment: RangeTestFragment): Utility.RangeTestDialogListener{
    override fun onButtonClicked(dialog: Dialog) {
        Utility.showDialogRangeTest(fragment, false)
        dialog.dismiss()
    }
}
