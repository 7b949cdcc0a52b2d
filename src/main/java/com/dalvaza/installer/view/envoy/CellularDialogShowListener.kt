package com.dalvaza.installer.view.envoy

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View

/**
 * Sets the positive button's click listener once the cellular dialog is shown
 */
class CellularDialogShowListener(private val fragment: EnvoyBaseFragment, val clickListener: (View) -> Unit) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        // The button is read from the fragment's current dialog rather than from the argument; it
        // exists only once the dialog is shown.
        val mButton = fragment.cellularAlertDialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        mButton?.setOnClickListener(CellularDialogClickListener(this))
    }
}
