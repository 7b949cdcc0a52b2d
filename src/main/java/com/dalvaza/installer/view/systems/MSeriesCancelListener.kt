/*
 * Dialog listener that only dismisses the dialog, and does nothing when none is passed.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

object MSeriesCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
