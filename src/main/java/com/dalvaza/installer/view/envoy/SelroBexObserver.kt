package com.dalvaza.installer.view.envoy

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import timber.log.Timber

/**
 * Mirrors phone-to-envoy connectivity into the status ribbon.
 */
class SelroBexObserver(private val fragment: EnvoyDiagnosticFragment) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val statusValue = value as Boolean?
        val connectionStatus = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
        // The ribbon is visible only when the system has at least one envoy; zero or a null list
        // hides it.
        connectionStatus.isVisible = if ((fragment.system?.envoys?.size ?: 0) > 0)
        {

            val connectionStatus1 = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
            fragment.updateEnvoyStatusRibbon(connectionStatus1, statusValue == true)
            true
        } else {
            false
        }
        with(fragment) {
            Timber.i("isPhoneEnvoyConnected : $statusValue")
            val connectionStatus1 = fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
            // Runs whatever the envoy count, so the ribbon is updated even when hidden; a null
            // value throws here.
            fragment.updateEnvoyStatusRibbon(connectionStatus1, statusValue!!)
        }
    }
}
