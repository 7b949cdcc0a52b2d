/*
 * Describes one device for display: its type, its name, its status list, optional extra text, and
 * flags that default to no gateway change and enabled.
 */
package com.dalvaza.installer.model.data

data class DeviceInfo(
    var deviceType: DeviceType,
    var deviceName: String,
    var deviceStatus: List<DeviceStatus>,
    var deviceSpecialInfo: String? = null,
    val canChangeGateway: Boolean = false,
    val isEnabled: Boolean = true,
) {
    override fun toString(): String {
        return "DeviceInfo(deviceType=$deviceType, deviceName=$deviceName, deviceStatus=$deviceStatus, deviceSpecialInfo=$deviceSpecialInfo, canChangeGateway=$canChangeGateway, isEnabled=$isEnabled)"
    }
}
