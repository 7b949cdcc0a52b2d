/*
 * Starts ensemble provisioning by posting copies of the device list to the repo and the BLE
 * manager, after clearing the manager's old devices, then begins a BLE scan.
 */
package com.dalvaza.installer.view.systems.provision

import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.utils.service.XBeeBLEManager

suspend fun startEnsembleProvision(
    repo: EnvoyProvisionRepo,
    provisionList: List<EnsembleDeviceSerial>
) {
    repo.ensembleDeviceToProvision.postValue(provisionList.toList())
    XBeeBLEManager.getInstance().clearEnsembleDevices()
    XBeeBLEManager.getInstance().updateEnsembleDevicesToProvision(provisionList.toList())
    repo.startBleScan()

}
