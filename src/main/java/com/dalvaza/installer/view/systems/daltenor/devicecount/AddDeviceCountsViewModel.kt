/*
 * Backs the device-count screen by handing adds, saves, profile and database fetches, and the PCS
 * toast check to AddDeviceCountRepo. It exposes the repository's own LiveData instances, so
 * results the repository posts reach this view model's observers. Some rules are computed here:
 * whether a gateway still has devices, when the swap-gateway option shows, and how counts are
 * restored before a swap. A gateway swap runs SystemUtils.swapDevices first. Its results are then
 * saved through updateSystem, flagged as a swap. The EnSystem passed in is edited in place, not
 * copied.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceCountEnvoy
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.base.BaseViewModel
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.HashMap

class AddDeviceCountsViewModel(application: Application) :
    BaseViewModel<AddDeviceCountRepo>(application, AddDeviceCountRepo()) {
    /**
     * repository comes from BaseViewModel and is the AddDeviceCountRepo built in the constructor
     * call above.
     */
    val addDeviceRepo = repository
    val responseData: MutableLiveData<Boolean?> = addDeviceRepo.responseData
    val activationData: MutableLiveData<EnSystem> = addDeviceRepo.activationData
    val isSiteDetailsFetched: MutableLiveData<Boolean> = addDeviceRepo.isSiteDetailsFetched
    val pcsToastLiveData: MutableLiveData<Boolean> = addDeviceRepo.pcsToastLiveData

    fun addDevices(
        activationId: Long,
        serialNumbers: HashMap<String, SerialNumber>,
        type: DeviceType,
        createdOffline: Boolean,
        dataset: List<SerialNumber>,
        envoys: EnSystem,
        zalleRio: ZalleRio?,
    ) {
        // The trailing 0 and false are fixed for every add made through this view model.
        addDeviceRepo.addDevices(
            application, activationId, serialNumbers, type, createdOffline, dataset,
            envoys, zalleRio, 0, false
        )
    }

    /**
     * Queues the M-series firmware update of the envoy for the current site and sends the queued
     * requests at once when the phone is online; otherwise the sync sends them later.
     */
    suspend fun updateMSeriesFirmware(envoySerialNumber: String) {
        val context = getApplication<Application>()
        // The system id is passed as is, so it is null when no site is loaded in SiteDataManager.
        DalvazaHelper.addMSeriesFirmwareUpdateRequest(context, envoySerialNumber, SiteDataManager.getInstance().site?.systemId)
        if (NetworkUtility.isDeviceOnLine(context)) DalvazaHelper.processMSeriesFirmwareUpdateRequest(context)
    }

    /**
     * Replaces each envoy's count entry with the backup entry that has the same envoyId, or with a
     * fresh DeviceCountEnvoy holding only that envoyId. The list keeps its size and order. For
     * example, current ids [1, 2] with a backup for id 1 only become [backup of 1,
     * DeviceCountEnvoy(2)]. A null system leaves nothing changed.
     */
    fun populateSystemObjectForSwap(system: EnSystem?, originalMultiEnvoyDeviceCount: List<DeviceCountEnvoy>?) {
        // The entries are replaced in a copy, and the system sees the result only at the
        // assignment below. A null count list is written back as null.
        val multiCountList = system?.multiEnvoyDeviceCount?.toMutableList()

        val backUpList = originalMultiEnvoyDeviceCount?.toArrayList()

        if (multiCountList != null) {
            for ((index, envoy) in multiCountList.withIndex()) {
                val originalCounts = backUpList?.find { it.envoyId == envoy.envoyId }
                if (originalCounts != null) {
                    multiCountList[index] = originalCounts
                } else {
                    multiCountList[index] = DeviceCountEnvoy(multiCountList[index].envoyId)
                }
            }
        }
        system?.multiEnvoyDeviceCount = multiCountList
    }

    /**
     * The first value tells whether an envoy has this ref id. The second tells whether other
     * devices block removal. For an Ensemble gateway, site-wide devices also count, but only when
     * envoyIndex is 0. For example, envoyIndex 1 with only encharges on the site gives false even
     * for an Ensemble gateway.
     */
    fun hasEnvoyOrScannedDevices(
        system: EnSystem?,
        envoyIndex: Int,
        isEnsembleGateway: Boolean
    ): Pair<Boolean, Boolean> {
        val envoysList = system?.envoys?.filter { it.envoyRefId == envoyIndex }
        val invertersList = system?.inverters?.filter { it.envoyRefId == envoyIndex }
        val nsrsList = system?.nsrs?.filter { it.envoyRefId == envoyIndex }
        val batteriesList = system?.batteries?.filter { it.envoyRefId == envoyIndex }

        val hasEnvoys = (envoysList?.size ?: 0) > 0

        val proceedWithRemoveEnlighten = batteriesList?.size ?: 0 > 0 || invertersList?.size ?: 0 > 0 ||
                nsrsList?.size ?: 0 > 0

        // Site-wide ensemble devices are only counted for the gateway with ref id 0
        val proceedWithRemoveEnsemble = proceedWithRemoveEnlighten ||
                (if (envoyIndex == 0) (system?.solroVo
                    ?.size ?: 0) > 0 else false) ||
                (if (envoyIndex == 0)
                    (system?.encharges?.size ?: 0) > 0 else false) ||
                (if (envoyIndex == 0)
                    (system?.nonDalvazaPvs?.count { it.deletedOfflineFrom ?: 0L <= 0L } ?: 0) > 0
                else
                    false) ||
                (if (envoyIndex == 0)
                    system?.generators?.manufacturer != null else
                    false) ||
                (if (envoyIndex == 0)
                    (LoadControlUtils.filterDeletedLoadControlKits(system)?.size ?: 0) > 0 else false) ||
                (if (envoyIndex == 0)
                    (system?.extenders?.size ?: 0) > 0 else false)
        return Pair(
            hasEnvoys,
            if (isEnsembleGateway) proceedWithRemoveEnsemble else proceedWithRemoveEnlighten
        )
    }

    /**
     * Shows the option when at least two count entries have an envoyId other than -1 and an envoy
     * with ref id 0 exists. For example, ids [-1, 0, 1] give two entries. The visibility event is
     * logged on every call that returns true.
     */
    fun shouldShowSwapGateway(context: Context?, system: EnSystem?): Boolean {
        val iqGatewaysList = system?.multiEnvoyDeviceCount?.filter { it.envoyId != -1 }
        val hasDefaultEnvoy = system?.envoys?.find { it.envoyRefId == 0 }
        val showForIqGateway = iqGatewaysList?.size ?: 0 >= 2 && hasDefaultEnvoy != null
        if (showForIqGateway) {
            // The event manager instance is nullable, and logging is skipped when it is null.
            DalvazaEventManager.getInstance(application)?.logEvent(
                "swap_iq_gateway_visible",
                DalvazaEventParam(swap_iq_gateway_visible = context?.getString(R.string.visible))
            )
        }
        return showForIqGateway
    }

    fun swapDevices(system: EnSystem?, envoyIndex: Int) {
        Timber.i("Selected Envoy Index: $envoyIndex")
        // Triple of updated Encharge list, Solrovo list and envoy serial numbers, passed on to the
        // repository save flagged as a swap.
        val updatedListLists = SystemUtils.swapDevices(application, system, envoyIndex)
        // Logs the per-envoy counts as they stand after the swap call.
        Timber.i("Counts object after swap : ${system?.multiEnvoyDeviceCount.toJson()}")
        // When system is null, the swap utility still runs but nothing is saved.
        system?.let {
            updateDeviceData(
                it,
                enchargeList = updatedListLists.first,
                solrovoList = updatedListLists.second,
                envoySerialNumbers = updatedListLists.third,
                forSwapGateway = true
            )
        }
    }

    /**
     * With the defaults this is a plain save. The swap path passes its device lists and
     * forSwapGateway = true.
     */
    fun updateDeviceData(
        activation: EnSystem,
        zalleRio: ZalleRio? = null,
        enchargeList: MutableList<EnsembleDeviceRequest.Encharge>? = null,
        solrovoList: MutableList<EnsembleDeviceRequest.Solrovo>? = null,
        envoySerialNumbers: List<String>? = null,
        forSwapGateway: Boolean = false
    ) {
        addDeviceRepo.updateSystem(
            application, activation, zalleRio, enchargeList, solrovoList,
            envoySerialNumbers, forSwapGateway
        )
    }

    fun fetchProfile() {
        addDeviceRepo.fetchProfile(application)
    }

    /**
     * The launch runs in viewModelScope and is cancelled when the view model is cleared. The
     * returned Job lets callers wait on it or cancel it.
     */
    fun fetchSystemFromDatabase(systemId: Long): Job = viewModelScope.launch {
        addDeviceRepo.fetchSystemFromDatabase(application, systemId, null)
    }

    /**
     * A null system asks for zero expected chargers.
     */
    fun getEvChargersIncludingExpected(system: EnSystem?): List<SelreRo> =
        SelreRoRepoImpl.getInstance(application)
            .getEvChargersIncludingExpected(system?.expectedSelreRoCount ?: 0)

    /**
     * The job runs in viewModelScope, like the database fetch, and returns its Job.
     */
    fun shouldShowPcsToast(systemId: Long?): Job = viewModelScope.launch {
        addDeviceRepo.shouldShowPcsToast(application, systemId)
    }
}
