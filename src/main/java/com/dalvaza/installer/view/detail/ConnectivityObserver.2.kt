package com.dalvaza.installer.view.detail

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

internal class ConnectivityObserver(private val mi: Inverter, private val fragment: MicroInverterDetailFragment) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val it = (o as Boolean?)
        val pullToRefreshLayout = fragment.view?.findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        // Throws if the fragment view or the refresh layout is missing.
        this@ConnectivityObserver.fragment.updatePullToRefresh(pullToRefreshLayout!!)
        val statusText = this@ConnectivityObserver.fragment
            .view?.findViewById<TextView>(R.id.tvSelroBexStatus)!!
        (this@ConnectivityObserver.fragment.system?.envoys?.size ?: 0).let { envoyCount ->
            if (envoyCount > 0) {
                // Looks up the same view as statusText.
                val ribbonText = this@ConnectivityObserver.fragment
                    .view?.findViewById<TextView>(R.id.tvSelroBexStatus)!!
                // A null connectivity value is treated as disconnected.
                this@ConnectivityObserver.fragment.updateEnvoyStatusRibbon(ribbonText, it == true)
                statusText.visibility = View.VISIBLE
            } else {
                statusText.visibility = View.GONE
            }
        }
        // Status and delete button are refreshed on every change, since both depend on
        // connectivity.
        this@ConnectivityObserver.fragment.updateStatus()
        this@ConnectivityObserver.fragment.updateDeleteButtonUI()
    }
}
