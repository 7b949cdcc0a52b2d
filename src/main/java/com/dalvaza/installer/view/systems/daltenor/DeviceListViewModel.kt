package com.dalvaza.installer.view.systems.daltenor

import android.app.Application
import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel

import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class DeviceListViewModel(application: Application) : SelroBexBaseViewModel<DeviceListRepo>(application, DeviceListRepo()) {
    var repo: DeviceListRepo = getRepository()
        private set
    /**
     * This is the repository's own LiveData. getDevices returns nothing, so results are observed
     * here.
     */
    val deviceList: MutableLiveData<List<Device>> = repo.deviceList
    val limitPowerPhaseError = repo.limitPowerPhaseError

    fun getDevices(deviceType: DeviceType, isForceRequest: Boolean = false) {
        repo.getDeviceList(getApplication(), deviceType, isForceRequest)
    }

    /**
     * currentEnvoyIndex -1 means no current envoy, and 0 means the main envoy. A null envoy list
     * counts as 0 envoys. E.g. 3 envoys gives true; 2 envoys with current index 1 depends on the
     * main envoy's Ensemble 2 check.
     */
    fun shouldShowMoveDevicesForACBattery(context: Context?, system: EnSystem, currentEnvoyIndex: Int): Boolean {
        run {
            if (currentEnvoyIndex == -1 && (system.envoys?.size ?: 0) > 1) {
                // No current envoy and more than one envoy present in the system.
                // So show it.
                return true
            } else if ((system.envoys?.size ?: 0) == 2 || (currentEnvoyIndex == -1 && (system.envoys?.size ?: 0) == 1)) {
                // System contains two envoys, or only one envoy and no current envoy.
                if (currentEnvoyIndex == 0) {
                    // Current envoy is main envoy. So always show it.
                    return true
                } else {
                    // Show it only when either main envoy does not have Ensemble 2
                    // or Ensemble 3 is disabled.
                    var isEnsemble2 = system.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == 0 }?.expEnchargeCount?:0 > 0
                    // A missing count for envoy 0 counts as 0, which means no Ensemble 2.
                    if (isEnsemble2 && !DeviceUtils.shouldEnableEnsemble3Emea(context, system.country)) {
                        // Main envoy has Ensemble 2 and Ensemble 3 is disabled.
                        return true
                    }
                    return !isEnsemble2
                }
            } else {
                // Show it only when the system contains more than two envoys.
                return (system.envoys?.size ?: 0) > 2
            }
        }
    }

    /**
     * E.g. index -1 with one envoy gives true. A device under an envoy in a one-envoy system gives
     * false.
     */
    fun shouldShowMoveDevicesForTorriLia(
        system: EnSystem,
        currentEnvoyIndex: Int
    ): Boolean {
        run {
            return (
                    // If there is at least one envoy in the system show it.
                    currentEnvoyIndex == -1 && !(system.envoys.isNullOrEmpty())
                    ) ||

                    // If current device is added to any of the envoy. And more than one envoy in the system.
                    ((system.envoys?.size ?: 0) > 1)
        }
    }

    fun fetchEnvoyData() {
        repo.fetchEnvoyData(getApplication())
    }

    fun getEnsemblePairingStatus() {
        // Only the pairing status fetch runs in viewModelScope, so it is cancelled when the
        // ViewModel is cleared. The other repo calls run directly on the caller.
        viewModelScope.launch {
            repo.fetchEnsemblePairingStatus(getApplication())
        }
    }
}
