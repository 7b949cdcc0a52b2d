package com.dalvaza.installer.view.envoy

import android.content.DialogInterface

/**
 * OnClickListener to dismiss a dialog.
 */
internal object DismissDialogListener :
    DialogInterface.OnClickListener {
    /**
     * Called when the dialog button is clicked.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        // A single shared instance holds no state, so any dialog can reuse it.
        dialog.dismiss()
    }
}
