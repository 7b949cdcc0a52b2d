/*
 * A single shared dialog button listener that dismisses the clicked dialog when one is given.
 */
package com.dalvaza.installer.view.meter

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
