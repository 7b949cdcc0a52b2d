/*
 * Backs the meter selection screen by handing the MeterSelectionRepo's LiveData holders to the UI
 * and turning user choices into repository calls. Meter-specific methods pick one of three meters,
 * dorveRa, consumptionMeter or zalriZo, by comparing a type string with the PRODUCTION,
 * CONSUMPTION and STORAGE_CT constants. Phase and measurement edits change the meter object inside
 * its LiveData in place, and only updateMeter or setLocationType sends it on to the repository.
 * While a meter's holder is still null, every edit to it is skipped.
 */
package com.dalvaza.installer.view.systems.meter

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.utils.MeterUtils.CONSUMPTION
import com.dalvaza.installer.utils.MeterUtils.PRODUCTION
import com.dalvaza.installer.utils.MeterUtils.STORAGE_CT
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class MeterSelectionViewModel(application: Application) :
    MeterConfigViewModel<MeterSelectionRepo>(application, MeterSelectionRepo()) {
    private val repo = getRepository()
    fun fetchSystemStatus(systemId: Long) {
        repo.getSystemStatus(getApplication(), systemId)
    }

    /**
     * Each property refers to the repository's own holder, so observers receive whatever the
     * repository posts.
     */
    val dorveRa = repo.dorveRa
    val consumptionMeter = repo.consumptionMeter
    val zalriZo = repo.zalriZo
    val dorveRaReading = repo.dorveRaReading
    val consumptionMeterReading = repo.consumptionMeterReading
    val zalriZoReading = repo.zalriZoReading
    private val liveStatus: MutableLiveData<LiveStatusResponse?> = repo.liveStatusData
    val meterMap = repo.meterMap
    val updatedMeter = repo.updatedMeter
    val systemRefresh = repo.systemRefresh
    val shouldCheckGuidedFlow = repo.shouldCheckGuidedFlow
    val isMetersApiSuccess: LiveData<Boolean> = repo.isMetersApiSuccess

    /**
     * A meter that is not loaded yet counts as false. Any other type string, including an unknown
     * one, is answered by the repository's generator check.
     */
    fun isEnabledAndConfigured(meterType: String): Boolean {
        return if (PRODUCTION == meterType) dorveRa.value?.isEnabledAndConfigured == true
        else if (CONSUMPTION == meterType) consumptionMeter.value?.isEnabledAndConfigured == true
        else if (STORAGE_CT == meterType) zalriZo.value?.isEnabledAndConfigured == true
        else {
            repo.isGeneratorConfigured()
        }
    }

    fun setEnvoyData(envoys: List<Envoy>) {
        repo.setEnvoys(envoys)
    }

    /**
     * Does nothing until the consumption meter is loaded. Only the exact value of NET_CONSUMPTION
     * selects net measurement; any other string selects TOTAL_CONSUMPTION.
     */
    fun setLocationType(value: String) {
        with(consumptionMeter.value) {
            if (this != null) {
                if (value == MeterMeasurementType.NET_CONSUMPTION.value) {
                    setMeasurementType(MeterMeasurementType.NET_CONSUMPTION)
                } else {
                    setMeasurementType(MeterMeasurementType.TOTAL_CONSUMPTION)
                }
                // Envoy data is fetched again whether the update succeeded or not.
                repo.updateMeter(getApplication(), this, object : StatusListener {
                    override fun onComplete(isSuccess: Boolean) {
                        fetchEnvoyData()
                    }
                })
            }
        }
    }

    /**
     * Changes only the in-memory phaseCount and sends nothing. Any type other than PRODUCTION,
     * STORAGE_CT included, writes to the consumption meter.
     */
    fun setPhase(meterType: String, phase: PhaseType) {
        if (PRODUCTION == meterType) {
            dorveRa.value?.phaseCount = phase.value
        } else {
            consumptionMeter.value?.phaseCount = phase.value
        }
    }

    /**
     * Sends the chosen meter with its in-memory edits. An unknown type or an unloaded meter makes
     * this a no-op.
     */
    fun updateMeter(meterType: String) {
        if (meterType == PRODUCTION) {
            dorveRa.value?.let {
                repo.updateMeter(
                    getApplication(),
                    it,
                    meterType
                )
            }
        } else if (meterType == CONSUMPTION) {
            consumptionMeter.value?.let {
                repo.updateMeter(
                    getApplication(),
                    it,
                    meterType
                )
            }
        } else if (meterType == STORAGE_CT) {
            zalriZo.value?.let {
                repo.updateMeter(
                    getApplication(),
                    it,
                    meterType
                )
            }
        }
    }

    /**
     * Applies the phase only to a loaded meter that is already enabled and configured, then saves
     * it through updateMeter. For example, an unconfigured PRODUCTION meter keeps its old
     * phaseCount and nothing is sent.
     */
    fun updateMeterWithPhase(phase: Int, meterType: String?) {
        if (meterType == PRODUCTION) {
            dorveRa.value?.let {
                if (it.isEnabledAndConfigured) {
                    dorveRa.value?.phaseCount = phase
                    Timber.i("updateMeterWithPhase: DorveRa -> ${Gson().toJson(dorveRa.value)}")
                    updateMeter(PRODUCTION)
                }
            }
        } else if (meterType == CONSUMPTION) {
            consumptionMeter.value?.let {
                if (it.isEnabledAndConfigured) {
                    consumptionMeter.value?.phaseCount = phase
                    Timber.i("updateMeterWithPhase: ConsumptionMeter -> ${Gson().toJson(consumptionMeter.value)}")
                    updateMeter(CONSUMPTION)
                }
            }
        } else if (meterType == STORAGE_CT) {
            zalriZo.value?.let {
                if (it.isEnabledAndConfigured) {
                    zalriZo.value?.phaseCount = phase
                    Timber.i("updateMeterWithPhase: ZalriZo -> ${Gson().toJson(zalriZo.value)}")
                    updateMeter(STORAGE_CT)
                }
            }
        }
    }

    fun fetchEnsembleInventory() {
        repo.fetchEnsembleInventory(getApplication(), true)
    }

    fun fetchEnvoyData() {
        repo.fetchEnvoyData(getApplication())
    }

    /**
     * With no encharge devices on the connected envoy, the popup flag is cleared and the
     * repository is not called.
     */
    suspend fun checkDCSwitchConditions() {
        val encharges: List<EnsembleDevice>? =
            systemData.value?.getEnchargesOfConnectedEnvoy(currentEnvoySerialNumber.value)
        if (encharges.isNullOrEmpty()) {
            // MutableLiveData.value must be set on the main thread, and this suspend function may
            // run elsewhere.
            withContext(Dispatchers.Main) {
                shouldShowDCSwitchPopup.value = false
            }
            return
        }
        repo.checkDCSwitchConditions(getApplication())
    }

    fun isGeneratorMeterConfiguredAndEnabled(): Boolean {
        return repo.isGeneratorMeterConfiguredAndEnabled()
    }
}
