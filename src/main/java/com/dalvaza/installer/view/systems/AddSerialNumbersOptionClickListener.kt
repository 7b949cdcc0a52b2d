/*
 * Handles the user's choice from the micro-inverter options dialog shown over a
 * DeviceAndArrayFragment. Each choice either opens the serial-number entry screen for the
 * fragment's system or skips it, and records in PreferencesManager that the popup was shown for
 * that system's ID.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

import android.app.AlertDialog

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.custom.MicroInvOptionsDialog
import com.dalvaza.installer.view.home.MainActivity

/**
 * The fragment must be attached to a MainActivity when an add option is chosen, because its
 * activity is cast with as and the cast throws otherwise. The type may be null and is passed
 * unchanged to the new screen.
 */
class AddSerialNumbersOptionClickListener(private val fragment: DeviceAndArrayFragment, private val type: DeviceType?) : MicroInvOptionsDialog.OnMicroInvOptionClickListener {
    override fun onOptionSelected(option: Constants.MicroInverterScanOptions) {
        when (option) {
            Constants.MicroInverterScanOptions.ADD_SERIES_NUM_ZIGBEE -> {
                val preferencesManager = PreferencesManager.getInstance(fragment.context)
                // A secondary account only gets the access-denied dialog, and the popup is not
                // marked shown for it. A null manager falls through to the add path.
                if (preferencesManager != null && preferencesManager.isSecondaryAccountLoggedIn) {
                    AlertDialog.Builder(fragment.context).setMessage(R.string.access_denied).setPositiveButton(R.string.ok, null).show()
                } else {
                    (fragment.activity as MainActivity).addFragment(AddDeviceSerialNumbersFragment.newInstance(fragment.system, type, true), true, true)
                    // The popup is marked shown only after the screen is pushed. A null manager
                    // just skips the record.
                    val preferencesManagerId = PreferencesManager.getInstance(fragment.context)
                    if (preferencesManagerId != null)
                        preferencesManagerId.updateMicroInverterPopupForSystemShown(fragment.system?.systemId)
                }
            }
            // Unlike the Zigbee option, this option does no account check and leaves the third
            // newInstance argument at its default.
            Constants.MicroInverterScanOptions.ADD_SERIES_NUM_IQ_GATEWAY -> {
                (fragment.activity as MainActivity).addFragment(AddDeviceSerialNumbersFragment.newInstance(fragment.system, type), true, true)
                val preferencesManager = PreferencesManager.getInstance(fragment.context)
                if (preferencesManager != null)
                    preferencesManager.updateMicroInverterPopupForSystemShown(fragment.system?.systemId)
            }
            // Skipping still marks the popup shown, so declining is recorded the same way as
            // adding.
            Constants.MicroInverterScanOptions.DO_NOT_ADD_SERIES_NUM -> {
                val preferencesManager = PreferencesManager.getInstance(fragment.context)
                if (preferencesManager != null)
                    preferencesManager.updateMicroInverterPopupForSystemShown(fragment.system?.systemId)
            }
        }
    }
}
