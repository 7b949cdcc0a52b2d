/*
 * Records the Envoy as provisioned once initiateProvision reports back, copying the repo's current
 * serial number into DeviceUtils and the preferences.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DeviceUtils

class UpdateDevicesSerialListener(private val parent: UpdateDevicesToEnvoyListener) :
    CallCompleteListener<Any?> {

    override fun onComplete(success: Boolean?, result: Any?) {
        val serialProvision = result as Boolean?
        DeviceUtils.provisionedEnvoy = parent.repo.currentEnvoySerialNumber.value
        // This runs whatever success says; if getInstance yields null, only DeviceUtils is
        // updated.
        PreferencesManager.getInstance(parent.context)?.provisionedEnvoy =
            DeviceUtils.provisionedEnvoy
    }
}
