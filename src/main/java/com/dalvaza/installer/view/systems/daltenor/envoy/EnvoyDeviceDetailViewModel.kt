package com.dalvaza.installer.view.systems.daltenor.envoy

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

/** Extends [SelroBexBaseViewModel] for device details screen */
class  EnvoyDeviceDetailViewModel (application: Application) : SelroBexBaseViewModel<EnvoyDeviceDetailRepo>(application,
    EnvoyDeviceDetailRepo()
) {

    /** Reference to the Envoy Device Detail repository */
    private val repo: EnvoyDeviceDetailRepo = getRepository()

    /** Exposes API call response via a LiveData */
    val apiResult: MutableLiveData<String> = repo.apiResult
    /**
     * Shares the repository's LiveData instances, so values posted by the repository reach
     * observers here.
     */
    val envoyZalleRio : MutableLiveData<AgfProfilesResponse> = repo.envoyZalleRio

    /**
     * The private setter keeps observers bound to the repository's instance.
     */
    var updatedSystem: MutableLiveData<EnSystem> = repo.updatedSystem
        private set

    /** Exposes whether the phase selection was sent to the Envoy via a LiveData */
    var phaseSentToEnvoy: MutableLiveData<Boolean> = repo.phaseSentToEnvoy
        private set

    /** Deletes the given devices through the repository */
    fun deleteDevices(systemId: Long, deviceType: String, devices: ArrayList<String>) {
        repo.deleteDevices(getApplication(), systemId, deviceType, devices)
    }

    /** Deletes a device in AP mode through the repository */
    fun deleteDevicesApMode(systemId: Long, deviceType: String, device: DeviceType,
                            partNumber: String, serialNumber: String) {
        repo.deleteDevicesApMode(getApplication(),systemId, deviceType, device, partNumber,
            serialNumber)
    }

    /** Restores a device through the repository */
    fun restoreDevice(systemId: Long, deviceType: String, inverter: Inverter) {
        repo.restoreDevice(getApplication(), systemId, deviceType, inverter)
    }

    /** Sets the current device type in the repository */
    fun setDeviceType(type: com.dalvaza.installer.model.data.DeviceType) {
        repo.setCurrentDeviceType(type)
    }

    /**
     * Sends the battery's phase selection through the repository; phaseSentToEnvoy exposes the
     * outcome.
     */
    fun updateACBPhaseSelection(battery: Battery) {
        repo.updateACBPhaseSelection(getApplication(), battery)
    }

    /** Fetches the Envoy info through the repository */
    fun fetchEnvoyInfo(isForceRequest: Boolean = false) {
        // Defaults to a non-forced request; pass true to force a fetch.
        repo.fetchEnvoyInfo(getApplication(), isForceRequest)
    }

}
