/*
 * Stateless singleton that dismisses the dialog for whichever button was pressed.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

object LivestatusNotSupportAlertListener:DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
