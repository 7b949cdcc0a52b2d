/*
 * Takes the device list step of provisioning and always follows it with initiateProvision,
 * ignoring both the success flag and the returned device list.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.utils.listeners.CallCompleteListener

class UpdateDevicesToEnvoyListener(
    val repo: EnvoyProvisionRepo,
    val context: Context,
) : CallCompleteListener<Any?> {
    override fun onComplete(success: Boolean?, result: Any?) {
        val deviceList = result as EnvoyDevicesProvision?
        val updateListener =
            UpdateDevicesSerialListener(this)
        repo.initiateProvision(
            context,
            updateListener
        )
    }

}
