package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus

/**
 * Listener for handling the status of device connections (WiFi and Ethernet).
 * Implements the [SelroBexBaseRepo.StatusListener] interface.
 *
 * @property fragment The [SystemStatusFragment] instance that initiates the provisioning process.
 * @property deviceConnectivityStatus The status of the device's communication connection.
 */
class WifiEthernetConnectionStatusListener(private val fragment: SystemStatusFragment,private val deviceConnectivityStatus: EnvoyCommunicationDeviceConnectivityStatus) : SelroBexBaseRepo.StatusListener
{
    // The success flag is ignored; the decision rests on the view model's current link states and
    // the supplied device status.
    override fun onComplete(success: Boolean)
    {
        // Either Wi-Fi or Ethernet reporting connected counts as having a link; a null pair counts
        // as not connected.
        if((fragment.viewModel.wifiConnection.value?.second == true) || (fragment.viewModel.ethernetConnection.value?.second == true))
        {
            if(deviceConnectivityStatus.isAllDeviceConnected())
            {
                fragment.startProvision()
            }
            else
            {
                // With a link but some devices unreachable, the dialog is shown with true instead
                // of provisioning.
                fragment.showSelroBexInfoDialog(fragment.viewModel.currentEnvoySerialNumber.value, fragment.viewModel.systemData.value, false, connectivityInfo(true), true, ConnectivityStatusAction(fragment))
            }
        }
        else
        {
            // With no link at all, the same dialog is shown with false.
            fragment.showSelroBexInfoDialog(fragment.viewModel.currentEnvoySerialNumber.value, fragment.viewModel.systemData.value, false, connectivityInfo(false), false, ConnectivityStatusAction(fragment))
        }
    }

    /**
     * The same status in the form the gateway-info dialog reads; this older status knows no comms
     * kit serial check, so a detected comms kit counts as a valid one.
     */
    private fun connectivityInfo(isWifiEthernetPresent: Boolean) =
        com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus(
            isCellularModemPresent = deviceConnectivityStatus.cellularModem,
            isCommsKitPresent = deviceConnectivityStatus.commsKit,
            isWifiEthernetPresent = isWifiEthernetPresent,
            isValidCommKitSerialNum = deviceConnectivityStatus.commsKit
        )
}
