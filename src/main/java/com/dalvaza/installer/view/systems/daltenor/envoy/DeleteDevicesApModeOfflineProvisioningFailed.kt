package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context

/**
 * Marks the device with the given serial number as offline locally.
 */
suspend fun EnvoyDeviceDetailRepo.deleteDevicesApModeOfflineProvisioningFailed(
    context: Context,
    systemId: Long,
    deviceType: String,
    serialNumber: String
) {
    // Same as the single-serial variant: the serial is wrapped in a one-element list.
    setOfflineFlagLocally(
        context, systemId, deviceType, arrayListOf(serialNumber)
    )
}
