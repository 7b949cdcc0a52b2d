package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.utils.Utility

/**
 * Fetches ENLM token for HEMS provisioning and launches PCS activation flow.
 * 
 * @param onOpenPcsActivation Callback invoked right before the PCS activation screen is opened
 */
suspend inline fun AddDeviceSerialNumbersFragment.launchPcsActivationFlow(
    noinline onOpenPcsActivation: () -> Unit,
    systemId: Long,
    pcsType: String,
    screenName: String
) {
    // Returns early without launching when the fragment has no context.
    baseGatewayConnectivityViewModel.fetchEnlmTokenForHemsProvisioning(context ?: return)
    // A null token after the fetch means the callback is skipped and the screen is never opened.
    baseGatewayConnectivityViewModel.enlmTokenHems.value?.let { loginResponse ->
        onOpenPcsActivation()
        Utility.openPcsActivationScreen(activity, loginResponse, systemId, pcsType, screenName)
    }
}
