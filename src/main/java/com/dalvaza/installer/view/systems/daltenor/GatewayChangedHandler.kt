/*
 * Decides what happens when a gateway change is requested for the fragment's system. If at least
 * one Ensemble device is already provisioned, it shows a dialog and moves nothing. Otherwise it
 * asks the view model to move the devices using the given envoy index. A detached fragment, which
 * has no context, counts as having none provisioned.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.system.SystemUtils

class GatewayChangedHandler(
    private val fragment: DeviceAndArrayFragment
) : DeviceAndArrayFragment.ChangeGatewayHandler {

    override fun OnGatewayChanged(envoyIndex: Int) {
        val isAtleastOneEnsembleDeviceProvisioned =
            fragment.context?.let { safeContext ->
                SystemUtils.isAtleastOneEnsembleDeviceProvisioned(
                    safeContext, fragment.system
                )
            } ?: false
        if (isAtleastOneEnsembleDeviceProvisioned) {
            DialogUtils.showStorageDeviceProvisionedDialog(fragment)
        } else {
            fragment.viewModel.moveDevices(fragment.system, envoyIndex)
        }
    }
}
