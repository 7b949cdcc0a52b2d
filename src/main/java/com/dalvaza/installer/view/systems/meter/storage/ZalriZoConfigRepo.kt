package com.dalvaza.installer.view.systems.meter.storage

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingStatus
import com.dalvaza.installer.core.data.envoy.EnchargeDischargingObject
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import okhttp3.Headers
import timber.log.Timber

/**
 * Drives the storage CT wizard: step 0 charges the IQ Batteries, step 1 discharges them, and each
 * step passes when every phase of the storage meter reads with the sign the test expects. Step 2
 * enables the meter, 3 is success and 4 the failed screen.
 */
class ZalriZoConfigRepo : MeterConfigBaseRepo() {
    val currentStep = MutableLiveData<Int>()
    val currentMeterReading = MutableLiveData<MeterReadingsResponse>()
    val phaseError = MutableLiveData<String>()
    val phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()
    val showSkipWizard = MutableLiveData<Boolean>()

    /** The site tariff read when the wizard starts, sent back when charge from grid changes. */
    private var tariffRequest: TariffRequest? = null

    fun checkSelroBex(context: Context) {
        isPhoneEnvoyConnected().value = EnvoyHelper.checkAPMode(context, envoys.value) != null
    }

    fun getMeters(context: Context, isRefresh: Boolean = false, showLoader: Boolean = true, shouldGetReading: Boolean = true) {
        super.getMeters(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    currentMeter.value = MeterUtils.getZalriZo(metersResponse.value)
                    if (shouldGetReading) getReadings(context, isRefresh, showLoader)
                    // The CT reverse availability is asked once, on the first refresh.
                    if (isRefresh && isPolarityCTAvailable.value == null) getCTReverseAvailabilityStatus(context, "pL1")
                }
            }
        }, showLoader)
    }

    private fun getReadings(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getReadings(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if (success) {
                    val reading = meterReadingsResponse.value?.let { readings ->
                        currentMeter.value?.let { MeterUtils.getMeterReadings(readings, it) }
                    }
                    reading?.let { currentMeterReading.value = it }
                    validatePhasePower(context, isRefresh)
                }
            }
        }, isRefresh, showLoader)
    }

    /**
     * Charging (step 0) must read below zero on every phase and discharging (step 1) above zero;
     * the wrong sign points to a reversed CT. A passing check moves to the next step unless it
     * only refreshes the readings.
     */
    fun validatePhasePower(context: Context, isRefresh: Boolean) {
        val step = currentStep.value ?: 0
        if (step > 1) return
        val phaseCount = selectedPhase.value?.value ?: 1
        val reading = currentMeterReading.value
        phasePowers.value = MeterUtils.getPhasePower(phaseCount, reading)
        val channels = reading?.channels.orEmpty().take(phaseCount)
        val isWrongSign = channels.isEmpty() ||
            channels.any { if (step == 0) it.activePower >= 0 else it.activePower <= 0 }
        phaseError.value =
            if (isWrongSign) context.getString(R.string.storage_readings_are_negative_to_resolve_the_issue_either) else null
        Timber.i("#zalriZo: step $step validated, wrong sign: $isWrongSign, refresh: $isRefresh")
        if (!isWrongSign && !isRefresh) currentStep.value = step + 1
    }

    /**
     * Sends the enabled state of the storage meter; the wizard then ends on success when the
     * meter is enabled and configured, else on the failed screen.
     */
    fun updateMeter(context: Context, meter: MeterResponse) {
        super.updateMeter(context, meter, object : StatusListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    currentMeter.value = MeterUtils.getZalriZo(metersResponse.value)
                    currentStep.value = if (currentMeter.value?.isEnabledAndConfigured == true) 3 else 4
                }
            }
        })
    }

    /** Reads the site tariff from the gateway, to be sent back by [activateChargeFromGrid]. */
    fun getTariff(context: Context) {
        EnvoyTariffApiCallAdapterImpl.getInstance(context).getTariffFromEnvoy(context, systemData.value, object : ApiCallback<TariffRequest>() {
            override fun onSuccess(response: TariffRequest?, headers: Headers) {
                tariffRequest = response
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("#zalriZo: tariff fetch [Envoy] failed: $response")
            }
        })
    }

    fun activateChargeFromGrid(context: Context, chargeFromGrid: Boolean) {
        val request = tariffRequest ?: return
        request.tariff.chargeFromGrid = chargeFromGrid
        EnvoyTariffApiCallAdapterImpl.getInstance(context).sendTariffToEnvoy(context, systemData.value, request, object : ApiCallback<TariffRequest>() {
            override fun onSuccess(response: TariffRequest?, headers: Headers) {
                Timber.i("#zalriZo: charge from grid set to $chargeFromGrid")
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("#zalriZo: charge from grid [Envoy] failed: $response")
            }
        })
    }

    /**
     * CHARGING and DISCHARGING start the battery test of the step; DEFAULT returns the batteries
     * to their normal schedule and ends a forced discharge.
     */
    fun startChargingDischargingTest(context: Context, mode: Int) {
        val client = EnvoyApiClientHelper.getClient(context) ?: return
        when (mode) {
            EnchargeChargingDischargingStatus.DISCHARGING.state ->
                client.setIQBatteryDischargingStatus(EnchargeDischargingObject(true))
                    .enqueue(StartDischargingTestCallback(true, this, context))

            EnchargeChargingDischargingStatus.CHARGING.state ->
                client.setEnchargeChargingDischargingStatus(EnchargeChargingDischargingObject(mode))
                    .enqueue(StartChargingDefaultTestCallback(mode, this, context))

            else -> {
                client.setEnchargeChargingDischargingStatus(EnchargeChargingDischargingObject(mode))
                    .enqueue(StartChargingDefaultTestCallback(mode, this, context))
                client.setIQBatteryDischargingStatus(EnchargeDischargingObject(false))
                    .enqueue(StartDischargingTestCallback(false, this, context))
            }
        }
    }
}
