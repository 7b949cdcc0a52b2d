/*
 * Closes the dialog when any of its buttons is pressed; a null dialog is ignored.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

object InfoDialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
