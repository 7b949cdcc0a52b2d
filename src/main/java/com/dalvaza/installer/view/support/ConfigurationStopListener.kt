/*
 * Dialog button handler that marks the range-test fragment's configuration as stopped and then
 * closes the dialog.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment

class ConfigurationStopListener(private val fragment: RangeTestFragment): Utility.RangeTestDialogListener{
    override fun onButtonClicked(dialog: Dialog) {
        fragment.isConfigurationStopped = true
        dialog.dismiss()
    }
}
