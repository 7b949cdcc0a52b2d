/*
 * Dialog listener whose click handler does nothing, for any button.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

object ZalleRioNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
