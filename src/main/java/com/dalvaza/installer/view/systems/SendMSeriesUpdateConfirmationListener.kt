/*
 * Dialog button handler that closes the dialog and submits the device data through the view model,
 * but only when a system is set.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import android.content.DialogInterface

internal class SendMSeriesUpdateConfirmationListener(private val fragment: DeviceCountFragment) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) {
		dialog.dismiss()
		fragment.system?.let {
			fragment.countsViewModel.updateDeviceData(it)
		}
	}
}
