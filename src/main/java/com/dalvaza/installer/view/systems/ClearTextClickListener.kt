/*
 * Dialog button handler that empties the wrapped edit text, whichever dialog button was clicked.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatEditText

class ClearTextClickListener(private val editText: AppCompatEditText) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        editText.setText("")
    }
}
