/*
 * Pushes link status into one connection row of the SelroBex screen each time an observed LiveData
 * emits. Each instance is bound to one link type by its index. onChanged casts the emitted value
 * to a nullable (String, Boolean) pair and hands it to the matching ConnectionType view. When the
 * pair's flag is true, it logs an "envoy_connectivity" event through DalvazaEventManager. The
 * cellular branch also sets the row's action flag and computes a bar count from the cellular
 * status cached in SiteDataManager.
 */
package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.ConnectionType
import com.dalvaza.installer.viewmodel.SelroBexViewModel
import timber.log.Timber

// index selects the connection type handled: 0 = Wi-Fi, 1 = Ethernet, 2 = Cellular
class ConnectionStatusObserver(private val index: Int,
                               private val viewModel: SelroBexViewModel,
                               private val fragment: SelroBexFragment): Observer<Any?> {
    /**
     * A value that is not a Pair fails the cast with ClassCastException, while null passes the
     * cast and reaches setIpAddress unchanged.
     */
    override fun onChanged(t: Any?) {
        when(index){
            0 -> {
                val pair = t as Pair<String, Boolean>?
                fragment.requireView().findViewById<ConnectionType>(R.id.view_wifi).setIpAddress(pair)
                // Only an explicit true flag logs the event, so a null pair or a false flag logs
                // nothing.
                if (pair?.second == true) {
                    DalvazaEventManager.getInstance(fragment.context)?.logEvent("envoy_connectivity", DalvazaEventParam(connectedNetworkType = "wifi"))
                }
                Timber.i(viewModel.javaClass.simpleName, "Envoy is connected to Wi-Fi")
            }
            1 -> {
                val pair = t as Pair<String, Boolean>?
                fragment.requireView().findViewById<ConnectionType>(R.id.view_ethernet).setIpAddress(pair)
                if (pair?.second == true) {
                    DalvazaEventManager.getInstance(fragment.context)?.logEvent("envoy_connectivity", DalvazaEventParam(connectedNetworkType = "ethernet"))
                }
                Timber.i(viewModel.javaClass.simpleName, "Envoy is connected to Ethernet")
            }
            2 -> {
                val pair = t as Pair<String, Boolean>?
                fragment.requireView().findViewById<ConnectionType>(R.id.view_cellular).setIpAddress(pair)
                // The action is enabled whenever any pair arrived, even one with a false flag.
                // SelroBexClickListener reads this flag before opening the cellular detail screen.
                fragment.requireView().findViewById<ConnectionType>(R.id.view_cellular).setAction(pair != null)
                // Signal data comes from the SiteDataManager singleton's cached response, not from
                // the emitted value, so it may be null even when a pair arrived.
                val cellularResponse = SiteDataManager.getInstance().cellularResponse
                val status = cellularResponse?.cellular?.status
                // Signal strength is scaled to 1..4 bars; 0 when unknown
                fragment.requireView().findViewById<ConnectionType>(R.id.view_cellular).setStrength(status?.rssi?.let { rssi ->
                    status.maxRssi?.let { maxRssi ->
                        if (rssi >= 0 && maxRssi > 0 && maxRssi >= rssi) {
                            (4 * rssi / maxRssi).let {
                                // Integer division, then a floor of 1. For example, rssi 30 with
                                // maxRssi 40 gives 120/40 = 3 bars. rssi 3 with maxRssi 40 gives
                                // 12/40 = 0, raised to 1. rssi 40 with maxRssi 40 gives 4.
                                it.takeIf { it >= 1 } ?: 1
                            }
                        } else {
                            // Negative rssi, non-positive maxRssi, or rssi above maxRssi gives
                            // null, which the elvis below turns into 0 bars.
                            null
                        }
                    }
                } ?: 0)
                if (pair?.second == true) {
                    DalvazaEventManager.getInstance(fragment.context)?.logEvent("envoy_connectivity", DalvazaEventParam(connectedNetworkType = "cellular"))
                }
                Timber.i(viewModel.javaClass.simpleName, "Envoy is connected to Cellular")
            }
            else -> throw NullPointerException()
        }
    }
}
