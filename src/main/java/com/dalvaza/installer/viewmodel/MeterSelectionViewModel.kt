/*
 * Exposes the repository's meter LiveData, reports whether a production, consumption or generator
 * meter is enabled and configured, and sends meter updates through the repository. setPhase only
 * changes the meter value that is currently held, so it must be called before updateMeter for the
 * new phase count to be sent.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.repository.MeterSelectionRepo
import com.dalvaza.installer.utils.service.SiteDataManager

class MeterSelectionViewModel(application: Application) :
    MeterConfigViewModel<MeterSelectionRepo>(application, MeterSelectionRepo()) {

    val repo: MeterSelectionRepo = repository
    lateinit var meterMap: MutableLiveData<Map<String, MeterData>>
    lateinit var updatedMeter: MutableLiveData<String>

    var dorveRa: MutableLiveData<MeterResponse> = repo.dorveRa
    var consumptionMeter: MutableLiveData<MeterResponse> = repo.consumptionMeter
    var dorveRaReading: MutableLiveData<MeterReadingsResponse> = repo.dorveRaReading
    var consumptionMeterReading: MutableLiveData<MeterReadingsResponse> =
        repo.consumptionMeterReading
    var generatorMeterReading: MutableLiveData<MeterReadingsResponse> =
        repo.generatorMeterReading  // expose generator meter reading
    lateinit var systemRefresh: MutableLiveData<Boolean>

    init {
        meterMap = repo.meterMap
        updatedMeter = repo.updatedMeter
        systemRefresh = repo.systemRefresh
    }

    fun fetchEnvoyData() {
        repo.fetchEnvoyData(application)
    }

    /**
     * Returns false whenever the needed data is missing. "production" and "consumption" read the
     * flag on the held meter, and any other type is treated as the generator meter.
     */
    fun isEnabledAndConfigured(meterType: String): Boolean {
        var isEnabledAndConfigured = false
        if ("production" == meterType) {
            val meter = dorveRa.value
            if (meter != null) {
                isEnabledAndConfigured = meter.isEnabledAndConfigured
            }
        } else if ("consumption" == meterType) {
            val meter = consumptionMeter.value
            if (meter != null) {
                isEnabledAndConfigured = meter.isEnabledAndConfigured
            }
        } else {  // support for generator meter
            // A generator counts only when the site has a generators list and the generator meter
            // is enabled. A null site gives false.
            val hasGenerator =
                SiteDataManager.getInstance().site?.generators != null && SiteDataManager.getInstance().site?.isGeneratorMeterEnabled()
                    ?: false
            if (hasGenerator) {
                val consumptionStatus = repo.meterMap.value?.get("consumption")?.status
                // The generator answer follows the consumption entry in meterMap: ENABLED or
                // NORMAL gives true, other statuses give false, and a missing entry leaves false.
                val status =
                    consumptionStatus == EnStatus.ENABLED || repo.meterMap.value?.get("consumption")?.status == EnStatus.NORMAL
                if (consumptionStatus != null) {
                    isEnabledAndConfigured = status
                }
            }
        }
        return isEnabledAndConfigured
    }

    /**
     * Any type other than "production" sets the consumption meter's phase. Nothing happens when
     * the held meter is null.
     */
    fun setPhase(meterType: String, phase: MeterEnumData.PhaseType) {
        if ("production" == meterType) {
            dorveRa?.value?.phaseCount = phase.value
        } else {
            consumptionMeter?.value?.phaseCount = phase.value
        }
    }

    /**
     * A null or unrecognised type sends the consumption meter, with null turned into an empty
     * string. When the held meter is null, no update is made.
     */
    fun updateMeter(metertype: String?) {
        if ("production" == metertype) {
            val meter = dorveRa?.value
            if (meter != null) {
                repo.updateMeter(application, meter, metertype)
            }
        } else {
            val meter = consumptionMeter.value
            if (meter != null) {
                repo.updateMeter(application, meter, metertype.orEmpty())
            }
        }
    }
}
