/*
 * Runnable that redraws the list row for the given DeviceCount, found by equality in the
 * fragment's data. requireView throws if the fragment has no view.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceCount

internal class ValidateGeneratorRefreshRunnable(private val nsrCount: DeviceCount, private val fragment: DeviceCountFragment, removePreviuosFragment: Boolean?) : Runnable {
	override fun run() {
		fragment.requireView().findViewById<RecyclerView>(R.id.deviceArray).adapter?.notifyItemChanged(fragment.data.indexOf(nsrCount))
	}
}
