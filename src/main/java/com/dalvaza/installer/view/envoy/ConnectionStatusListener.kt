/*
 * Decides, once a status request completes, whether to go straight to provisioning or show an info
 * dialog first. It uses the fragment's Wi-Fi and ethernet connection state and the given device
 * connectivity status. The dialog's button callback then either proceeds to provisioning or
 * dismisses the dialog and fetches wireless info again.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.widget.Button
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.repository.SelroBexBaseRepo

class ConnectionStatusListener(
    private val fragment: SelroBexFragment,
    private val deviceConnectivityStatus: EnvoyCommunicationDeviceConnectivityStatus
) :
    SelroBexBaseRepo.StatusListener {

    override fun onComplete(success: Boolean) {

        // The success flag is not read here. Only the second element of each connection pair
        // counts, and a null pair counts as not connected.
        val isWiFiConnected = fragment.viewModel.wifiConnection.value?.second == true
        val isCellularConnected = fragment.viewModel.ethernetConnection.value?.second == true

        if ((isWiFiConnected || isCellularConnected)
            && deviceConnectivityStatus.isAllDeviceConnected
        ) {
            fragment.navigateToProvisionFragment()
        } else {
            fragment.showSelroBexInfoDialog(
                deviceConnectivityStatus, (isWiFiConnected || isCellularConnected)
            ) {
                // The button is identified by its label text, so the action depends on the string
                // resources, and a label matching none of the three does nothing.
                val text = (it as Button).text
                if (text == fragment.resources.getString(
                        R.string._continue
                    ) || text == fragment.resources.getString(R.string.ok_got_it)
                ) {
                    fragment.cellularAlertDialog?.dismiss()
                    fragment.navigateToProvisionFragment()
                } else if (text == fragment.resources.getString(R.string.try_again)) {
                    fragment.cellularAlertDialog?.dismiss()
                    fragment.fetchWirelessInfo()
                }
            }
        }
    }

}
