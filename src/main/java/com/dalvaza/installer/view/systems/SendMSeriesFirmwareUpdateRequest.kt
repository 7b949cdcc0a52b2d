/*
 * Suspending extension that stores an M-series firmware update request for the current system. It
 * then schedules a sync job that runs 30 to 40 seconds later, once a network connection is
 * present.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment

import com.dalvaza.installer.model.remote.DalvazaHelper
import com.evernote.android.job.JobRequest

internal suspend fun DeviceCountFragment.sendMSeriesFirmwareUpdateRequest(firmwareVersion: String) {
	context?.let {
		DalvazaHelper.addMSeriesFirmwareUpdateRequest(it, firmwareVersion, system?.systemId)
	}
	JobRequest.Builder("sync_mseries_firmware_update_request_job")
			.setExecutionWindow(30_000L, 40_000L)
			.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
			.setRequirementsEnforced(true)
			.setUpdateCurrent(true)
			.build()
			.schedule()
}
