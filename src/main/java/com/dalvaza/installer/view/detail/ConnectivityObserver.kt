/*
 * Three observers react to a phone-to-envoy connectivity flag for the Encharge, micro-inverter and
 * Torrilia detail screens. Each refreshes the pull-to-refresh layout and shows the status ribbon
 * only when the system has at least one envoy, filling the ribbon from the flag. Each then
 * refreshes status and delete-button state through the fragment.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import com.dalvaza.installer.model.data.Inverter
import android.widget.Button

class ConnectivityObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        // A null emission is treated as disconnected below, through == true and ?: false.
        val showImage = message as Boolean?
        val layoutPullToRefresh =
            fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        fragment.updatePullToRefresh(layoutPullToRefresh)
        val statusRibbonText = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        // Parses as (size ?: 0) > 0, so a null system or envoy list counts as zero envoys: null
        // gives false and two envoys give true.
        val hasEnvoys = fragment.system?.envoys?.size ?: 0 > 0
        val statusRibbonVisibility = when {
            !hasEnvoys -> View.GONE
            else -> {
                fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), showImage == true)
                View.VISIBLE
            }
        }
        statusRibbonText.visibility = statusRibbonVisibility
        // The ribbon text is also updated when the ribbon is hidden, with a null flag passed as
        // false.
        fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), showImage?: false)
        fragment.setDeleteButtonVisibility()
        fragment.updateStatus()
        fragment.setChargePercentage(showImage?: false)
    }
}

internal class MicroInverterConnectivityObserver(private val mi: Inverter, private val fragment: MicroInverterDetailFragment) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val it = (o as Boolean?)
        val pullToRefreshLayout = fragment.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // The !! throws when the fragment has no view, just as requireView would.
        this@MicroInverterConnectivityObserver.fragment.updatePullToRefresh(pullToRefreshLayout!!)
        val statusText = this@MicroInverterConnectivityObserver.fragment
            .view?.findViewById<TextView>(R.id.tvSelroBexStatus)!!
        (this@MicroInverterConnectivityObserver.fragment.system?.envoys?.size ?: 0).let { envoyCount ->
            if (envoyCount > 0) {
                val ribbonText = this@MicroInverterConnectivityObserver.fragment
                    .view?.findViewById<TextView>(R.id.tvSelroBexStatus)!!
                this@MicroInverterConnectivityObserver.fragment.updateEnvoyStatusRibbon(ribbonText, it == true)
                statusText.visibility = View.VISIBLE
            } else {
                statusText.visibility = View.GONE
            }
        }
        this@MicroInverterConnectivityObserver.fragment.updateStatus()
        this@MicroInverterConnectivityObserver.fragment.updateDeleteButtonUI()
    }
}

class TorriliaConnectivityObserver(private val owner: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(connected: Any?) {
        val connectedStatus = connected as Boolean?
        owner.updatePullToRefresh(owner.requireView().findViewById(R.id.layoutPullToRefresh))
        val envoyStatus = owner.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        if ((owner.system.envoys?.size ?: 0) > 0) {
            owner.updateEnvoyStatusRibbon(owner.requireView().findViewById(R.id.tvSelroBexStatus), connectedStatus == true)
            envoyStatus.visibility = View.VISIBLE
        } else {
            envoyStatus.visibility = View.GONE
        }
        // The delete button is hidden while the phone is connected to the envoy; otherwise it is
        // shown only before stage 3, so stage 2 shows it and stage 3 hides it. A null view model
        // or value counts as not connected, and a null stage counts as 0.
        owner.requireView().findViewById<Button>(R.id.btDeleteTorriLia).visibility = if (owner.viewModel?.isPhoneEnvoyConnected?.value ?: false) View.GONE else if ((owner.system?.stage ?: 0) < 3) View.VISIBLE else View.GONE
        owner.updateStatus()
    }
}
