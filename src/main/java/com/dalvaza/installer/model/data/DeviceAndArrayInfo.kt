/*
 * Two sealed cases, each holding a device list, so an exhaustive when needs no else.
 */
package com.dalvaza.installer.model.data

sealed class DeviceAndArrayInfo {
    /**
     * Scan fields stay mutable, so a holder can update them in place.
     */
    data class EnvoyInfo(
        val index: Int,
        val deviceList: List<DeviceInfo>,
        var scanDeviceMessage: String?,
        var scanDeviceType: String?,
        var showRV: Boolean,
        var unScannedDevice: DeviceType?,
        var isEnsembleGateway: Boolean
    ) : DeviceAndArrayInfo()

    data class AddNotesInfo(
        val deviceType: DeviceType,
        val deviceList: List<DeviceInfo>
    ) : DeviceAndArrayInfo()
}
