/*
 * Handles the result of a location-permission and GPS check by trying to join the fragment's AP
 * mode network. It goes on only when both the permission and GPS are on; otherwise it shows the
 * supplied message as a toast. With Wi-Fi on, it calls connectToRequiredNetwork with
 * apModeNetworkId. When that returns false, the fragment's connection state decides between the
 * BLE dialog and the AP mode error. With Wi-Fi off, it asks the user to switch Wi-Fi on, and
 * confirming calls enableWifi with networkId.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.NetworkConnectionHelper
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import timber.log.Timber

class CheckAndConnectApModeListener(private val fragment: SelroBexFragment, private val networkId: String) :
    PermissionUtility.PermissionAndGpsStatusListener {
    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isGpsEnabled: Boolean, message: String) {
        //Check permission status and also GPS status. Both are mandatory
        if (isPermissionGranted && isGpsEnabled) {
            Timber.d("Location/Gps permission is already provided..")

            if (NetworkConnectionHelper.isWifiOn(fragment.context)) {
                Timber.d("Wifi (in settings) is ON.. connect to AP mode network..")
                // apModeNetworkId must be non-null at this point, because the !! throws otherwise;
                // nothing further happens when the connect call returns true.
                if (!NetworkConnectionHelper.connectToRequiredNetwork(fragment.context, fragment.apModeNetworkId!!)) {

                    // The BLE dialog appears only when the envoy is not connected over Wi-Fi or
                    // Ethernet, envoy30List is non-empty or isEnsemble3_0 is true, and networkId
                    // is not marked true in connectedEnvoysViaBle; every other failure shows the
                    // AP mode error.
                    if (!fragment.isEnvoyConnectedViaWifiOrEthernet()) {

                        if (fragment.envoy30List.isNotEmpty() || fragment.isEnsemble3_0()) {
                            // A networkId with no entry in the map counts as not connected over
                            // BLE, so the BLE dialog is offered.
                            if (!(fragment.connectedEnvoysViaBle.getOrDefault(networkId, false))) {
                                fragment.showBleDialog()
                            } else {
                                fragment.showAPModeError()
                            }
                        } else {
                            fragment.showAPModeError()
                        }
                    } else {
                        fragment.showAPModeError()
                    }
                }
            } else {
                //Wifi (in settings) is off.. show request to turn ON wifi alert..
                Timber.d("Wifi (in settings) is off.. show request to turn ON wifi alert..")
                // The prompt appears only while both the context and the activity are non-null;
                // the cancel button does nothing.
                fragment.context?.let { safeContext: Context ->
                    fragment.activity?.let { safeActivity ->
                        DialogUtils.showDialogWithImage(
                            safeContext,
                            safeActivity,
                            fragment.getString(R.string.switch_on_wifi_connect),
                            fragment.getString(R.string.switch_on_your_wifi),
                            R.drawable.ic_wifi,
                            fragment.getString(R.string.switch_on_wifi),
                            fragment.getString(R.string.cancel),
                            { _, _ ->
                                fragment.enableWifi(networkId)
                            },
                            { _, _ ->

                            })
                    }
                }
            }
        } else {
            // The message comes from the permission utility and explains which requirement is
            // missing.
            Utility.showToast(fragment.context, message)
        }
    }

}
