/*
 * Handles the two buttons of a scanner dialog. idx 0 sets PROCEED_TO_ARRAY and any other idx sets
 * RETURN on the fragment reached through AddDeviceSerialNumbersInitScanner3, and each then calls
 * checkIfExists. w must be that type, or the cast throws ClassCastException.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.content.DialogInterface

internal class ScannerDialogClickListener(private val idx: Int, private val w: Any) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (idx) {
            0 -> {
                val outer: AddDeviceSerialNumbersFragment = (w as AddDeviceSerialNumbersInitScanner3).outer
                outer.apply {
                    action = AddDeviceSerialNumbersFragment.ACTION.PROCEED_TO_ARRAY
                    checkIfExists()
                }
            }
            else -> {
                val outer: AddDeviceSerialNumbersFragment = (w as AddDeviceSerialNumbersInitScanner3).outer
                outer.apply {
                    action = AddDeviceSerialNumbersFragment.ACTION.RETURN
                    checkIfExists()
                }
            }
        }
    }
}
