/*
 * Shared stateless click handler that only dismisses the dialog, whichever button was pressed.
 */
package com.dalvaza.installer.view.envoy

import android.content.DialogInterface

object DismissDialogListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
