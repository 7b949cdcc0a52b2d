/*
 * Gives the ensemble screens the observable state held by EnsembleRepo and passes ensemble-device
 * actions on to that repo. setCurrentEnsembleSerialNumber stores the chosen serial, type and
 * device on the single repo instance that every property here reads from. Deletion goes one of two
 * ways. The network path sends a delete call through the Envoy client and finishes in
 * EnsembleDeviceDeleteCallback. The local path runs EnsembleDeviceLocalDelete on an IO coroutine.
 * Both paths set the repo's loading message before any work starts.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application
import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.repository.EnsembleDeviceDeleteCallback
import com.dalvaza.installer.repository.EnsembleDeviceLocalDelete
import com.dalvaza.installer.repository.EnsembleRepo
import com.dalvaza.installer.utils.Utility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EnsembleViewModel constructor(application: Application) :
    SelroBexBaseViewModel<EnsembleRepo>(
        application,
        EnsembleRepo()
    ) {

    val repo = repository
    /**
     * Each property points at the repo's own object, so observers see the repo's updates;
     * reassigning one of these vars does not change the repo.
     */
    var ensembleDevice = repo.ensembleDevice
    var currentDevice = repo.currentDevice
    var zalleRio = repo.zalleRio
    var zigbeeState = repo.zigbeeState
    val deviceDeleted = repo.deviceDeleted
    var pairingStatus = repo.pairingStatus
    var zigbeeClientDevice = repo.zigbeeClientDevice
    var envoyEncPcuDevices = repo.envoyEncPcuDevices
    var isDeviceUpdated = repo.isDeviceUpdated
    var updateDerDetailsToEnvoy = repo.updateDerDetailsToEnvoy
    var solrovoDerDetails = repo.solrovoDerDetails
    var updateSolrovoDerDetails = repo.updateSolrovoDerDetails
    /**
     * Used by getRelayString only when ensembleDevice has no relay value.
     */
    var ensembleEnlighten: EnsembleDevice? = null

    fun setCurrentEnsembleSerialNumber(
        serialNumber: String?,
        type: EnsembleInventory.DeviceType,
        ensemble: EnsembleDevice? = null
    ) {
        repo.currentEnsembleSerialNumber = serialNumber
        repo.currentEnsembleType = type
        repo.ensemble = ensemble
        // Publishing the device makes the selection observable; passing no device clears it to
        // null.
        repo.currentDevice.value = ensemble
    }

    fun deleteEnsembleDeviceFromEnvoy(device: EnsembleDevice?, currentSystem: EnSystem?) {
        val application = getApplication<Application>()
        // Returns silently on any missing input, before a loading message is shown.
        if (device == null || currentSystem == null || application == null) return
        repo.setLoading(application.getString(R.string.loading))
        // Safe calls skip the enqueue when there is no client or no call; otherwise the callback
        // gets the repo, device and system it needs to finish the delete.
        EnvoyApiClientHelper.getClient(application)?.apply {
            deleteEnsembleDevice(device.serialNumber)?.apply {
                enqueue(
                    EnsembleDeviceDeleteCallback(repo, application, device, currentSystem)
                )
            }
        }
    }

    fun deleteEnsembleDeviceFromLocal(ensembleDevice: EnsembleDevice?, currentSystem: EnSystem?) {
        val application = getApplication<Application>()
        if (ensembleDevice == null || currentSystem == null || application == null) return
        repo.setLoading(application.getString(R.string.loading))
        // Runs the local delete on the IO dispatcher, off the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            EnsembleDeviceLocalDelete(repo, application, ensembleDevice, currentSystem).run()
        }
    }

    fun fetchEnvoyData(isForceRequest: Boolean){
        // Stores the flag on the repo, then fetches with a null listener and false.
        repo.isForceRequest = isForceRequest
        repo.fetchEnvoyData(getApplication<Application>(), null, false)
    }

    /**
     * Prefers the live device's enpwrRelayStateBm and otherwise uses ensembleEnlighten's
     * solrovoRelayStat; for example, a null bitmask with a stored solrovoRelayStat uses the
     * latter. If both are null, or getRelayStatus gives null, the result is the "na" string, or
     * null when context is null.
     */
    fun getRelayString(context: Context?, type: Utility.RelayType): String? =
        (ensembleDevice?.value?.enpwrRelayStateBm ?: ensembleEnlighten?.solrovoRelayStat)?.let {
            type.getRelayStatus(context, it.toInt())
        } ?: context?.getString(R.string.na)
}
