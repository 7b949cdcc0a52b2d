/*
 * Stateless singleton button handler, so one shared instance can close any dialog it is attached
 * to.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

internal object SystemStatusDismissClickListener : DialogInterface.OnClickListener {
    /**
     * Dismisses the dialog.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
