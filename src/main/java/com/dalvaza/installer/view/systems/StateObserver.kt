/*
 * Reacts to ArraysFragment's Boolean view-model values, chosen by kind. Kind 0 gets isLoading and
 * sets the pull-to-refresh spinner; kind 1 gets isPhoneEnvoyConnected and, only in move-micros
 * mode, redraws the envoy status ribbon and rechecks the array builder button. Other kinds throw.
 */
package com.dalvaza.installer.view.systems

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class StateObserver(
    private val kind: Int,
    private val fragment: ArraysFragment,
) : Observer<Boolean?> {

    override fun onChanged(other: Boolean?) {
        when (kind) {
            0 -> {
                val isLoading = other
                fragment.view?.findViewById<ReloadFrameLayout>(
                    R.id.layoutPullToRefresh
                )?.setRefreshing(isLoading!!)
            }
            1 -> {
                val isEnvoyConnected = other
                if (fragment.isMoveMicros) {
                    fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus).visibility =
                        if ((fragment.system?.envoys?.size ?: 0) > 0) {
                            fragment.updateEnvoyStatusRibbon(
                                fragment.requireView().findViewById(R.id.tvSelroBexStatus),
                                isEnvoyConnected == true
                            )
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    fragment.showArrayBuilderButton()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
