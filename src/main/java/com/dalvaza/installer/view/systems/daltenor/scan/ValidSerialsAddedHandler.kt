/*
 * Runs when an error dialog's positive button is pressed. For any type except ENCHARGE and SOLROVO
 * it shows a short toast that asks the user to rescan invalid serial numbers. When serials were
 * added, the toast is prefixed by a plural count of them.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import android.widget.Toast
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class ValidSerialsAddedHandler(
    private val fragment: AddDeviceSerialNumbersFragment,
    private val validSerialNumbers: List<String>
) : ErrorDialogFragment.PositiveClickListener {
    /**
     * Storage and solrovo devices get no toast at all.
     */
    override fun onPositiveButtonClicked() {
        // Checks if valid serial number are scanned than it displays how many are scanned
        if (fragment.type != DeviceType.ENCHARGE
            && fragment.type != DeviceType.SOLROVO){
            var message = ""
            // With three valid serials, the prefix is the quantity string for 3 followed by a
            // space; with none, only the rescan text is shown.
            if (validSerialNumbers.isNotEmpty()) {
                val size = validSerialNumbers.size
                // The size is passed twice: first to pick the plural form, then as the number
                // formatted into it.
                val string = fragment.context?.resources?.getQuantityString(
                    R.plurals.devices_succesfully_added, size, size)
                message = "" + string + " "
            }

            message = message +
                fragment.context?.getString(R.string.please_rescan_invalid_serial_number)
            Utility.showToast(fragment.context, message, Toast.LENGTH_SHORT)
        }
    }
}
