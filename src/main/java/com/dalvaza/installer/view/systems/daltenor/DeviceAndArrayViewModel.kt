/*
 * Exposes the repository's LiveData to the UI and forwards each request to DeviceAndArrayRepo,
 * always passing the Application as context. The public LiveData fields hold the same objects the
 * repository writes to, so anything the repository publishes reaches this ViewModel's observers
 * with no copying. Moving devices between gateways has two steps: SystemUtils.swapDevices rebuilds
 * the device lists first, and the result is then sent through updateDeviceData with
 * viaChangeGateway set. fetchSystemConfig depends on the base class's systemData already holding a
 * system with a systemId.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.DeviceAndArrayRepo

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.DeviceAndArrayInfo
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import timber.log.Timber

open class DeviceAndArrayViewModel(application: Application) :
    SelroBexBaseViewModel<DeviceAndArrayRepo>(application, DeviceAndArrayRepo()) {
    /**
     * The base class's repository under a name that keeps its DeviceAndArrayRepo type, so the
     * repository methods below can be called directly.
     */
    val deviceAndArrayRepo = repository

    /**
     * Each LiveData field is assigned the repository's own instance, so values set in the
     * repository appear here without further wiring.
     */
    val deviceAndArrayStatusList: MutableLiveData<List<DeviceAndArrayInfo>> = deviceAndArrayRepo.deviceAndArrayStatusList
    val activationData: MutableLiveData<EnSystem> = deviceAndArrayRepo.activationData
    /**
     * The setter is private so only this class can replace the field, which would disconnect it
     * from the repository's instance.
     */
    var showIEEEPopUpForIG: MutableLiveData<String> = deviceAndArrayRepo.showIEEEPopUpForIG
        private set
    var showIEEEPopUpForIQ: MutableLiveData<String> = deviceAndArrayRepo.showIEEEPopUpForIQ
        private set
    val microsForValidation: MutableLiveData<DeviceInfo> = deviceAndArrayRepo.microsForValidation
    val deviceStatusList: MutableLiveData<List<DeviceInfo>> = deviceAndArrayRepo.deviceStatusList
    val pelSettings: MutableLiveData<PELSettings> = deviceAndArrayRepo.pelSettings

    fun fetchSystemConfig() {
        // Does nothing if systemData has no value or its systemId is null.
        systemData.value?.systemId?.let {
            deviceAndArrayRepo.fetchSystemConfig(getApplication(), it)
        }
    }

    fun getDeviceStatusList(
        systemData: EnSystem,
        fetchEnvoyInfo: Boolean = true,
        isForceRequest: Boolean = false,
        isMicroValidation: Boolean = false,
        updateRvForHems: Boolean = false,
        updateSelreRoData: Boolean = false
    ) {
        // Every flag is passed through unchanged, so the defaults above apply whenever a caller
        // leaves a flag out.
        deviceAndArrayRepo.getDeviceStatusList(
            getApplication(),
            systemData,
            fetchEnvoyInfo,
            isForceRequest,
            isMicroValidation,
            updateRvForHems,
            updateSelreRoData
        )
    }

    fun moveDevices(
        system: EnSystem?,
        envoyIndex: Int
    ) {
        Timber.i("Selected Envoy Index: $envoyIndex")
        // Judging by its use below, the returned triple holds the encharge list, the solrovo list
        // and the envoy serial numbers, in that order.
        val device = SystemUtils.swapDevices(
            getApplication(),
            system,
            envoyIndex
        )
        Timber.i("Counts object after swap : ${system?.multiEnvoyDeviceCount.toJson()}")
        // If system is null, the swap and the log still run, but no update is sent.
        system?.let {
            updateDeviceData(
                it,
                viaChangeGateway = true,
                enchargeList = device.first,
                solrovoList = device.second,
                envoySerialNumbers = device.third
            )
        }
    }

    fun updateDeviceData(
        activation: EnSystem,
        zalleRio: ZalleRio? = null,
        viaChangeGateway: Boolean = false,
        enchargeList: List<EnsembleDeviceRequest.Encharge>? = null,
        solrovoList: List<EnsembleDeviceRequest.Solrovo>? = null,
        envoySerialNumbers: List<String>? = null,
    ) {
        // Arguments the caller leaves out, such as zalleRio and the device lists, reach
        // updateSystem as null.
        deviceAndArrayRepo.updateSystem(
            getApplication(),
            activation,
            zalleRio,
            viaChangeGateway,
            enchargeList,
            solrovoList,
            envoySerialNumbers
        )
    }

    fun fetchEnvoyInfo() {
        deviceAndArrayRepo.fetchEnvoyData(getApplication(), null, false)
    }

    fun getEvChargersIncludingExpected(systemData: EnSystem?): List<SelreRo> {
        // If systemData or its expectedSelreRoCount is null, an expected count of 0 is passed.
        return SelreRoRepoImpl.getInstance(getApplication())
            .getEvChargersIncludingExpected(systemData?.expectedSelreRoCount ?: 0)
    }

    fun updateCurrentEnvoyIndex() {
        deviceAndArrayRepo.updateCurrentEnvoyIndex(getApplication())
    }
}
