/*
 * Fetches the Ensemble pairing status from the Envoy, publishes it to the shared site data and the
 * repo on the main thread, then announces each ready device that the repo has not yet recorded as
 * provisioned. The function is an extension on CoroutineScope, so the per-device event emits run
 * as child coroutines of the caller's scope.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context

import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

class EnsemblePairingStatusFetcher(private val context: Context, private val repo: EnvoyProvisionRepo) {

    suspend fun CoroutineScope.fetchPairingStatus(): EnsembleDevicesProvisionStatus? {
        val apiClient = EnvoyApiWrapper.getInstance(
            context, repo.systemData.value,
            repo.currentEnvoySerialNumber.value
        )
        // This is null when no client can be built or the call fails, and that null is still
        // published below, replacing any earlier status.
        val pairingStatus = apiClient?.getProvisionStatus()?.getOrNull()
        withContext(Dispatchers.Main){
            Timber.i("pairingStatus response: ${pairingStatus.toJson()}")
            SiteDataManager.getInstance().pairingStatus = pairingStatus
            repo.ensemblePairingStatus.value = pairingStatus
        }
        // Null entries and entries with a null or empty serial are dropped, so the set lookup
        // below always gets a real serial.
        val serialNums = pairingStatus?.serialNums?.filterNotNull()?.filter {
            !it.serialNum.isNullOrEmpty()
        }
        // Ready devices that have not been reported as provisioned yet
        val newReadyProvisions = serialNums?.filter {
            it.state == EnsemblePairingState.READY
        }?.filter {
            // The provisioned set is only read here, so a ready device is reported again on every
            // call while its serial is absent from the set.
            !repo.provisionedEnsembleDevicesSet.contains(it.serialNum)
        }
        newReadyProvisions?.forEach {
            // Each emit is launched rather than awaited, so this function can return before the
            // events are delivered.
            launch { repo.provisioningUiEvents.emit(ProvisioningUIEvents.EnsembleDeviceProvisioned(it)) }
        }
        return pairingStatus
    }
}
