/*
 * Click handler that asks the device count fragment to show its force-close alert with a fixed
 * screen label.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.view.View

internal class ForceCloseClickListener(private val fragment: DeviceCountFragment, deviceCountScreenName: String, fragmentName: String) : View.OnClickListener {
	override fun onClick(v: View) {
		fragment.showForceCloseAlert("Close device count screen")
	}
}
