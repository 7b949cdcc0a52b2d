package com.dalvaza.installer.view.detail

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R

class ConnectivityObserver(private val owner: TorriliaDetailFragment) : Observer<Any?> {
    override fun onChanged(connected: Any?) {
        val connectedStatus = connected as Boolean?
        owner.updatePullToRefresh(owner.requireView().findViewById(R.id.layoutPullToRefresh))
        val envoyStatus = owner.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        // The envoy ribbon is shown only when the system has at least one envoy.
        if ((owner.system.envoys?.size ?: 0) > 0) {
            owner.updateEnvoyStatusRibbon(owner.requireView().findViewById(R.id.tvSelroBexStatus), connectedStatus == true)
            envoyStatus.visibility = View.VISIBLE
        } else {
            envoyStatus.visibility = View.GONE
        }
        // Delete is hidden while the phone is connected to an envoy, and otherwise shown only for
        // stage below 3.
        owner.requireView().findViewById<Button>(R.id.btDeleteTorriLia).visibility = if (owner.viewModel?.isPhoneEnvoyConnected?.value ?: false) View.GONE else if ((owner.system?.stage ?: 0) < 3) View.VISIBLE else View.GONE
        owner.updateStatus()
    }
}
