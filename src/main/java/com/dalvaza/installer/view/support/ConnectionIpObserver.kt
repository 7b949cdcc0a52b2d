package com.dalvaza.installer.view.support

import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.viewmodel.SelroBexViewModel

import timber.log.Timber

/**
 * Stores a link's (connected, address) pair on its view; null clears it, and a non-null value
 * counts as having an address in button validation.
 */
class ConnectionIpObserver(private val index:Int, private val viewModel:SelroBexViewModel, private val fragment:EnvoyReplacementStepThreeFragment):Observer<Any> {
    override fun onChanged(t: Any) {
        when (index) {
            0 -> {
                val connection = t as Pair<Boolean, String?>?
                fragment.requireView().findViewById<ConnectionType>(R.id.viewWifi).ipAddress = connection
                fragment.checkForButtonValidation() // Check if the button should be life or not based on current statuses
                Timber.i(viewModel::class.java.simpleName, "Envoy is connected to Wi-Fi ")
            }
            1 -> {
                val connection = t as Pair<Boolean, String?>?
                fragment.requireView().findViewById<ConnectionType>(R.id.viewEthernet).ipAddress =
                    connection
                fragment.checkForButtonValidation() // Check if the button should be life or not based on current statuses
                Timber.i(viewModel::class.java.simpleName, "Envoy is connected to Ethernet")
            }

            2 -> {

                val connection = t as Pair<Boolean, String?>?
                fragment.requireView().findViewById<ConnectionType>(R.id.viewCellular).ipAddress = connection
                // Cellular action is on whenever any cellular value is present, even if it reports
                // not connected.
                fragment.requireView().findViewById<ConnectionType>(R.id.viewCellular).action = connection != null
                fragment.checkForButtonValidation() // Check if the button should be life or not based on current statuses
                Timber.i(viewModel::class.java.simpleName, "Envoy is connected to Cellular")
            }
        }
    }
}
