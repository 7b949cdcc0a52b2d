/*
 * Starts ensemble provisioning from the view model by handing the chosen devices to the
 * repository.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial

fun EnvoyProvisionViewModel.startEnsembleProvision(
    provisionList: List<EnsembleDeviceSerial>,
    context: Context?
) {
    envoyProvisionRepository.updateEnsembleDevices(provisionList)
    // This runs after the device update, and the context may be null.
    envoyProvisionRepository.checkBleOrCanEnsembleProvisioning(context)
}
