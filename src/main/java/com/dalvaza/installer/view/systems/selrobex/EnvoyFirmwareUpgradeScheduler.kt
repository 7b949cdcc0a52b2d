/*
 * Stores an envoy firmware upgrade request for the fragment's system and then schedules the sync
 * job named sync_firmware_upgrade_request_job, in that order.
 */
package com.dalvaza.installer.view.systems.selrobex

import android.content.Context
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.synchronization.SyncFirmwareUpgradeRequest

/**
 * Adds an envoy firmware upgrade request and triggers its synchronization job.
 *
 */
internal suspend fun scheduleEnvoyFirmwareUpgrade(
    fragment: SelroBexFragment,
    context: Context,
    requestData: String
) {
    // systemId is passed through as null when fragment.system or its systemId is null.
    DalvazaHelper.addEnvoyFirmwareUpgradeRequest(context, requestData, fragment.system?.systemId)
    SyncFirmwareUpgradeRequest.schedule(context, "sync_firmware_upgrade_request_job")
}
