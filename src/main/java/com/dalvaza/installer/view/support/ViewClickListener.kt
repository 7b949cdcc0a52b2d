/*
 * Handles clicks for the replacement screen's connection options, with the constructor index
 * choosing the action. Index 0 opens Wi-Fi setup and index 1 opens cellular setup, both only while
 * the phone is connected to the Envoy. Index 2 always opens AP mode setup.
 */
package com.dalvaza.installer.view.support

import android.view.View
import android.widget.Toast

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SelroBexType
import com.dalvaza.installer.view.custom.ConnectionType

class ViewClickListener(private val index:Int, private val fragment:EnvoyReplacementStepThreeFragment):View.OnClickListener {
    override fun onClick(p0: View?) {
        when(index){
            0->{
                // When the phone is not connected to the Envoy, a short toast is shown instead.
                if (fragment.viewModel?.isPhoneEnvoyConnected?.value == true)
                    fragment.startConnectivityActivity(SelroBexType.WIFI)
                else fragment.showToastMessage(fragment.getString(R.string.envoy_is_not_connected_to_installer_toolkit),
                    Toast.LENGTH_SHORT)
            }
            1->{
                if (fragment.viewModel?.isPhoneEnvoyConnected?.value == true) {
                    // When the phone is connected but the cellular view has no IP address, the
                    // click does nothing.
                    if(fragment.requireView().findViewById<ConnectionType>(R.id.viewCellular).ipAddress != null){
                        fragment.startConnectivityActivity(SelroBexType.CELLULAR)
                    }
                } else fragment.showToastMessage(fragment.getString(R.string.envoy_is_not_connected_to_installer_toolkit),
                    Toast.LENGTH_SHORT)
            }
            // AP mode needs no connection check.
            2->{
                fragment.startConnectivityActivity(SelroBexType.APMODE)
            }
        }
    }
}
