/*
 * Loads a meter and its latest readings for CT checks, and publishes the results through LiveData.
 * fetchEnvoyData refreshes the envoy data and, on success, calls getMeters with the stored
 * meterType. getMeters picks the production or consumption meter into currentMeter and then calls
 * getReadings. getReadings builds currentMeterReading from the readings response and that meter,
 * then updates phasePowers and meterError. Each step continues only on success, and setLoading
 * runs in every callback whether the step succeeded or not.
 */
package com.dalvaza.installer.view.systems.meter

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener

@StabilityInferred(parameters = 0)
class MeterCTRepo : MeterConfigBaseRepo() {

    /**
     * Holds whatever MeterUtils.isPhaseValueCloseToZeroORPolarityIssue returns for the current
     * reading.
     */
    val phasePowers = MutableLiveData<Pair<Boolean,List<Pair<String, Boolean>>>>()
    val currentMeterReading = MutableLiveData<MeterReadingsResponse?>()
    val meterError = MutableLiveData<MeterEnumData.MeterValidationErrors>()
    /**
     * Only getMeters changes this, so fetchEnvoyData reloads meters for the last requested type,
     * or PRODUCTION if none was requested yet.
     */
    var meterType: String = MeterUtils.PRODUCTION
        private set

    /**
     * Updates the phase values for the UI to display for the current reading.
     */
    private fun updatePhaseValue() {
        // Uses a phase count of 1 when no meter is loaded.
        phasePowers.value =
            MeterUtils.isPhaseValueCloseToZeroORPolarityIssue(
                currentMeter.value?.phaseCount ?: 1,
                currentMeterReading.value
                )
    }

    private fun validateReadings(meterType: String) {
        // The order of checks decides the result. The range check comes first, so a polarity issue
        // wins over close-to-zero, and close-to-zero is checked only for production. For example,
        // a consumption reading near zero gives ERROR_NONE. A null reading makes both checks
        // false, which also gives ERROR_NONE.
        meterError.value = when {
            currentMeterReading.value?.isPowerNotInRange(
                meterType == MeterUtils.CONSUMPTION,
                currentMeter.value?.phaseCount ?: 1
            ) ?: false -> {
            // Every type other than PRODUCTION is reported as a consumption polarity issue.
            if (meterType == MeterUtils.PRODUCTION)
                MeterEnumData.MeterValidationErrors.PRODUCTION_POLARITY_ISSUE
            else MeterEnumData.MeterValidationErrors.CONSUMPTION_POLARITY_ISSUE
            }
            meterType == MeterUtils.PRODUCTION && (currentMeterReading.value?.isCloseToZero()
                ?: false) -> {
                MeterEnumData.MeterValidationErrors.PRODUCTION_CLOSE_TO_ZERO_ISSUE
            }
            else -> {
                MeterEnumData.MeterValidationErrors.ERROR_NONE
            }
        }
    }

    override fun fetchEnvoyData(
        context: Context,
        statusListener: StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        // The caller's listener and flags are not passed on; this always sends its own listener
        // and true, true.
        super.fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    getMeters(context, meterType)
                }
            }
        }, true, true)
    }

    fun getMeters(context: Context, meterType: String) {
        // Stored before the request so that later fetchEnvoyData calls reuse this type.
        this.meterType = meterType
        super.getMeters(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                setLoading()
                if (isSuccess) {
                    // Any type other than PRODUCTION selects the consumption meter.
                    currentMeter.value = if (meterType == MeterUtils.PRODUCTION)
                        MeterUtils.getDorveRa(
                            metersResponse.value
                        )
                    else MeterUtils.getConsumptionMeter(
                        metersResponse.value
                    )
                    // Readings are requested only after currentMeter is set, because building the
                    // reading below needs that meter.
                    getReadings(context, meterType)
                }
            }
        }, true)
    }

    fun getReadings(
        context: Context,
        meterType: String,
        isRefresh: Boolean = false,
        isLoading: Boolean = true
    ) {
        super.getReadings(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                setLoading()
                if (isSuccess) {
                    // This is null when either the readings response or currentMeter is null. The
                    // two steps after it still run and treat the null as a missing reading.
                    currentMeterReading.value = meterReadingsResponse.value?.let { readings ->
                        currentMeter.value?.let { meter ->
                            MeterUtils.getMeterReadings(
                                readings,
                                meter
                            )
                        }
                    }
                    updatePhaseValue()
                    // Validates against the meterType argument, not the stored field.
                    validateReadings(meterType)
                }
            }
        }, isRefresh, isLoading)
    }
}
