/*
 * Stateless singleton click handler that only dismisses the task-update dialog, whichever button
 * was pressed.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface

object TaskUpdateDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
