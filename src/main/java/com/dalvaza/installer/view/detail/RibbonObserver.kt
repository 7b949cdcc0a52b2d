/*
 * Redraws the top of the detail screen when the sunlight backup support flag changes. It refreshes
 * the pull-to-refresh layout and shows the envoy status ribbon only when the system has at least
 * one envoy. It then updates delete button visibility and overall status.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class RibbonObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        val isSunlightBackupSupported = t as Boolean?
        fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh).let {pullToRefresh ->
            fragment.updatePullToRefresh(pullToRefresh)
        }
        fragment.requireView().findViewById<TextView>(R.id.tvRibbonView).apply {
            val envoyCount = fragment.system?.envoys?.size ?: 0
            // With no system the count is 0 and the ribbon is hidden; two envoys, for example,
            // make it visible.
            visibility = when(envoyCount > 0) {
                true -> {
                    fragment.requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView).apply {
                        // The ribbon is updated here before its visibility is set, and updated
                        // again below once it is visible.
                        fragment.updateEnvoyStatusRibbon(this, isSunlightBackupSupported == true)
                    }
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }
        }
        // This runs only while the ribbon is visible, and a null value counts as unsupported.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tvRibbonView).apply {
            if (visibility == View.VISIBLE) fragment.updateEnvoyStatusRibbon(this, isSunlightBackupSupported == true)
        }
        // These run on every emission, whatever the value.
        fragment.setDeleteButtonVisibility()
        fragment.updateStatus()

    }
}
