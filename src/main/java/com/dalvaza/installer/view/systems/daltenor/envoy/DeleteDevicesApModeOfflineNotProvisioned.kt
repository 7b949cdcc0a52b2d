package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context

/**
 * Marks the device with the given serial number as offline locally.
 */
suspend fun EnvoyDeviceDetailRepo.deleteDevicesApModeOfflineNotProvisioned(
    context: Context,
    systemId: Long,
    deviceType: String,
    serialNumber: String
) {
    // The single serial is wrapped in a list because setOfflineFlagLocally takes a list of
    // serials.
    setOfflineFlagLocally(context, systemId, deviceType, arrayListOf(serialNumber))
}
