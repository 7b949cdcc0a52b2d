/*
 * Reacts to each new firmware version string from LiveData and ignores null values. It logs an
 * analytics event while logEvents is set, and fills the firmware status label if it is blank or
 * still says please wait. It then copies the Envoy serial and part numbers from the view model
 * into the fragment, picks the version to upgrade to and refreshes the upgrade button.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.viewmodel.SelroBexViewModel

class FirmwareVersionObserver<T>(
    private val viewModel: SelroBexViewModel,
    private val fragment: SelroBexFragment
) : Observer<String> {
    override fun onChanged(version: String?) {
        version?.let { it ->

            if (fragment.logEvents) {
                DalvazaEventManager.getInstance(fragment.context)?.logEvent(
                    "envoy_firmware_version",
                    DalvazaEventParam(envoyFwVersion = it)
                )
                // Clearing the flag stops further events for later versions until the fragment
                // sets logEvents back to true.
                fragment.logEvents = false
            }
            // A status label that already shows other text is kept, so only an empty or
            // please-wait label is overwritten.
            if (TextUtils.isEmpty(fragment.requireView().findViewById<TextView>(R.id.tvFirmwareStatus).text)||
                TextUtils.equals(fragment.requireView().findViewById<TextView>(R.id.tvFirmwareStatus).text,fragment.getString(
                    R.string.please_wait))) {
                fragment.requireView().findViewById<TextView>(R.id.tvFirmwareStatus).text = (fragment.getString(
                    R.string.firmware_version, it)
                    ?: "")
            }
            val envoyInfo: PhysicalEnvoy? = viewModel.envoyInfo.value
            val envoyDevice=envoyInfo?.device
            // Both fields become null when envoyInfo or its device has not been loaded yet.
            fragment.currentEnvoySerialNumberString=envoyDevice?.serialNumber
            fragment.currentEnvoyPartNumber=envoyDevice?.partNumber
            val upgradeVersions = fragment.getFirmwareVersionToUpgrade()
            val schema = upgradeVersions.first
            // Stays null when the second element of the pair is null or has no versionName.
            fragment.upgradeToFirmwareVersion =
                upgradeVersions.second?.versionName?.let {
                    Version(
                        it
                    )
                }
            fragment.updateUpgradeButton(0)
        }
    }

}
