/*
 * Reacts to observed values for a DeviceAndArrayFragment, with the mode choosing the reaction.
 * Mode 0 takes a Boolean scan-finished signal. Mode 1 refreshes the envoy status ribbon, schedules
 * a scan status check, and updates the PEL UI and pull-to-refresh. Any other mode throws.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment

import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class ViewStateObserver<T>(private val mode: Int, private val target: Any) :
    Observer<T> {
    override fun onChanged(it: T) {
        when (mode) {
            0 -> {
                // The value must be a non-null Boolean here, or the cast throws. Scan complete is
                // pushed only after TalleTiaStatusRunnable has hidden the dialog.
                if (it as Boolean) {
                    if ((target as DeviceAndArrayFragment).dialogHidden) target.updatePLSStatusToAdapter(target.getString(R.string.scan_complete), true)
                }
            }
            1 -> {
                val envoyStatus = (target as DeviceAndArrayFragment).view?.findViewById<TextView>(R.id.tvSelroBexStatus)
                envoyStatus?.let { statusView ->
                    if (target.system?.envoys?.size ?:0 > 0) {
                        // Handler() binds to the current thread's Looper, and the posted runnable
                        // checks scan status once after the delay.
                        Handler().postDelayed (TalleTiaStatusRunnable(target), Constants.TimeConstants.SECONDS_1 )
                        // A null value counts as false.
                        target.updateEnvoyStatusRibbon(
                                target.requireView().findViewById<TextView>(R.id.tvSelroBexStatus),
                                (it as Boolean?) == true
                        )
                    }
                    // The ribbon is visible only while the system has at least one envoy.
                    statusView.visibility = if (target.system?.envoys?.size ?:0 > 0) View.VISIBLE else View.GONE
                }
                target.updatePelUiInApMode()

                // requireView throws if the fragment has no view, while the lookup above simply
                // skips the ribbon in that case.
                val reloadFrameLayout = target.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)

                target.updatePullToRefresh(reloadFrameLayout)
            }
            else -> throw NullPointerException()
        }
    }
}
