/*
 * Dialog button listener whose click does nothing, for buttons needing no action.
 */
package com.dalvaza.installer.view.support

import android.content.DialogInterface

class NoOpClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // No operation
    }
}
