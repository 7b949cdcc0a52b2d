/*
 * Runnable that redraws one row of the device count list. For kind 0 or 1 it looks up the
 * fragment's acb entry in its data and notifies the list adapter.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R

internal class AdapterRefreshRunnable(private val kind: Int, private val fragment: DeviceCountFragment) : Runnable {
	override fun run() {
		when (kind) {
			0, 1 -> {
				// indexOf compares with equals and returns the first match, or -1 when acb is not
				// in data.
				fragment.requireView().findViewById<RecyclerView>(R.id.deviceArray).adapter?.notifyItemChanged(fragment.data.indexOf(fragment.acb))
			}
			else -> throw NullPointerException()
		}
	}
}
