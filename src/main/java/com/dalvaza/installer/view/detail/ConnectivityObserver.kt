package com.dalvaza.installer.view.detail

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

/**
 * Refreshes the connectivity-dependent parts of the screen. A null message is treated as false.
 */
class ConnectivityObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val showImage = message as Boolean?
        val layoutPullToRefresh =
            fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
        fragment.updatePullToRefresh(layoutPullToRefresh)
        val statusRibbonText = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        // With no envoys, or a null list, the ribbon is hidden.
        val hasEnvoys = fragment.system?.envoys?.size ?: 0 > 0
        val statusRibbonVisibility = when {
            !hasEnvoys -> View.GONE
            else -> {
                fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), showImage == true)
                View.VISIBLE
            }
        }
        statusRibbonText.visibility = statusRibbonVisibility
        // This runs for every message, including when the ribbon is hidden, so the ribbon text is
        // always updated.
        fragment.updateEnvoyStatusRibbon(fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus), showImage?: false)
        fragment.setDeleteButtonVisibility()
        fragment.updateStatus()
        fragment.setChargePercentage(showImage?: false)
    }
}
