/*
 * Positive-button handler for the firmware update error dialog. It resubmits the device data
 * through the view model and does nothing when no system is set.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import com.dalvaza.installer.view.custom.ErrorDialogFragment

internal class MSeriesFirmwareUpdateErrorClickListener(private val fragment: DeviceCountFragment) : ErrorDialogFragment.PositiveClickListener {
	override fun onPositiveButtonClicked() {
		fragment.system?.let {
			fragment.countsViewModel.updateDeviceData(it)
		}
	}
}
