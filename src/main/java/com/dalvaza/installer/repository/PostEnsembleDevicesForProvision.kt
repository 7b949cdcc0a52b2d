/*
 * Publishes the chosen ensemble devices as a list copy, starts a BLE scan through XBeeBLEManager
 * and moves the provision state to ENSEMBLE_BLE_SCAN.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.model.data.envoy.ProvisionState
import com.dalvaza.installer.utils.service.XBeeBLEManager

fun EnvoyProvisionRepo.postEnsembleDevicesForProvision(
    provisionList: MutableSet<String>,
) {
    ensembleDeviceToProvision.postValue(provisionList.toList())
    XBeeBLEManager.getInstance().startScan()
    provisionState.postValue(ProvisionState.ENSEMBLE_BLE_SCAN)
}
