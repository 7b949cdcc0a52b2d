/*
 * Dialog button listener that only closes the dialog it was clicked in.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface

class NoEnvoySelectedDismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
