/*
 * Runs a generator meter setup wizard. It loads meters and readings through the base repository,
 * picks the consumption meter and its reading, and asks the Envoy for grid relay and generator
 * status to check each step. Results go out through MutableLiveData fields that the UI observes.
 * getMeters must run before getReadings, because readings are matched by the eid of the meter that
 * getMeters selects, and getMeters calls getReadings itself on success. The suspend validators
 * wrap callback-based API calls with suspendCoroutine and return GeneratorMeterStepProgress
 * results tagged with currentStep.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import okhttp3.Headers
import timber.log.Timber

class GeneratorMeterConfigRepo : MeterConfigBaseRepo() {

    /**
     * Wizard step index. ValidateMeterReadingCoroutine handles 0, 1, 2 and 3, and every step
     * result carries this value.
     */
    val currentStep = MutableLiveData<Int>()
    val phaseError = MutableLiveData<String>()
    val meterReadingError = MutableLiveData<Boolean>()
    val phaseDesc = MutableLiveData<String>()
    /**
     * Set from MeterUtils.getPhasePower for the matched reading each time readings load
     * successfully.
     */
    val phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()
    /**
     * The reading whose eid matches currentMeter, or null when no meter is selected or no reading
     * matches.
     */
    val currentMeterReading = MutableLiveData<MeterReadingsResponse?>()
    val updateUiWithPowerDetails = MutableLiveData<MeterReadingsResponse?>()
    val showSkipWizard = MutableLiveData<Boolean>()
    /**
     * Gets "success" or "failed" from UpdateGeneratorStateCallback after a toggle request.
     */
    val generatorStatusRequest = MutableLiveData<String>()
    /**
     * Posted on the main thread by ValidateMeterReadingCoroutine, and null for a step index it
     * does not handle.
     */
    val generatorStepValidation = MutableLiveData<GeneratorMeterStepProgress?>()

    fun getMeters(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getMeters(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // This runs before the success check, so it also runs when the fetch fails.
                if (showLoader) setLoading()

                if (isSuccess) {
                    // Selects the first net or total consumption meter. The run block always
                    // yields true, so it only adds a side effect: the chosen meter has its state
                    // cleared if it is not configured. Because && short-circuits, meters of other
                    // types are never cleared and the search stops at the first match.
                    currentMeter.value = metersResponse.value?.firstOrNull { meterResponse ->
                        ((meterResponse.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION
                                || meterResponse.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION)
                                && run { if (!meterResponse.isConfigured()) meterResponse.clearState(); true })
                    }

                    // Repeats the same search and copies that meter's phaseCount, falling back to
                    // 0.
                    currentMeter.value?.phaseCount =
                        metersResponse.value?.firstOrNull { meterResponse ->
                            ((meterResponse.meterMeasurementType == MeterMeasurementType.NET_CONSUMPTION
                                    || meterResponse.meterMeasurementType == MeterMeasurementType.TOTAL_CONSUMPTION)
                                    && run { if (!meterResponse.isConfigured()) meterResponse.clearState(); true })
                        }?.phaseCount ?: 0

                    // Readings are fetched only after a meter is chosen, because getReadings
                    // matches readings by that meter's eid.
                    getReadings(context!!, isRefresh, showLoader)
                }
            }
        }, showLoader)
    }

    fun getReadings(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getReadings(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (showLoader) setLoading()
                if (isSuccess) {
                    // Matching is by eid, not position. With readings for B and A and currentMeter
                    // A, the reading for A is chosen.
                    currentMeterReading?.value = meterReadingsResponse.value?.let { percentageResponseList ->
                        currentMeter.value?.let { meter ->
                            percentageResponseList.firstOrNull { percentageResponse ->
                                percentageResponse.eid == meter.eid
                            }
                        }
                    }

                    // Both LiveData values come from the same matched reading, which may be null.
                    phasePowers.value = MeterUtils.getPhasePower(1, currentMeterReading.value)
                    updateUiWithPowerDetails.value = currentMeterReading.value
                }
            }
        }, showLoader)
    }

    /**
     * Suspends until the relay request finishes and returns its body. It returns null when
     * checkAPMode gives no auth token, when no client or call is produced, or when the request
     * errors.
     */
    suspend fun gridRelayResponse(context: Context): GridRelayResponse? {
        return suspendCoroutine { continuation ->
            val authToken = EnvoyHelper.checkAPMode(context, envoys.value)
            if (authToken != null) {
                // Developer override address if enabled, otherwise the default Envoy address
                val envoyIp = DevPreferencesManager.getInstance(context)
                    ?.takeIf { it.overrideIp }?.envoyIp ?: "172.30.1.1"
                // enqueue returns Unit, so the elvis branch runs only when getClient or
                // getGridRelayStatus yields null.
                EnvoyApiClientHelper.getClient(context, envoyIp, authToken)?.getGridRelayStatus()?.enqueue(
                    object : ApiCallback<GridRelayResponse>() {
                        override fun onError(statusCode: Int, error: Any?, headers: Headers?) {
                            Timber.i("Grid Relay status fetch [Envoy] error - %s", error.toString())
                            continuation.resume(null)
                        }

                        override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                            Timber.i("Grid Relay status fetched [Envoy] success - %s", response.toString())
                            SiteDataManager.getInstance()!!
                            continuation.resume(response)
                        }
                    }) ?: continuation.resume(null)
            } else {
                continuation.resume(null)
            }
        }
    }

    /**
     * Step 0 passes only when the absolute active power is below 10 and the relay resolves to
     * OPEN. A missing reading counts as 0 and passes the power check.
     */
    suspend fun validateStep0(context: Context): GeneratorMeterStepProgress {
        val relayResponse = gridRelayResponse(context)
        val isActivePowerLow = abs(currentMeterReading.value?.activePower ?: 0f) < 10
        // The relay state is compared by lowercased enum name. A null relay response still goes
        // through getRelayStatus, with null states.
        val relayState = DeviceUtils.getRelayStatus(relayResponse?.gridRelayAdminState, relayResponse?.gridRelayOperationState).lowercase()
        val isSupported = relayState == DeviceUtils.RelayState.OPEN.name.lowercase()
        return if (isActivePowerLow.not() || isSupported.not()) {
            // Both problems can be reported at once, with the power message first.
            val data = mutableListOf<String>().also { errors ->
                if (isActivePowerLow.not()) {
                    // Elvis binds tighter than >, so this reads (activePower ?: 0) > 0. For
                    // example, -25 fails the power check (abs 25 ≥ 10) and, since it is not
                    // positive, picks step_1_1_b, while +25 picks step_1_1.
                    val resId = if (currentMeterReading.value?.activePower ?: 0f > 0f) {
                        R.string.generator_meter_config_step_1_1
                    } else {
                        R.string.generator_meter_config_step_1_1_b
                    }
                    errors.add(context.getString(resId))
                }
                if (isSupported.not()) {
                    errors.add(context.getString(R.string.generator_meter_config_step_1_2))
                }
            }
            GeneratorMeterStepProgress.Failure(currentStep.value, data)
        } else {
            GeneratorMeterStepProgress.Success(currentStep.value)
        }
    }

    /**
     * Used for step index 1. The generator must report itself on, and then the relay must resolve
     * to OPEN.
     */
    suspend fun validateStep2(context: Context): GeneratorMeterStepProgress {
        val generatorStatus: Boolean? = suspendCoroutine {
            val authToken = EnvoyHelper.checkAPMode(context, envoys.value)
            if (authToken != null) {
                // Developer override address if enabled, otherwise the default Envoy address
                val envoyIp = DevPreferencesManager.getInstance(context)
                    ?.takeIf { prefs -> prefs.overrideIp }?.envoyIp ?: "172.30.1.1"
                // As in gridRelayResponse, the elvis branch resumes with null only when no client
                // or call is produced.
                EnvoyApiClientHelper.getClient(context, envoyIp, authToken)?.getGeneratorStatus()?.enqueue(
                    object : ApiCallback<GeneratorsStatus>() {
                        override fun onError(
                            statusCode: Int,
                            error: Any?,
                            headers: Headers?
                        ) {
                            Timber.i("Failed to get the generator status $error $statusCode")
                            it.resume(null)
                        }

                        override fun onSuccess(response: GeneratorsStatus?, headers: Headers) {
                            // A null response body also yields null, which fails the step.
                            val isGeneratorTurnedOn = response?.isGeneratorTurnedOn()
                            it.resume(isGeneratorTurnedOn)
                        }
                    }) ?: it.resume(null)
            } else {
                it.resume(null)
            }
        }
        // Any status other than true fails here, before the relay is queried. That includes null
        // from an error or a missing token.
        if (generatorStatus != true) {
            return GeneratorMeterStepProgress.Failure(
                currentStep.value,
                listOf(
                    context.getString(R.string.generator_meter_config_step_3_1),
                    context.getString(R.string.generator_meter_config_step_3_2)
                )
            )
        }
        val relayResponse = gridRelayResponse(context)
        val relayState = DeviceUtils.getRelayStatus(relayResponse?.gridRelayAdminState, relayResponse?.gridRelayOperationState).lowercase()
        // generatorStatus is already known to be true here, so only the relay state decides the
        // result.
        val isSupported = relayState == DeviceUtils.RelayState.OPEN.name.lowercase() && generatorStatus == true
        return if (isSupported.not()) {
            GeneratorMeterStepProgress.Failure(
                currentStep.value,
                listOf(
                    context.getString(R.string.generator_meter_config_step_3_1)
                )
            )
        } else {
            GeneratorMeterStepProgress.Success(currentStep.value)
        }
    }


    /** Turns the generator on or off ("on"/"off"); generatorStatusRequest reports the outcome. */
    fun updateGeneratorState(context: Context, state: String) {
        setLoading(context.getString(R.string.loading))
        // Uses the getClient overload without an address or token, unlike the validators.
        EnvoyApiClientHelper.getClient(context)
            ?.setGeneratorStatusForToggleSwitch(GeneratorsStatusForToggleSwitch(state))
            ?.enqueue(UpdateGeneratorStateCallback(this, context, state))
    }
}
