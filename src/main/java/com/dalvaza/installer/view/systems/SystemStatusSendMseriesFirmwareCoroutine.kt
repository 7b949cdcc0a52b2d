/*
 * Stores an M-series firmware update request for the fragment's current system, then schedules a
 * background job that pushes pending requests once the device has a network connection.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import com.dalvaza.installer.model.remote.DalvazaHelper
import com.evernote.android.job.JobRequest

/**
 * Coroutine to send a request for pushing an M-series firmware update.
 */
internal class SystemStatusSendMseriesFirmwareCoroutine(
    private val message: String,
    private val fragment: SystemStatusFragment
) {
    suspend operator fun invoke() {
        // A detached fragment has a null context, so no request is stored in that case, yet the
        // job is still scheduled.
        fragment.context?.let {
            DalvazaHelper.addMSeriesFirmwareUpdateRequest(it, message, fragment.systemId)
        }
        // With setUpdateCurrent(true), a pending job with this tag is replaced instead of queued
        // twice; it runs 30 to 40 seconds after scheduling.
        JobRequest.Builder("sync_mseries_firmware_update_request_job").setExecutionWindow(30_000, 40_000)
            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
            .setRequirementsEnforced(true)
            .setUpdateCurrent(true)
            .build().schedule()
    }
}
