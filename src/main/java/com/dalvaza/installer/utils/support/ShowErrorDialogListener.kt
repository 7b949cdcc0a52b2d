/*
 * Handles the button on the range-test error dialog: calls DialogUtils.showDialogRangeTest for the
 * same fragment with false, then dismisses the dialog.
 */
package com.dalvaza.installer.utils.support

import android.app.Dialog
import androidx.fragment.app.Fragment
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility

class ShowErrorDialogListener(private val fragment: Fragment) : Utility.RangeTestDialogListener {
    override fun onButtonClicked(dialog: Dialog) {
        DialogUtils.showDialogRangeTest(
            fragment,
            false
        )
        dialog.dismiss()
    }
}
