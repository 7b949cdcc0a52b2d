/*
 * Wires the Wi-Fi screen's clickable views to actions on an EnvoyToWifiFragment, with each
 * listener instance fixed to one action kind when it is built. A click reads and writes the
 * fragment's selectedNetwork, view model and screen state. Picking the SSID field relays to the
 * site list sheet, and the sheet's result goes back to the fragment as its listener. Connecting
 * and refreshing hand the work to the fragment's view model.
 */
package com.dalvaza.installer.view.envoy

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import android.text.TextUtils

/**
 * kind is one of the Actions values, and target is passed as Any but must be an
 * EnvoyToWifiFragment.
 */
class ActionClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The cast runs on every click, so a listener built with any other target throws
        // ClassCastException when its view is tapped.
        val fragment = target as EnvoyToWifiFragment
        when (kind) {
            ActionClickListener.Actions.LAUNCH_SSID_PICKER -> {
                // Clicks on the SSID field are relayed to ssidContainer, whose own listener is the
                // LAUNCH_SITE_LIST one set by the fragment, so both views open the same sheet.
                fragment.requireView().findViewById<ConstraintLayout>(R.id.ssidContainer).performClick()
            }
            ActionClickListener.Actions.CONNECT_TO_SELECTED_SSID -> {
                // With nothing picked yet, the tap is ignored without any message.
                val selectedNetwork = fragment.selectedNetwork ?: return
                if (selectedNetwork.unsupported) {
                    fragment.context?.let { _context ->
                        AlertDialog.Builder(_context).setTitle(R.string.unsupported_network).setMessage(
                                R.string.unsupported_network_message
                        )
                                .setPositiveButton(R.string.ok, null).create().show()
                    }
                } else {
                    // The password is read from the field at click time and sent with the chosen
                    // site; an empty field is passed as an empty string.
                    val password = fragment.requireView().findViewById<AppCompatEditText>(R.id.etPassword).text.toString()
                    fragment.viewModel.setWirelessNetworks(selectedNetwork, password)
                }
            }
            ActionClickListener.Actions.REQUEST_WPS_MODE -> {
                // The network list is requested again before showing the selection layout, which
                // also clears the password field and redisplays the current selection.
                fragment.viewModel.getWirelessNetworks()
                fragment.setScreen(EnvoyToWifiFragment.Screen.SELECT_WIFI)
            }
            ActionClickListener.Actions.LAUNCH_SITE_LIST -> {
                // A missing response and an empty site list are both treated as nothing to pick,
                // and only a toast is shown.
                if (fragment.viewModel.wifiResponse.value?.sites.isNullOrEmpty()) {
                    val message = fragment.getString(R.string.no_networks_re_available)
                    fragment.context?.let { context ->
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    return
                }
                // The sheet preselects the current network and reports the choice to the
                // fragment's onBottomOptionsSelected; dialogType and the tag carry the same value
                // 4.
                fragment.activity?.supportFragmentManager?.apply {
                    BottomOptionsSheet<Option>(fragment.getString(R.string.select_network),
                            fragment.viewModel.wifiResponse.value?.sites,
                            false).apply {
                        currentItem = fragment.selectedNetwork
                        dialogType = 4
                        listener = fragment
                    }.show(this,
                            "${BottomOptionsSheet::class.java.simpleName} : Requester : 4")
                }
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
    /**
     * The values are the kind codes matched in onClick, and their order does not follow their
     * declaration order.
     */
    object Actions {
        val LAUNCH_SSID_PICKER = 0
        val CONNECT_TO_SELECTED_SSID = 2
        val REQUEST_WPS_MODE = 3
        val LAUNCH_SITE_LIST = 1
    }
}
