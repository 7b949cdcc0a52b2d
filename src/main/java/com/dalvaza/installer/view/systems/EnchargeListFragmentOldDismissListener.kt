/*
 * Dialog button listener that closes its own dialog whichever button is pressed.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

internal object EnchargeListFragmentOldDismissListener: DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
