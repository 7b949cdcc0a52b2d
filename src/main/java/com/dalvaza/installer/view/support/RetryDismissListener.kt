/*
 * Stateless singleton click handler that only dismisses the retry dialog, whichever button was
 * pressed.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface

object RetryDismissListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
