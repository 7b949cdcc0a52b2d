/*
 * Click handler for a dialog button. Id 0 dismisses the dialog and calls function(true), id 1
 * dismisses it and calls function(false), and any other id does nothing.
 */
package com.dalvaza.installer.utils

import android.app.AlertDialog
import android.view.View

class DialogButtonListener(val id: Int, val dialog: AlertDialog, val function: (enableUpdate: Boolean) -> Unit): View.OnClickListener {
    override fun onClick(v: View?) {
        when(id) {
            0 -> {
                dialog.dismiss()
                function.invoke(true)
            }

            1 -> {
                dialog.dismiss()
                function.invoke(false)
            }
        }
    }
}
