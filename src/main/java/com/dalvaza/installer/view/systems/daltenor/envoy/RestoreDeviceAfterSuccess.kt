/*
 * Suspending repo extension that passes its context, system id, device type string and inverter
 * straight to restoreInverter.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.model.data.devices.Inverter

suspend fun EnvoyDeviceDetailRepo.restoreDeviceAfterSuccess(
    context: Context,
    systemId: Long,
    deviceType: String,
    inverter: Inverter
) {
    restoreInverter(context, systemId, deviceType, inverter)
}
