/*
 * Dismisses the dialog whose button was clicked, whichever button it was.
 */
package com.dalvaza.installer.view.rates

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
