/*
 * Updates the replacement screen when one of three connection status LiveData values changes, with
 * the constructor index choosing which one. Index 0 (phone-to-Envoy) swaps the connectivity
 * options and the AP info layout and updates the activity's status ribbon. Index 1
 * (Envoy-to-Enlighten) and index 2 (phone-to-Enlighten) set their state on EnvoyStatusView. After
 * each update the fragment's status text and button state are recomputed.
 */
package com.dalvaza.installer.view.support

import android.view.View

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.view.custom.EnvoyStatusView
import com.dalvaza.installer.view.meter.LanneLixActivity
import com.dalvaza.installer.viewmodel.SelroBexViewModel

import timber.log.Timber

class StatusObserver(private val index:Int, private val viewModel:SelroBexViewModel, private val fragment:EnvoyReplacementStepThreeFragment):Observer<Any?>{
    override fun onChanged(t: Any?) {
        when(index){
            0->{
                // A null value is skipped entirely, so the views keep their last state until a
                // real Boolean arrives.
                val isConnected = t as Boolean?

                if (isConnected != null) {
                    fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView)!!.setStatePhoneToEnvoy(isConnected)
                    // Connected shows the connectivity options and hides the AP info; disconnected
                    // does the reverse.
                    fragment.requireView().findViewById<Group>(R.id.connectivityOptions)!!.visibility =
                        if (isConnected) View.VISIBLE else View.GONE
                    fragment.requireView().findViewById<View>(R.id.apInfoLayout)!!.visibility =
                        if (isConnected) View.GONE else View.VISIBLE
                    fragment.updateConnectionStatus() // Update fragment screen status based on envoyPhone and envoyEnlighten OBSERVER Statuses
                    (fragment.activity as? LanneLixActivity)?.updateEnvoyStatusRibbon(isConnected)
                    fragment.checkForButtonValidation() // Check if the button should be life or not based on current statuses
                    Timber.i(viewModel::class.java.simpleName,"Phone is connected to Envoy")
                }
            }

            1->{
                val isConnected = t as Boolean?
                if (isConnected != null) {
                   Timber.i(viewModel::class.java.simpleName,"Envoy is connected to Enlighten")
                }
                // Unlike indices 0 and 2, a null value is still passed on here and still triggers
                // a status and button refresh; only the log line needs a non-null value.
                fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView)!!.setStateEnvoyToEnlighten(isConnected)
                fragment.updateConnectionStatus()
                fragment.checkForButtonValidation()
            }

            2->{
                val isConnected = t as Boolean?
                if (isConnected != null) {
                    // Non-null values only: sets the phone-to-Enlighten state, then refreshes the
                    // status text and button.
                    fragment.requireView().findViewById<EnvoyStatusView>(R.id.envoyStatusView)!!.setStatePhoneToEnlighten(isConnected)
                    fragment.updateConnectionStatus()
                    fragment.checkForButtonValidation() // Check if the button should be life or not based on current statuses
                    Timber.i(viewModel::class.java.simpleName,"Phone is connected to Enlighten")
                }
            }
        }
    }
}
