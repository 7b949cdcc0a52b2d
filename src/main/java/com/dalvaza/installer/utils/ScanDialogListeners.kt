package com.dalvaza.installer.utils

import android.content.Context
import android.content.DialogInterface

/*
 * The OK buttons of the IQ7G scan notices: each closes its notice and goes on with the scan.
 */

/** The notice about scanning IQ7G micro-inverters: OK adds the device scanned. */
class ScanInfoDialogListener(private val context: Context, private val onConfirm: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onConfirm()
    }
}

/** The notice that IQ7G micro-inverters can't go with the ones scanned: OK drops the device. */
class ScanIncompatabilityDialogListener(private val context: Context, private val onConfirm: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onConfirm()
    }
}

/** The notice that other micro-inverters can't go with IQ7G ones: OK drops the device. */
class OtherMicrosIncompatabilityDialogListener(private val context: Context, private val onConfirm: () -> Unit) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onConfirm()
    }
}

/** The OK button of the IQ7G identification details: closes them. */
object IQ7GMicroIdentificationDetailsOkListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}

/** The OK button of the grid profile notice: closes it. */
object UtilityShowAlertDialog : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
