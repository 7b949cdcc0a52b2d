/*
 * Logs and records analytics for deleting an unsynced Envoy, then asks the fragment's view model
 * to delete it by serial number.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.os.Bundle

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.analytics.AnalyticsUtil

import timber.log.Timber

suspend fun EnvoyDetailsFragment.deleteUnsyncedEnvoy(
    enSystem: EnSystem?,
    analyticsBundle: Bundle
) {
    // The passed enSystem is only logged here, while the delete below takes its id from the
    // fragment's own system.
    Timber.i(
        "${
            SystemHelpers.appendListToString(
                "ProvisionedEnvoys: ", enSystem?.provisionedEnvoys
            )
        }"
    )
    Timber.i("Delete Envoy selected")
    AnalyticsUtil.getInstance().logEvent(
        context, "Deleting unsynced Envoy selected", analyticsBundle
    )

    // If viewModel is null, the delete is skipped, but the logs and the analytics event above have
    // already gone out.
    viewModel?.deleteDevices(system.systemId, arrayListOf<String?>(envoy.serialNumber))
}
