/*
 * Runs a step-by-step generator meter setup against a local device reached through EnvoyHelper,
 * and publishes every result through LiveData fields. Meter data flows from getMeters to
 * getReadings: the consumption meter is chosen first, then its reading is stored in
 * currentMeterReading. validateMeterReading uses currentStep to choose a step check, runs that
 * check on an IO coroutine and sets generatorStepValidation on the main thread. Several checks
 * wrap the callback-style generator status and grid relay requests in suspendCancellableCoroutine
 * so they can run one after another. getGeneratorStatus and getGridStatus do nothing until
 * checkSelroBex has set isPhoneEnvoyConnected to true. getGridRelayState only reads
 * gridRelayToggleStatusData, so getGridStatus or updateOnGrid must keep that field filled.
 */
package com.dalvaza.installer.view.systems.meter.generator

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GenState
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.MeterStep
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Builds on MeterConfigBaseRepo, which supplies envoys, meter and reading responses, the loading
 * and error setters and the connectivity flag used here.
 */
class GeneratorMeterConfigRepo : MeterConfigBaseRepo() {

    /**
     * Zero-based index of the setup step. validateMeterReading handles 0 to 5, and updateStep
     * treats a null value as 0.
     */
    val currentStep = MutableLiveData<Int>()
    private val meterReadingError = MutableLiveData<Boolean>()
    private val phaseDesc = MutableLiveData<String?>()
    /**
     * Holds MeterUtils.getPhasePower(1, reading) for the current reading, and is refreshed after
     * each successful readings fetch.
     */
    val phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()
    /**
     * The consumption meter's reading. Its activePower is what steps 0 and 3 compare against 10.
     */
    val currentMeterReading = MutableLiveData<MeterReadingsResponse?>()
    val updateUiWithPowerDetails = MutableLiveData<MeterReadingsResponse?>()
    /**
     * Cleared to null when a request starts, then set to "success" or "failed" when the request
     * ends.
     */
    val generatorStatusRequest = MutableLiveData<String?>()
    /**
     * Null while a validation is running or after a step change, otherwise the outcome for the
     * step that was checked.
     */
    val generatorStepValidation = MutableLiveData<GeneratorMeterStepProgress?>()
    /**
     * Filled by getGridStatus and updateOnGrid, and polled by getGridRelayState.
     */
    val gridRelayToggleStatusData = MutableLiveData<GridRelayResponse?>()
    val generatorStatusForToggleSwitch = MutableLiveData<String?>()
    /**
     * Null means the state could not be read, either because the request failed or because there
     * was no URL to send it to.
     */
    val generatorState = MutableLiveData<Boolean?>()
    /**
     * Tagged with MeterStep.SIX. A null response body becomes false here, while generatorState
     * becomes null.
     */
    val generatorStateObj = MutableLiveData<GenState?>()
    val gridRelayState = MutableLiveData<DeviceUtils.RelayState>()

    /**
     * Only written by saveStepInitialReadings in this class.
     */
    private var stepInitialReading : Float? = null

    /**
     * Callback version of the generator on/off query. getGeneratorStatus calls it after a
     * successful mode fetch.
     */
    private fun getGeneratorOnOffStatus(context: Context) {
        // When checkAPMode returns no URL, no request is sent and both generator fields are
        // cleared.
        val url = EnvoyHelper.checkAPMode(context, envoys.value)
        if (url != null) {
            EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), url).getGeneratorStatus()
                .enqueue(object : ApiCallback<GeneratorsStatus>() {
                    override fun onSuccess(response: GeneratorsStatus?, headers: Headers) {
                        Timber.i("#generatorMeter: Generator status $response")
                        generatorState.value = response?.isGeneratorTurnedOn()
                        generatorStateObj.value = GenState(response?.isGeneratorTurnedOn()?:false, MeterStep.SIX)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("#generatorMeter: Failed to get the generator status $response $code")
                        generatorState.value = null
                        generatorStateObj.value = null

                    }
                })
        } else {
            generatorState.value = null
            generatorStateObj.value = null
        }
    }

    /**
     * Suspends until the generator query finishes, then returns isGeneratorTurnedOn(), or null
     * when the call fails or there is no URL. Each isActive check skips resuming a continuation
     * that was already cancelled.
     */
    private suspend fun getGeneratorOnStatus(context: Context): Boolean? {
        return suspendCancellableCoroutine { cont ->
            val url = EnvoyHelper.checkAPMode(context, envoys.value)
            if (url != null) {
                EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), url).getGeneratorStatus()
                    .enqueue(object : ApiCallback<GeneratorsStatus>() {
                        override fun onSuccess(response: GeneratorsStatus?, headers: Headers) {
                            Timber.i("#generatorMeter: Generator status $response")
                            if (cont.isActive)
                                cont.resume(response?.isGeneratorTurnedOn())

                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("#generatorMeter: Failed to get the generator status $response $code")
                            if (cont.isActive)
                                cont.resume(null)
                        }
                    })
            } else {
                if (cont.isActive)
                    cont.resume(null)
            }
        }
    }

    /**
     * Suspending grid relay query. On success it also caches the response in
     * SiteDataManager.gridRelay. It returns null on error or when there is no URL.
     */
    private suspend fun gridRelayResponse(context: Context): GridRelayResponse? {
        return suspendCancellableCoroutine { cont ->
            val url = EnvoyHelper.checkAPMode(context, envoys.value)
            if (url != null) {
                EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), url).getGridRelayStatus()
                    .enqueue(object :
                        ApiCallback<GridRelayResponse?>() {
                        public override fun onSuccess(
                            response: GridRelayResponse?,
                            headers: Headers
                        ) {
                            Timber.i("#generatorMeter: Grid Relay status fetched [Envoy] success - ${response.toJson()}")
                            SiteDataManager.getInstance().gridRelay = response
                            if (cont.isActive)
                                cont.resume(response)
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i(
                                "#generatorMeter: Grid Relay status fetch [Envoy] error - ${
                                    response.toJson()
                                }"
                            )
                            if (cont.isActive)
                                cont.resume(null)
                        }
                    })
            } else {
                if (cont.isActive)
                    cont.resume(null)
            }
        }
    }

    /**
     * Check for step 0. It passes when the consumption reading's absolute active power is below 10
     * and the relay status is OPEN. Both network calls run one after another.
     */
    private suspend fun validateStep0(context: Context): GeneratorMeterStepProgress{
        val gridRelayResponse = gridRelayResponse(context)
        val genResponse = getGeneratorOnStatus(context)
        val isConsumptionPowerValid =
            abs(currentMeterReading.value?.activePower ?: 0f) < 10
        // Relay status is compared with OPEN without regard to case. A null relay response is
        // passed to getRelayStatus as two null states.
        val isGridDisConnected =
            DeviceUtils.getRelayStatus(
                gridRelayResponse?.gridRelayAdminState,
                gridRelayResponse?.gridRelayOperationState
            )
                .toLowCase() == DeviceUtils.RelayState.OPEN.name.toLowCase()

        return if (isConsumptionPowerValid && isGridDisConnected) {
            // Clears the base class's PCU and DC-switch flags whenever step 0 passes.
            isPCUsCommunicating?.postValue(null)
            isDCSwitchOffForEncharges?.postValue(null)
            GeneratorMeterStepProgress.Success(currentStep.value)
        } else {
            val errors = arrayListOf<String>()
            if (!isConsumptionPowerValid) {
                // The message depends on the sign of the power: 12 picks step_1_1, and -12 or a
                // missing reading picks step_1_1_b.
                errors.add(
                    context.getString(
                        if ((currentMeterReading.value?.activePower
                                ?: 0f) > 0f
                        ) R.string.generator_meter_config_step_1_1 else R.string.generator_meter_config_step_1_1_b
                    )
                )
            }
            if (!isGridDisConnected) {
                errors.add(context.getString(R.string.generator_meter_config_step_1_2))
            }
            // The generator-on message is only added in the failure branch, after the power and
            // relay messages.
            if (genResponse == true) {
                errors.add(context.getString(R.string.generator_meter_config_step_1_gen_on))
            }
            Timber.i("#generatorMeter: validateStep0 : isConsumptionPowerValid $isConsumptionPowerValid, isGeneratorON: $genResponse, isGridDisConnected: $isGridDisConnected")
            // A high power reading is accepted when the generator reports on and the grid is open.
            // For example, power 500, generator true and relay OPEN gives Success, and the
            // collected messages are dropped.
            if (!isConsumptionPowerValid && genResponse == true && isGridDisConnected) {
                isPCUsCommunicating?.postValue(null)
                isDCSwitchOffForEncharges?.postValue(null)
                GeneratorMeterStepProgress.Success(currentStep.value)
            } else {
                GeneratorMeterStepProgress.Failure(
                    currentStep.value,
                    errors
                )
            }
        }

    }

    /**
     * Check for step index 1. It first requires the generator to report on, then requires the grid
     * relay to be open.
     */
    private suspend fun validateStep2(context: Context) : GeneratorMeterStepProgress {
        // Same generator query as getGeneratorOnStatus, written inline and without the success
        // log.
        val genResponse = suspendCancellableCoroutine<Boolean?> { cont ->
            val url = EnvoyHelper.checkAPMode(context, envoys.value)
            if (url != null) {
                EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), url).getGeneratorStatus()
                    .enqueue(object : ApiCallback<GeneratorsStatus>() {
                        override fun onSuccess(response: GeneratorsStatus?, headers: Headers) {
                            if (cont.isActive)
                                cont.resume(response?.isGeneratorTurnedOn())
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("#generatorMeter: Failed to get the generator status $response $code")
                            if (cont.isActive)
                                cont.resume(null)
                        }
                    })
            } else {
                if (cont.isActive)
                    cont.resume(null)
            }
        }

        // A false or null answer (a failed call or no URL) fails the step with all three step-3
        // messages, and the relay is never queried.
        if (genResponse != true ){
            return GeneratorMeterStepProgress.Failure(
                currentStep.value,listOf(
                    context.getString(R.string.generator_meter_config_step_3_1),
                    context.getString(R.string.generator_meter_config_step_3_2),
                    context.getString(R.string.generator_meter_config_step_3_3)
                )
            )
        }

        // The relay is only fetched once the generator has been confirmed on, so this call also
        // refreshes SiteDataManager.gridRelay.
        val gridRelayResponse = gridRelayResponse(context)
        val isGridDisConnected =
            DeviceUtils.getRelayStatus(
                gridRelayResponse?.gridRelayAdminState,
                gridRelayResponse?.gridRelayOperationState
            )
                .toLowCase() == DeviceUtils.RelayState.OPEN.name.toLowCase()

        // At this point the generator is known to be on, so the outcome depends on the relay being
        // open. A failure carries only the step_3_1 message.
        return if (isGridDisConnected && genResponse==true) {
            GeneratorMeterStepProgress.Success(currentStep.value)
        } else {
            val errors = arrayListOf<String>()
            if (!isGridDisConnected) {
                errors.add(context.getString(R.string.generator_meter_config_step_3_1))
            }
            GeneratorMeterStepProgress.Failure(
                currentStep.value,
                errors
            )
        }
    }

    /**
     * Sends a generator mode command using the client from getClient(context). A null context or
     * null client sends nothing. Success shows a toast, and errors go to setError as a toast.
     */
    fun changeGeneratorStatus(context: Context?, status: String) {
        context?.let {
            Timber.i("#generatorMeter: changeGeneratorStatus: gen_cmd = $status")
            EnvoyApiClientHelper.getClient(context)?.setGeneratorStatusForToggleSwitch(GeneratorsStatusForToggleSwitch(status))
                ?.enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setError(
                            context.getString(R.string.there_was_an_error_while_changing_the_generator_mode),
                            Exception("$response"), ErrorShow.TOAST, ErrorType.ENVOY
                        )
                    }

                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("#generatorMeter: Generator Status mode updated")
                        Utility.showToastAnywhere(context,context.getString(R.string.generator_smart_profile_reset_successfully))
                    }

                })
        }
    }

    /**
     * Sets the connectivity flag to whether checkAPMode produced a URL. getGeneratorStatus and
     * getGridStatus depend on this flag.
     */
    fun checkSelroBex(context: Context) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value) != null
    }

    /**
     * Fetches the toggle-switch mode, then chains getGeneratorOnOffStatus, so a successful call
     * always triggers a second request.
     */
    fun getGeneratorStatus(context: Context?, isRefresh: Boolean) {
        context ?: return
        // Skipped unless connectivity was confirmed through checkSelroBex. A null value
        // counts as not connected.
        if (isPhoneEnvoyConnected.value != true) return
        EnvoyApiClientHelper.getClient(context)?.getGeneratorStatusForToggleSwitch()
            ?.enqueue(object : ApiCallback<GeneratorsStatusForToggleSwitch>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setError(
                        context.getString(R.string.there_was_an_error_while_fetching_the_generator_mode),
                        Exception("$response"), ErrorShow.TOAST, ErrorType.ENVOY
                    )
                }

                override fun onSuccess(
                    response: GeneratorsStatusForToggleSwitch?,
                    headers: Headers
                ) {
                    Timber.i("#generatorMeter: fetched Generator Status from to envoy ${response?.genCmd}")
                    // A refresh leaves the published toggle mode unchanged, so an observer bound
                    // to the switch is not reset. The on/off status is still refreshed.
                    if (!isRefresh) {
                        generatorStatusForToggleSwitch.value = response?.genCmd
                    }
                    getGeneratorOnOffStatus(context)
                }

            })
    }

    /**
     * Reads the grid relay state only when connected. It publishes the state to
     * gridRelayToggleStatusData and caches it in SiteDataManager.
     */
    fun getGridStatus(context: Context?, meterStep: MeterStep) {
        if (isPhoneEnvoyConnected.value != true) return
        context?.let {
            EnvoyApiClientHelper.getClient(context)
                ?.getGridRelayStatus()
                ?.enqueue(object : ApiCallback<GridRelayResponse?>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("#generatorMeter: Grid Relay status fetch [Envoy] error - $response")
                        // Clears the loader before the on-screen error is shown.
                        setLoading()
                        setError(
                            context.getString(R.string.error_grid_relay_status_fetch),
                            Exception(
                                "$response"
                            ), ErrorShow.ONSCREEN, ErrorType.ENVOY
                        )
                    }

                    override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                        Timber.i("#generatorMeter: Toggle Grid Relay [Envoy] success - $response")
                        // The change check runs before the new response is cached and published,
                        // and the grid status event is only logged when this check reports a
                        // change.
                        val localChanges = didGridRelayResponseChanged(response)
                        if (localChanges) {
                            logGridStatusEvent(
                                context,
                                response,
                                "gen_meter_grid_status"
                            )
                        }
                        SiteDataManager.getInstance().gridRelay = response
                        gridRelayToggleStatusData.value = response

                    }
                })
        }
    }

    /**
     * Loads meters through the base class. On success it picks the consumption meter, copies its
     * phaseCount (0 when absent) and then chains getReadings with the same flags.
     */
    fun getMeters(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getMeters(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // The loader is cleared in both the success and the failure case, but only when
                // this call asked for it.
                if (showLoader) {
                    setLoading()
                }
                if (isSuccess) {
                    currentMeter.value =
                        MeterUtils.getConsumptionMeter(metersResponse.value)
                    currentMeter.value?.apply {
                        phaseCount =
                            MeterUtils.getConsumptionMeter(metersResponse.value)?.phaseCount
                                ?: 0
                    }
                    getReadings(context, isRefresh, showLoader)
                }
            }
        }, showLoader)
    }

    /**
     * Loads readings through the base class, then derives the consumption reading, the phase
     * powers and the UI update from that one reading.
     */
    fun getReadings(context: Context, isRefresh: Boolean, showLoader: Boolean) {
        super.getReadings(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (showLoader) {
                    setLoading()
                }
                if(isSuccess) {
                    // Stays null unless both the readings response and currentMeter exist.
                    // getMeters therefore needs to have chosen a meter before this runs.
                    currentMeterReading.value =
                        meterReadingsResponse.value?.let { readings ->
                            currentMeter.value?.let { meter ->
                                MeterUtils.getMeterReadings(readings, meter)
                            }
                        }
                    phasePowers.value =
                        MeterUtils.getPhasePower(1, currentMeterReading.value)
                    updateUiWithPowerDetails.value = currentMeterReading.value
                }
            }
        }, isRefresh, showLoader)
    }

    /**
     * Sends the mode command through the URL-based client and reports the outcome only through
     * generatorStatusRequest. When there is no URL it reports "failed" right away.
     */
    fun updateGeneratorState(context: Context, status: String) {
        // Clears the previous outcome before the new request begins.
        generatorStatusRequest.value = null
        setLoading(context.getString(R.string.please_wait))
        val url = EnvoyHelper.checkAPMode(context, envoys.value)
        if (url != null) {
            EnvoyApiClientHelper.getClient(context, EnvoyHelper.getEnvoyIp(context), url)
                .setGeneratorStatusForToggleSwitch(GeneratorsStatusForToggleSwitch(status))
                .enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        setLoading()
                        generatorStatusRequest.value = "success"
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setLoading()
                        Timber.i("#generatorMeter: Failed to update the generator status $response $code")
                        generatorStatusRequest.value = "failed"
                    }
                })

        } else {
            setLoading()
            generatorStatusRequest.value = "failed"
        }
    }

    /**
     * Sets mains_admin_state to relayStatus. Unlike getGridStatus, it does not check the
     * connectivity flag. The optional listener receives (false, null) on error and (true,
     * response) on success.
     */
    fun updateOnGrid(
        context: Context,
        relayStatus: String,
        callCompleteListener: CallCompleteListener<GridRelayResponse>? = null
    ) {
        EnvoyApiClientHelper.getClient(context)
            ?.toggleGridRelay(hashMapOf("mains_admin_state" to relayStatus))
            ?.enqueue(object : ApiCallback<GridRelayResponse?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("#generatorMeter: Toggle Grid Relay [Envoy] error - $response")
                    setError(
                        context.getString(R.string.error_grid_relay_toggle),
                        Exception("$response"), ErrorShow.DIALOG, ErrorType.ENVOY
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                    Timber.i("#generatorMeter: Toggle Grid Relay [Envoy] success - $response")
                    gridRelayToggleStatusData.value = response
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }

    /**
     * Moves to the next step, where a null step becomes 1, and clears the last validation so that
     * outcome is not shown for the new step.
     */
    fun updateStep() {
        currentStep.value = (currentStep.value ?: 0) + 1
        generatorStepValidation.value = null
    }

    /**
     * Runs the current step's check in a new IO-dispatched scope that is not tied to any
     * lifecycle. The step is read once when the check starts.
     */
    fun validateMeterReading(context: Context) {
        generatorStepValidation.value = null
        setLoading(context.getString(R.string.verifying))
        CoroutineScope(Dispatchers.IO).launch {
            val step = currentStep.value
            // Steps 2 and 4 always pass, and steps above 5 produce null.
            val result = when (step) {
                0 -> validateStep0(context)

                1 -> validateStep2(context)

                2, 4 -> GeneratorMeterStepProgress.Success(currentStep.value)

                // Signed threshold: readings of 25 or more… more exactly, any reading of 10 or
                // more passes, while 8, -30 or a missing reading fails with the polarity message.
                3 -> {
                    if ((currentMeterReading.value?.activePower
                            ?: 0f) < 10
                    ) {
                        GeneratorMeterStepProgress.Failure(
                            currentStep.value,
                            listOf(context.getString(R.string.polarity_issue_identified))
                        )
                    } else {
                        GeneratorMeterStepProgress.Success(currentStep.value)
                    }
                }

                5 -> {
                    // Step 5 calls updateGeneratorMeterStatus(context, true) and then reports
                    // Success.
                    updateGeneratorMeterStatus(context, true)
                    GeneratorMeterStepProgress.Success(currentStep.value)
                }

                else -> null
            }
            // The result and the loader reset are set on the main thread, because setValue must
            // run there.
            withContext(Dispatchers.Main) {
                generatorStepValidation.value = result
                setLoading(null)
            }
        }
    }

    /**
     * Polls gridRelayToggleStatusData every 5 seconds until the relay reads CLOSED or SECONDS_90
     * runs out. It sends no requests itself.
     */
    fun getGridRelayState(scope: CoroutineScope) {
        var job: Job? = null
        job = scope.launch(Dispatchers.IO) {
            try {
                // When the timeout ends, the catch publishes UNKNOWN. Cancellation by this job
                // takes the finally path only.
                withTimeout(Constants.TimeConstants.SECONDS_90) { // 1 minute 30 seconds
                    while (this.isActive) {
                        val data = gridRelayToggleStatusData.value
                        val status = DeviceUtils.getRelayStatus(
                            data?.gridRelayAdminState,
                            data?.gridRelayOperationState
                        ).uppercase(Locale.ENGLISH)
                        // Uppercasing with Locale.ENGLISH makes the status match the enum constant
                        // name whatever the device locale is.
                        if (status == DeviceUtils.RelayState.CLOSED.name) {
                            Timber.i("GridRelayState is closed")
                            withContext(Dispatchers.Main) {
                                gridRelayState.value = DeviceUtils.RelayState.CLOSED
                            }
                            // Cancelling its own job ends the loop at the next suspension point,
                            // which is the delay, and skips the timeout branch.
                            job?.cancel()
                            job =null
                        }
                        // Wait for 5 seconds before the next check
                        delay(5000)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                Timber.i("Timeout occurred after 90sec while observing the GridRelayState")
                withContext(Dispatchers.Main) {
                    gridRelayState.value = DeviceUtils.RelayState.UNKNOWN
                }
            }finally {
                // Runs on every exit, whether the relay closed, the timeout fired or the scope was
                // cancelled.
                Timber.i("Cancelling the job in finally block")
                job?.cancel()  // Cancel the observing job
                job =null
            }
        }
    }

    /**
     * Stores the step's starting reading. Null is allowed and clears it.
     */
    fun saveStepInitialReadings(reading: Float?) {
        stepInitialReading = reading
    }

    companion object
}
