/*
 * Reacts to a Boolean LiveData by refreshing the fragment's pull-to-refresh layout and then
 * updating the Envoy status ribbon with the new value.
 */
package com.dalvaza.installer.view.meter

import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class EnvoyStatusRibbonObserver(private val fragment: MeterSelectionFragment) :
        Observer<Boolean> {
    override fun onChanged(updated: Boolean) {
        // requireView throws IllegalStateException when the fragment has no view, so this observer
        // must only receive updates while the view exists.
        val layoutPullToRefresh: ReloadFrameLayout =
                fragment.requireView().findViewById(R.id.layoutPullToRefresh)
        fragment.updatePullToRefresh(layoutPullToRefresh)
        val tvEnvoyStatusRibbon: TextView =
                fragment.requireView().findViewById(R.id.tvRibbonView)
        fragment.updateEnvoyStatusRibbon(tvEnvoyStatusRibbon,updated)
    }
}
