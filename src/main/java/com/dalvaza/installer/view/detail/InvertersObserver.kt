/*
 * Copies each emitted PCU device list into the Encharge fragment's list, shows the no-data text
 * when that list ends up empty, and redraws the inverter RecyclerView.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeDetailFragment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PcuDevice

class InvertersObserver(private val fragment: EnchargeDetailFragment) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        val list = message as ArrayList<PcuDevice>
        // The list is cleared and refilled in place, keeping the same list object.
        fragment.encPcuDeviceList?.clear()
        fragment.encPcuDeviceList.addAll(list)
        val dataNotAvailableText = fragment.requireView().findViewById<TextView>(R.id.tvDataNotAvailable)
        // For example, 0 devices shows the text and 3 devices hide it.
        dataNotAvailableText?.visibility =
            if (fragment.encPcuDeviceList.isNullOrEmpty()
            ) View.VISIBLE else View.GONE
        val inverterRecyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.rvInverters)
        inverterRecyclerView.adapter?.notifyDataSetChanged()
    }
}
