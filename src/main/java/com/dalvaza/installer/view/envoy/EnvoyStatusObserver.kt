/*
 * Mirrors the three connection links of the SelroBex screen in its views whenever an observed
 * LiveData emits a nullable Boolean. Each instance handles one link, chosen by index. onChanged
 * sets that link's state on the EnvoyStatusView and then has the fragment recompute its overall
 * connection status. The phone-to-Envoy branch also toggles the upgrade button, the connectivity
 * options, the diagnostic and support rows, the access-point help and the Wi-Fi connect row. When
 * that link drops, it unbinds the upgrade service. An index outside 0..2 throws.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.view.custom.EnvoyStatusView
import com.dalvaza.installer.viewmodel.SelroBexViewModel
import timber.log.Timber

// index selects the link handled: 0 = phone to Envoy, 1 = Envoy to Enlighten, 2 = phone to Enlighten
class EnvoyStatusObserver(private val index: Int,
                          private val viewModel: SelroBexViewModel,
                          private val fragment: SelroBexFragment): Observer<Any?> {

    override fun onChanged(t: Any?) {
        when(index){
            0 -> {
                // A null emission is ignored for this link, while a non-Boolean value throws
                // ClassCastException at the cast.
                val isConnected = t as Boolean?
                if (isConnected != null) {
                    fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView).setStatePhoneToEnvoy(
                        isConnected)
                    if (isConnected) {
                        // The upgrade button is re-shown only when its layout is not already
                        // visible, so a visible layout is left as it is.
                        if (fragment.requireView().findViewById<View>(R.id.layoutUpgrade).visibility != View.VISIBLE) {
                            fragment.updateUpgradeButton(View.VISIBLE)
                        }
                        fragment.requireView().findViewById<Group>(R.id.connectivityOptions).visibility = View.VISIBLE
                        fragment.requireView().findViewById<ConnectionType>(R.id.diagnosticTools).visibility = View.VISIBLE
                        fragment.requireView().findViewById<ConnectionType>(R.id.connectionToSupport).visibility = View.VISIBLE
                        fragment.requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
                    } else {
                        // On disconnect the upgrade service is unbound before the button and all
                        // connected-only rows are hidden.
                        fragment.unbindUpgradeService()
                        fragment.updateUpgradeButton(View.GONE)
                        fragment.requireView().findViewById<Group>(R.id.connectivityOptions).visibility = View.GONE
                        fragment.requireView().findViewById<ConnectionType>(R.id.diagnosticTools).visibility = View.GONE
                        fragment.requireView().findViewById<ConnectionType>(R.id.connectionToSupport).visibility = View.GONE
                        fragment.requireView().findViewById<View>(R.id.divider).visibility = View.GONE
                    }
                    // Access-point help and the Wi-Fi connect entry are the inverse of the link:
                    // they are visible only while the phone is not connected to Envoy.
                    fragment.requireView().findViewById<View>(R.id.apInfoLayout).visibility = if (isConnected) View.GONE else View.VISIBLE
                    fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).visibility = if (isConnected) View.GONE else View.VISIBLE
                    fragment.requireView().findViewById<View>(R.id.connectEnvoyByWiFiInfo).visibility = if (isConnected) View.GONE else View.VISIBLE
                    // Runs only after every visibility change above, so the overall status sees
                    // the final view state.
                    fragment.updateConnectionStatus()
                    val status = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                    fragment.updateEnvoyStatusRibbon(status, isConnected)
                    if (isConnected) {
                        val context = fragment.requireContext()
                        if (EnvoyHelper.isEnvoyConnectedViaWifi(context)) {
                            // Overrides the hiding applied a few lines earlier. When the Envoy is
                            // reached over Wi-Fi, the entry is shown again as an inactive row that
                            // reads the "connected" string in green.
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).visibility = View.VISIBLE
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).setIpAddress(Pair(fragment.getString(R.string.connected), true))
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).setActive(false)
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).findViewById<TextView>(R.id.tvIpAddress).setTextColor(
                                ContextCompat.getColor(fragment.requireContext(), R.color.green))
                        } else {
                            // When connected by another route, the entry stays hidden, but its
                            // address is cleared and the row is marked inactive.
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).setIpAddress(Pair("", false))
                            fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).setActive(false)
                        }
                    } else {
                        // On disconnect the entry itself is visible, but its address text is
                        // hidden.
                        fragment.requireView().findViewById<ConnectionType>(R.id.connectEnvoyByWiFi).findViewById<TextView>(R.id.tvIpAddress).visibility = View.GONE
                    }
                    Timber.i(viewModel.javaClass.simpleName, "Phone is connected to Envoy")
                }
            }
            1 -> {
                val isConnected = t as Boolean?
                if (isConnected != null)
                Timber.i(viewModel.javaClass.simpleName, "Envoy is connected to Enlighten")
                // Each emission on this link clears the fragment's firmwareUpgradeComplete flag.
                fragment.firmwareUpgradeComplete = false
                // Receives the value as emitted, so null is passed through as well.
                fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView).setStateEnvoyToEnlighten(isConnected)
                fragment.updateConnectionStatus()
            }
            2 -> {
                val isConnected = t as Boolean?
                if (isConnected != null) {
                    fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView).setStatePhoneToEnlighten(
                        isConnected
                    )
                    if (isConnected) {
                        // Reaching Enlighten from the phone hides the upgrade button, while false
                        // leaves the button as it was.
                        fragment.updateUpgradeButton(View.GONE)
                    }
                    fragment.updateConnectionStatus()
                    Timber.i(viewModel.javaClass.simpleName, "Phone is connected to Enlighten")
                }
            }
            else -> throw NullPointerException()
        }
    }

}
