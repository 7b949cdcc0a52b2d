/*
 * Queries the Envoy API for the comms kit and pairing status of the current system, publishes the
 * pairing half to the repo on the main thread, and returns both, or null when the call fails or
 * the wrapper is unavailable.
 */
package com.dalvaza.installer.view.systems.systemstatus

import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.content.Context
import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus

/**
 * Retrieves the comms kit and pairing status, returning null when the system category is NONE.
 */
internal suspend fun commsKitAndPairingStatus(
    repo: SystemStatusRepo,
    context: Context,
): Pair<EnsembleDevicesProvisionStatus?, CommsKitStatus?>? {
    val data = repo.systemData.value
    // A null systemData compares unequal to NONE, so the fetch still runs without system data.
    if (data?.getSystemCategory(context) == SystemCategory.NONE) return null
    val result = EnvoyApiWrapper.getInstance(context, data, repo.currentEnvoySerialNumber.value)
        ?.getCommsKitAndParingStatus()?.getOrNull()
    // The pairing half is stored even when result is null, which clears any earlier pairing data.
    withContext(Dispatchers.Main) { repo.ensemblePairingData.value = result?.first }
    return result
}
