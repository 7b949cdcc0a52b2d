/*
 * Does nothing when pressed, because AlertDialog dismisses itself after a button click.
 */
package com.dalvaza.installer.view.adapter

import android.content.DialogInterface

object ExportLimitingOkListener : DialogInterface.OnClickListener {
    override fun onClick(diagInterface: DialogInterface, btnId: Int) {
    }
}
