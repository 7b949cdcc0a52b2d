package com.dalvaza.installer.view.systems.daltenor

import android.content.Intent
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.custom.MicroInvOptionsDialog
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment

/**
 * Continues the micro-inverter add flow with the option picked in the options dialog. Any choice
 * records the dialog as shown for the system, so it appears once per system.
 */
class MicroInvOptionsListener(
    private val fragment: DeviceAndArrayFragment,
    private val deviceType: DeviceType
) : MicroInvOptionsDialog.OnMicroInvOptionClickListener {

    override fun onOptionSelected(option: Constants.MicroInverterScanOptions) {
        PreferencesManager.getInstance(fragment.context)
            ?.updateMicroInverterPopupForSystemShown(fragment.system?.systemId)
        when (option) {
            Constants.MicroInverterScanOptions.SCAN_MICROINVERTERS ->
                (fragment.activity as? MainActivity)?.addFragment(
                    AddDeviceSerialNumbersFragment.newInstance(fragment.system, deviceType, envoyIndex = 0),
                    true,
                    true
                )

            Constants.MicroInverterScanOptions.CREATE_ARRAY -> fragment.activity?.let { activity ->
                val intent = Intent(activity, ArrayBuilderActivity::class.java)
                intent.putExtra("MICROINVERTERS", true)
                intent.putExtra("SYSTEM", fragment.system)
                intent.putExtra("from_device_array", true)
                fragment.startActivity(intent)
            }

            else -> {}
        }
    }
}
