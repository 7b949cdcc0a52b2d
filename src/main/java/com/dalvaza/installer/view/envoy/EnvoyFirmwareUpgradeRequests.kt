package com.dalvaza.installer.view.envoy

import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.content.Context
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.evernote.android.job.JobRequest

/**
 * Stores the upgrade request, then schedules a sync job that runs 30 to 40 seconds later, only
 * while a network is connected. setUpdateCurrent replaces any pending job with the same tag, so
 * repeated calls never queue duplicate runs.
 */
suspend fun SelroBexFragment.scheduleEnvoyFirmwareUpgrade(
    fwPkgUrl: String,
    context: Context
) {
    //We will add the request to upgrade firmware for envoy. This will be picked up by sync job to
    // upgrade firmware on envoy when device is online.
    DalvazaHelper.addEnvoyFirmwareUpgradeRequest(
        context,
        fwPkgUrl,
        system?.systemId
    )
    //bind update request to sync job.
    JobRequest.Builder("sync_firmware_upgrade_request_job")
        .setExecutionWindow(
            30 * 1000,
            40 * 1000
        )
        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
        .setRequirementsEnforced(true)
        .setUpdateCurrent(true)
        .build().schedule()
}

/**
 * Same pattern as the Envoy upgrade but with its own job tag. If the fragment has no context, the
 * request is not stored, yet the job is still scheduled.
 */
suspend fun SelroBexFragment.scheduleMSeriesFirmwareUpdate(
    fwPkgUrl: String
) {
    // context is null once the fragment is detached, so the request is skipped in that case.
    context?.let {
        //We will add the request to update firmware for m-series. This will be picked up by sync job to
        // trigger firmware update of m-series when device is online.
        DalvazaHelper.addMSeriesFirmwareUpdateRequest(
            it,
            fwPkgUrl,
            system?.systemId
        )
    }

    //bind update request to sync job.
    JobRequest.Builder("sync_mseries_firmware_update_request_job")
        .setExecutionWindow(
            30 * 1000,
            40 * 1000
        )
        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
        .setRequirementsEnforced(true)
        .setUpdateCurrent(true)
        .build().schedule()

}
