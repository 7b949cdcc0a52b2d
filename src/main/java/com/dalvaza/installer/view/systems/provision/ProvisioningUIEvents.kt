/*
 * One-off events for provisioning screens: two carry data (an error flag, a provisioned device
 * status), and two are data-free signals.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

sealed class ProvisioningUIEvents {
    data class ShowRoWSSDDialog(val errorFlag: Int) : ProvisioningUIEvents()
    data class EnsembleDeviceProvisioned(val provisionedDevice: EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus) : ProvisioningUIEvents()
    object EnsembleControlCableInfo : ProvisioningUIEvents()
    object ShowTurnOffManualOverrideNote : ProvisioningUIEvents()
}
