package com.dalvaza.installer.view.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.envoy.State

class ZigbeeStatusObserver<T>(private val fragment: SolrovoDetailFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        (t as State?).let { state ->
            val zigBeeLayout = fragment.requireView().findViewById<View>(R.id.layoutZigbeeDongle)
            val serialNumber = state?.zbSerialNumber

            // The icon, status and serial views are shown only when a serial number is present;
            // they are never hidden again here.
            if (serialNumber != null) {
                fragment.requireView().findViewById<ImageView>(R.id.ivStatusIcon).visibility = View.VISIBLE
                zigBeeLayout.findViewById<TextView>(R.id.tvStatus).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvSerialNumber)?.let { view ->
                    view.text = state.zbSerialNumber ?: fragment.getString(R.string.na)
                }
                fragment.requireView().findViewById<ImageView>(R.id.subStatusIcon).visibility = View.VISIBLE
            }
            // The status text and icon are always set; a null state or unknown connection shows as
            // disconnected in orange.
            zigBeeLayout.findViewById<TextView>(R.id.tvStatus)?.text = fragment.getString(
                if (state?.zbIsDeviceConnected == true) R.string.connected else R.string.disconnected
            )

            fragment.requireView().findViewById<ImageView>(R.id.ivStatusIcon).setImageResource(
                if (state?.zbIsDeviceConnected == true) R.drawable.shape_round_green else R.drawable.shape_round_orange
            )
        }
    }
}
