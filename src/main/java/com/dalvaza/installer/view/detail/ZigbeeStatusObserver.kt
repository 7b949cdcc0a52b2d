/*
 * Two observers render Zigbee dongle state on the Encharge and Solrovo detail screens. When the
 * state has a serial number, they reveal the status icon, status text, serial number and
 * sub-status icon. Then, for any emission, they set connected or disconnected text and a green or
 * orange status icon. A null state or missing serial therefore only updates the text and icon
 * colour, without revealing hidden views.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.State

class ZigbeeStatusObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        var state = message as State?
        val zbStatusView = fragment.requireView().findViewById<View>(R.id.layoutZigbeeDongle)
        // Only a non-null serial number reveals the views; this code never hides them again.
        if (state?.zbSerialNumber != null) {
            val statusIcon = zbStatusView.findViewById<ImageView>(R.id.ivStatusIcon)
            statusIcon.visibility = View.VISIBLE
            val statusText = zbStatusView.findViewById<TextView>(R.id.tvStatus)
            statusText.visibility = View.VISIBLE
            val sn = zbStatusView.findViewById<TextView>(R.id.tvSerialNumber)
            sn?.let {
                sn.text = state.zbSerialNumber ?: fragment.getString(R.string.na)
            }
            val subStatusIcon = fragment.requireView().findViewById<ImageView>(R.id.subStatusIcon)
            subStatusIcon.visibility=View.VISIBLE
        }
        val statustext = zbStatusView.findViewById<TextView>(R.id.tvStatus)
        statustext?.let {
            // == true maps a null state or null flag to disconnected.
            statustext.text = if (state?.zbIsDeviceConnected == true) {
                fragment.getString(R.string.connected)
            } else {
                fragment.getString(R.string.disconnected)
            }
        }

        // The icon colour follows the same test: green when connected, orange otherwise, including
        // for a null state.
        zbStatusView.findViewById<ImageView>(R.id.ivStatusIcon).setImageResource(
            if(state?.zbIsDeviceConnected == true){
                R.drawable.shape_round_green
            } else {
                R.drawable.shape_round_orange
            }
        )
    }
}

class SolrovoZigbeeStatusObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        (t as State?).let { state ->
            val zigBeeLayout = fragment.requireView().findViewById<View>(R.id.layoutZigbeeDongle)
            val serialNumber = state?.zbSerialNumber

            if (serialNumber != null) {
                // Unlike the Encharge observer, this looks up the status icon, serial text and
                // sub-status icon in the whole fragment view. The first matching id found there is
                // used, not necessarily the one inside the Zigbee layout.
                fragment.requireView().findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                zigBeeLayout.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvSerialNumber)?.let { view ->
                    view.text = state.zbSerialNumber ?: fragment.getString(R.string.na)
                }
                fragment.requireView().findViewById<ImageView>(R.id.subStatusIcon).visibility = View.VISIBLE
            }
            zigBeeLayout.findViewById<TextView>(R.id.tvStatus)?.text = fragment.getString(
                if (state?.zbIsDeviceConnected == true) R.string.connected else R.string.disconnected
            )

            // Same colour rule, again applied to the first ivStatusIcon in the fragment view.
            fragment.requireView().findViewById<ImageView>(R.id.ivStatusIcon).setImageResource(
                if (state?.zbIsDeviceConnected == true) R.drawable.shape_round_green else R.drawable.shape_round_orange
            )
        }
    }
}
