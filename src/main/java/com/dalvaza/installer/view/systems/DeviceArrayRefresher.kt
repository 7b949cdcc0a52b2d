package com.dalvaza.installer.view.systems

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R

class DeviceArrayRefresher(private var arb: ActivityCreatedCallback) : Runnable {
    override fun run() {
        val rvDeviceArray = arb.fragment.view?.findViewById<RecyclerView>(R.id.rvDeviceArray)
        // The view is null once the fragment's view is destroyed; then nothing is refreshed.
        // With the notes row the list is a ConcatAdapter, whose parts are each told of the change.
        if (rvDeviceArray != null && rvDeviceArray.adapter != null)
            (rvDeviceArray.adapter as? ConcatAdapter)?.adapters?.forEach { it.notifyDataSetChanged() }
                ?: rvDeviceArray.adapter!!.notifyDataSetChanged()
    }
}
