/*
 * Turns a tap on one row of MicroInvOptionsDialog into a callback. The action code selects the
 * Constants option passed to the dialog's listener, and the dialog is dismissed afterwards.
 */
package com.dalvaza.installer.view.custom

import android.view.View
import com.dalvaza.installer.utils.Constants

// action: 0 = create array, 1 = scan microinverters, 2 = cancel
class MicroInvOptionClickHandler(val action: Int, val toClick: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> (toClick as MicroInvOptionsDialog).listener?.onOptionSelected(Constants.MicroInverterScanOptions.CREATE_ARRAY)
            1 -> (toClick as MicroInvOptionsDialog).listener?.onOptionSelected(Constants.MicroInverterScanOptions.SCAN_MICROINVERTERS)
            2 -> (toClick as MicroInvOptionsDialog).listener?.onOptionSelected(Constants.MicroInverterScanOptions.CANCEL)
            else -> throw NullPointerException()
        }
        // dismiss() compiles on an Any because the cast in the chosen branch smart-casts toClick.
        // It runs even when listener is null.
        toClick.dismiss()
    }
}
