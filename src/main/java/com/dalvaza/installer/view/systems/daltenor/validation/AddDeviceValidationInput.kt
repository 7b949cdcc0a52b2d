/*
 * Bundles what a validator inspects: the device type being added, the target system and the serial
 * numbers entered.
 */
package com.dalvaza.installer.view.systems.daltenor.validation

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.SerialNumber

data class AddDeviceValidationInput(
    val deviceType: DeviceType,
    val system: EnSystem,
    val serialNumbers: List<SerialNumber>
)
