package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.siteconfiguration.obteren.PvSheddingDetailFragment

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout
import timber.log.Timber

/**
 * The type code picks the handler: 0 expects a Boolean for phone-to-Envoy connection and 1 expects
 * a Boolean loading flag. Any other code does nothing.
 */
class PvSheddingStatusObserver(private val type: Int, private val fragment: PvSheddingDetailFragment): Observer<Any?> {
    override fun onChanged(t: Any?) {
        when(type) {
            0 -> {
                // This cast fails if a null or non-Boolean value is posted to the connection data.
                val statusIt = t as Boolean
                Timber.i("phone to envoy connection %s", statusIt.toString())
                fragment.hideProgress()
                val selroBex = fragment.requireView().findViewById<TextView>(R.id.tvSelroBex)
                // The ribbon is shown only when the system has at least one envoy, and its status
                // is refreshed whether it is shown or not.
                selroBex.visibility = if ((fragment.system?.envoys?.size ?: 0) > 0) {
                    fragment.updateEnvoyStatusRibbon(selroBex, statusIt)
                    View.VISIBLE
                } else View.GONE
                fragment.updateEnvoyStatusRibbon(selroBex, statusIt)
                val refresh = fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                fragment.updatePullToRefresh(refresh)
                // The PV status block is visible only while the phone is connected to the Envoy.
                fragment.requireView().findViewById<ConstraintLayout>(R.id.clStatusPV).visibility = if (statusIt) View.VISIBLE else View.GONE
            }
            1 -> {
                if (!(t as Boolean)) {
                    fragment.hideProgress()
                }
            }
        }
    }
}
