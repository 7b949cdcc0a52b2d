/*
 * A dialog click listener that ignores every click.
 */
package com.dalvaza.installer.view.systems

import android.content.DialogInterface

internal object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) { }
}
