/*
 * Runs the production-meter setup wizard: it loads the meter list and readings through
 * `MeterConfigBaseRepo`, checks the readings, and publishes the current step, error kind, message
 * and tips as LiveData. A typical pass goes `getMeters` → (on success) `currentMeter` →
 * `getReadings` → `currentMeterReading` → `validatePhasePower`. When validation leaves no message
 * and this is not a refresh, `updateStep` moves the wizard forward. `getProductionInverters` fills
 * `totalPowerProduction`, which the range and comparison checks read, so they only see real totals
 * once it has completed. `updateMeter` saves meter changes and can jump straight to `ENABLE_METER`
 * or `FAILED_METER`. All state is written through `LiveData.value`, so these calls must run on the
 * main thread.
 */
package com.dalvaza.installer.view.systems.meter.production

import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData.MeterType.PRODUCTION
import com.dalvaza.installer.model.data.MeterEnumData.DorveRaError
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.ENABLE_METER
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.FAILED_METER
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse.PhaseMode
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toStringWithCommaSeparator
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import timber.log.Timber

/**
 * Holds the wizard state on top of state inherited from `MeterConfigBaseRepo`, such as
 * `currentMeter`, `metersResponse`, `selectedPhase` and `isPhoneEnvoyConnected`, which the methods
 * here read and overwrite.
 */
@StabilityInferred(parameters = 0)
class DorveRaConfigRepo: MeterConfigBaseRepo() {

    /**
     * Null until the first `updateStep`, which treats null as step 0 and moves to step 1;
     * `moveToLastStep` sets it directly.
     */
    val currentStep = MutableLiveData<ProductionScreen?>()
    /**
     * The Boolean gates `getErrorOnPhasePower`. Each list entry pairs a phase with a flag, and a
     * true flag lists that phase as low power in the message.
     */
    val phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?>()
    /**
     * The flag is false right after `getReadings` stores a reading and true once
     * `validatePhasePower` has run on it. The reading is null when there was no readings response
     * or no current meter.
     */
    val currentMeterReading = MutableLiveData<Pair<Boolean, MeterReadingsResponse?>?>()
    val showSkipWizard = MutableLiveData<Boolean>()
    /**
     * Set by every `validatePhasePower` branch except the fallback step branch, which leaves the
     * previous value in place.
     */
    val dorveRaErrorEnum = MutableLiveData<DorveRaError?>()
    /**
     * Worked out alongside `phasePowers` from the same reading and the same selected phase, which
     * defaults to 1.
     */
    val phasePowersForPolarity = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>?>()


    /**
     * Marks the phone as on the AP when `EnvoyHelper.checkAPMode` finds a match among the current
     * envoys. `validatePhasePower` later uses this flag to decide whether to pass the stored
     * connected serial.
     */
    fun checkSelroBex(context: Context) {
        isPhoneEnvoyConnected().value = EnvoyHelper.checkAPMode(context, envoys.value) != null
    }

    /**
     * `setLoading` runs whether or not the fetch succeeded. On success the meter picked by
     * `MeterUtils.getDorveRa` becomes `currentMeter` before any reading is requested, because
     * `getReadings` matches readings against that meter.
     */
    fun getMeters(context: Context, isRefresh: Boolean = false, isLoading: Boolean = true, shouldGetReading: Boolean = true) {
        super.getMeters(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                setLoading()
                if (isSuccess) {
                    currentMeter.value = MeterUtils.getDorveRa(metersResponse.value)
                    if(shouldGetReading)
                    getReadings(context, isRefresh, isLoading)

                    // The CT reverse status is requested only on refresh and only while it is
                    // still unknown (null), so it is fetched at most once per known result.
                    if(isRefresh && (isPolarityCTAvailable.value == null))
                        getCTReverseAvailabilityStatus(context, "pL1")
                }
            }
        }, isLoading)

    }

    /**
     * Returns the phase count of the current meter's phase mode. When there is no meter or no
     * mode, it falls back to the three-phase count.
     */
    fun getPhaseModeValue() : Int{
       currentMeter.value?.phaseMode?.let { return it.phaseCount }
     return PhaseMode.THREE.phaseCount
    }

    /**
     * `isSuccess` is not checked: whatever `productionStatusResponse` holds is summed, and nothing
     * changes when it is null. Missing watts count as 0. For example, reports of 200, null and 150
     * give Pair(350, 3).
     */
    fun getProductionInverters(context: Context) {
        super.fetchProductionInverters(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                val response = productionStatusResponse.value ?: return
                    totalPowerProduction.value = Pair (
                        response.sumOf { response -> response.lastReportWatts ?: 0 },
                        response.size
                    )
            }
        })
    }

    /**
     * First is the summed watts and second is the number of reporting entries.
     * `validatePhasePower` uses both in its range and higher/lower comparisons.
     */
    val totalPowerProduction = MutableLiveData<Pair<Int, Int>>()

    /**
     * Tip lines shown under the error message; set to null whenever a check ends with no error or
     * with the low-power message.
     */
    val errorTitleDesc = MutableLiveData<List<String>>()

    /**
     * On success the raw response is narrowed to the current meter's readings, which only happens
     * when both the response and `currentMeter` exist.
     */
    fun getReadings(context: Context, isRefresh: Boolean, isLoading: Boolean) {

        super.getReadings(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                setLoading()
                if (isSuccess) {
                    currentMeterReading.value = Pair(
                        false,
                        meterReadingsResponse.value?.let { readingsResponse ->
                            currentMeter.value?.let { MeterUtils.getMeterReadings(readingsResponse, it) }
                        }
                    )
                    // Runs inside the callback so the new reading has been stored first.
                    // `isRefresh` is passed through so a refresh never advances the step.
                    validatePhasePower(context, isRefresh)
                }
            }
        }, isRefresh = isRefresh, showLoader = isLoading)
    }

    /**
     * Has three outcomes on success: a step-one enable that finishes early, a jump to a final
     * step, or a fresh `getMeters`. Failure only reaches the listener.
     */
    fun updateMeter(
        context: Context,
        meter: MeterResponse,
        shouldMoveToLastStep: Boolean,
        pmStepOneEnable:Boolean,
        completeListener: CallCompleteListener<Any>?
    ) {
        super.updateMeter(context, meter, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if(isSuccess) {
                    currentMeter.value = MeterUtils.getDorveRa(metersResponse.value)
                    val metersResponse = metersResponse.value
                    // This path calls the listener itself and returns, so the listener call at the
                    // end of the callback does not run a second time.
                    if(pmStepOneEnable) {
                        // Enabled in step one: store the production meter as enabled and finish here.
                        updateLocalMeterStatusAfterEnabling(context, true, PRODUCTION)
                        setMeterConfigStatus(context,meter.isEnabled, PRODUCTION)
                        completeListener?.onComplete(isSuccess, null)
                        return
                    }

                    // Clear the local production meter config flags while the current meter is enabled.
                    if(metersResponse != null && currentMeter.value?.isEnabled == true) {
                        updateLocalMeterStatusAfterEnabling(context, false, PRODUCTION)
                        setMeterConfigStatus(context, false, PRODUCTION)
                    }

                    // A meter that exists but is not enabled and configured goes to
                    // `FAILED_METER`, even when `shouldMoveToLastStep` is true. If neither final
                    // step applies, meters are fetched again with `isRefresh` set to
                    // `shouldMoveToLastStep`, which is false in that branch.
                    if (metersResponse != null && currentMeter.value?.isEnabledAndConfigured == false) {
                        moveToLastStep(FAILED_METER)
                    } else if (shouldMoveToLastStep) {
                        // The consumption meter is taken from the same response. Phase imbalance
                        // is sent and meter data fetched only when both meters are enabled and
                        // configured, yet `ENABLE_METER` is set in either case.
                        consumptionMeter.value = MeterUtils.getConsumptionMeter(metersResponse)
                        if (currentMeter.value?.isEnabledAndConfigured == true &&
                            consumptionMeter.value?.isEnabledAndConfigured == true) {
                            sendPhaseImbalanceToEnvoy(context, currentMeter.value?.phaseCount,
                                consumptionMeter.value?.phaseCount, SiteDataManager.getInstance().apModeEnvoySN)
                            Timber.i("PCS Improvements:  checking and Initiating PCS PEL calls from dorveRa")
                            fetchMeterData(context)
                            }
                        moveToLastStep(ENABLE_METER)
                    }
                    else getMeters(context, shouldMoveToLastStep)
                }
                // Reached after success or failure (except the early return above), always with a
                // null payload.
                completeListener?.onComplete(isSuccess, null)
            }
        })
    }

    val phaseError = MutableLiveData<String>()
    /**
     * Holds the step's error message. Null or empty means no error, which lets
     * `validatePhasePower` advance the step.
     */
    val initialPhaseError = MutableLiveData<String>()
    val phaseDesc = MutableLiveData<String>()

    /**
     * Adds one to the step number and caps it at 3: null → 1, 1 → 2, 2 → 3, and 3 stays 3. Any
     * exception thrown while resolving the step leaves `currentStep` unchanged.
     */
    fun updateStep() {
        try {
            currentStep.value = ProductionScreen.from(currentStep.value?.int.let{ nonNullValue -> minOf((nonNullValue ?: 0) + 1, 3) })
            Timber.i("#dorveRa: " + "Production Meter step updated to -> ${currentStep.value?.int}")
        }
        catch (e:Exception)
        {
            // Failures while moving to the next step are ignored.
        }
    }

    /**
     * Marks the reading as checked, works out the phase-power tables, then picks exactly one error
     * for the current step. The first matching condition in each `when` wins, so the order of
     * branches decides which error is reported.
     */
    fun validatePhasePower(context: Context, isRefresh: Boolean){
        // Falls back to the site held by `SiteDataManager` when no system data has been loaded
        // here.
        val systemData = getSystemData().value ?: SiteDataManager.getInstance().site
        currentMeterReading.value = Pair(true, currentMeterReading.value?.second)
        // Both tables use the selected phase, or 1 when none is selected, together with the
        // reading just marked as checked.
        phasePowers.value = MeterUtils.getPhasePower(selectedPhase.value?.value ?: 1, currentMeterReading.value?.second)
        phasePowersForPolarity.value = MeterUtils.isPhaseValueCloseToZeroORPolarityIssue(selectedPhase.value?.value ?: 1, currentMeterReading.value?.second)

        // Only `CIRCUIT_SWITCH_ON` runs the reading checks. Other steps either clear the error or
        // build the phase-power message.
        when (currentStep.value) {
            ProductionScreen.CIRCUIT_SWITCH_ON -> {
                // For a site treated as a 30 site, `isPowerNotInRange` receives `true, 2`;
                // otherwise it receives `false, 3`.
                val is30Site = systemData?.shouldConsiderAs30Site(context) == true
                // Voltage problems are checked only for `ENCHARGE_ONLY` systems. Every other
                // category gets two empty lists, so the voltage branches below can never match for
                // them. First is the lower-voltage list, second the higher-voltage list.
                val voltageErrorExists = when(systemData?.getSystemCategory(context)) {
                    SystemCategory.ENCHARGE_ONLY -> phaseHasVoltageErrorForProduction(context)
                    else -> Pair(arrayListOf<String>(), arrayListOf<String>())
                }
                val lowerVoltageList = voltageErrorExists.first
                val higherVoltageList = voltageErrorExists.second
                initialPhaseError.value = when {
                    // After sunset only the voltage checks apply, and higher voltage takes
                    // priority over lower voltage.
                    currentMeterReading.value?.second?.isTheCheckAfterSunset(context) == true -> {
                        when {
                            higherVoltageList.isNotEmpty() -> {
                                dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_HIGHER_VOLTAGE
                                getHigherVoltageErrorStrings(context, higherVoltageList)
                            }
                            lowerVoltageList.isNotEmpty() -> {
                                dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_LOWER_VOLTAGE
                                getLowerVoltageErrorStrings(context, lowerVoltageList)
                            }
                            else -> {
                                dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NO_ERROR
                                errorTitleDesc.value = null
                                null
                            }
                        }
                    }
                    else -> {
                        // When this check passes, the full chain runs: negative, close to zero,
                        // range/PLC comparison, unbalanced, then voltage. Otherwise a shorter
                        // chain runs.
                        if(MeterUtils.additionalCheckForABGatedPass(context, systemData)) {
                            when {
                                currentMeterReading.value?.second?.isPowerNotInRange(
                                    is30Site,
                                    if (is30Site) 2 else 3
                                ) == true -> {
                                    // `apply` changes the array in place: its first tip is filled
                                    // with the "n minutes" text formatted with 5. The emptiness
                                    // guard avoids indexing an empty array.
                                    val negativeReadingTipsString = context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_meter_config).apply {
                                        if (this.isNotEmpty()) {
                                            this[0] = this[0].format(context.getString(R.string.n_minutes_other).format(5))
                                        }
                                    }
                                    errorTitleDesc.value = negativeReadingTipsString.toList()
                                    // Polarity-flip support changes both the error kind and the
                                    // message.
                                    if(isPolarityFlipSupportedForMeters(context)){
                                        dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NEGATIVE_READING_POLARITY
                                        context.getString(R.string.production_readings_are_negative_to_resolve_the_issue_either)
                                    }else {
                                        dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NEGATIVE_READING
                                        context.getString(R.string.production_readings_are_negative_check_the_following_then_tap_try_again)
                                    }
                                }
                                currentMeterReading.value?.second?.isCloseToZero() == true -> {
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_ZERO_READING
                                    val currentPowerReadingTipsString = context.resources.getStringArray(R.array.production_reading_is_close_to_zero_tips_array_meter_config).apply {
                                        if (this.isNotEmpty()) {
                                            this[0] = this[0].format(context.getString(R.string.n_minutes_other).format(5))
                                        }
                                    }
                                    errorTitleDesc.value = currentPowerReadingTipsString.toList()
                                    context.getString(R.string.production_reading_is_close_to_zero_check_the_following_then_tap_try_again)
                                }
                                else -> {
                                    // Reactive current or production outside the expected range
                                    val isReadingOutOfRange = currentMeterReading.value?.second?.isReactiveCurrentInRange(
                                        context,
                                        totalPowerProduction.value?.second ?: 0
                                    ) == false || dorveRaReading.value?.isProductionInRange(
                                        context,
                                        totalPowerProduction.value?.first,
                                        currentMeterReading.value?.second?.activePower ?: 0.0f
                                    ) == false
                                    // PLC comparison errors apply only when the readings are out
                                    // of range and the site has no non-Dalvaza PV. A null
                                    // systemData never triggers them. The connected Envoy serial
                                    // is passed only while the phone is on the Envoy AP.
                                    val shouldComputePlcReading = isReadingOutOfRange && (if (systemData != null) {
                                        !systemData.isSystemHasNonDalvazaPvAdded(
                                            context,
                                            if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(
                                                context
                                            )?.connectedEnvoySerialNumber else null,
                                            null
                                        )
                                    } else false)
                                    // `isReadingOutOfRange` is true when either the
                                    // reactive-current check (given the inverter count) or the
                                    // production-range check returns false. A null result from
                                    // either does not count as out of range. A missing total
                                    // reaches these checks as null.
                                    when {
                                        // Higher and lower both need the comparison flag and a
                                        // non-EMEA system. The error is "higher" when
                                        // `isProductionTotalPowerHigher` is true; any other result
                                        // falls through to "lower".
                                        shouldComputePlcReading && systemData?.isEmeaSystem(context) == false &&
                                                currentMeterReading.value?.second?.isProductionTotalPowerHigher(
                                                    totalPowerProduction.value?.first,
                                                    currentMeterReading.value?.second?.activePower ?: 0.0f
                                                ) == true -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_HIGHER
                                            val currentPowerReadingTipsString = context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_higher).apply {
                                                if (this.isNotEmpty()) {
                                                    this[0] = this[0].format(context.getString(R.string.n_minutes_other).format(5))
                                                }
                                            }
                                            errorTitleDesc.value = currentPowerReadingTipsString.toList()
                                            // The message is built from the meter's active power
                                            // and the summed inverter watts converted to float.
                                            MeterUtils.getErrorText(
                                                context,
                                                R.string.production_readings_may_be_higher_than_expected_check_the_following,
                                                currentMeterReading.value?.second?.activePower,
                                                totalPowerProduction.value?.first?.toFloat(),
                                                R.string.you_can_also_scroll_down_to_skip
                                            )
                                        }
                                        shouldComputePlcReading && systemData?.isEmeaSystem(context) == false -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_LOWER
                                            // Unlike the other tip arrays, the second tip here is
                                            // the one filled with the minutes text.
                                            val currentPowerReadingTipsString = context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_lower).apply {
                                                if (this.isNotEmpty()) {
                                                    this[1] = this[1].format(context.getString(R.string.n_minutes_other).format(5))
                                                }
                                            }
                                            errorTitleDesc.value = currentPowerReadingTipsString.toList()
                                            MeterUtils.getErrorText(
                                                context,
                                                R.string.production_readings_are_lower_than_expected_the_cumulated_plc_reported_value_is_check_the_following_then_tap_try_again,
                                                currentMeterReading.value?.second?.activePower,
                                                totalPowerProduction.value?.first?.toFloat(),
                                                R.string.you_can_also_scroll_down_to_skip
                                            )
                                        }
                                        // Balance is checked only for two-phase meters on non-EMEA
                                        // systems.
                                        currentMeter.value?.phaseCount == 2 && currentMeterReading.value?.second?.isReadingBalanced(currentMeter.value?.phaseCount ?: 1) == false &&
                                                systemData?.isEmeaSystem(context) == false -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_UNBALANCED_READING
                                            errorTitleDesc.value = context.resources.getStringArray(R.array.production_meter_imbalanced_check_tips).toList()
                                            context.getString(R.string.production_reading_is_unbalanced_please_make_sure_the_production_wiring_is_correct)
                                        }
                                        // Voltage errors are reported only when none of the
                                        // reading checks above matched.
                                        higherVoltageList.isNotEmpty() -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_HIGHER_VOLTAGE
                                            getHigherVoltageErrorStrings(context, higherVoltageList)
                                        }
                                        lowerVoltageList.isNotEmpty() -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_LOWER_VOLTAGE
                                            getLowerVoltageErrorStrings(context, lowerVoltageList)
                                        }
                                        else -> {
                                            dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NO_ERROR
                                            errorTitleDesc.value = null
                                            null
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            when {
                                currentMeterReading.value?.second?.isPowerNotInRange(
                                    is30Site,
                                    if (is30Site) 2 else 3
                                ) == true -> {
                                    // In this shorter chain the error kind is always
                                    // `NEGATIVE_READING`; only the message depends on
                                    // polarity-flip support.
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NEGATIVE_READING
                                    val negativeReadingTipsString = context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_meter_config).apply {
                                        if (this.isNotEmpty()) {
                                            this[0] = this[0].format(context.getString(R.string.n_minutes_other).format(5))
                                        }
                                    }
                                    errorTitleDesc.value = negativeReadingTipsString.toList()
                                    if(isPolarityFlipSupportedForMeters(context)){
                                        context.getString(R.string.production_readings_are_negative_to_resolve_the_issue_either)
                                    }else {
                                        context.getString(R.string.production_readings_are_negative_check_the_following_then_tap_try_again)
                                    }
                                }
                                (currentMeterReading.value?.second?.activePower ?: 0.0f) < 10.0f ->  {
                                    // Reached when active power is below 10 W, and a missing
                                    // reading counts as 0. For example, 8.5 W or no reading gives
                                    // this error with no tips.
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_LOWER_THAN_IT_SHOULD_BE
                                    errorTitleDesc.value = null
                                    context.getString(R.string.production_readings_are_lower_than_they_should_be_check_the_following_then_tap_try_again)
                                }
                                higherVoltageList.isNotEmpty() -> {
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_HIGHER_VOLTAGE
                                    getHigherVoltageErrorStrings(context, higherVoltageList)
                                }
                                lowerVoltageList.isNotEmpty() -> {
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_LOWER_VOLTAGE
                                    getLowerVoltageErrorStrings(context, lowerVoltageList)
                                }
                                else -> {
                                    dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NO_ERROR
                                    errorTitleDesc.value = null
                                    null
                                }
                            }
                        }


                    }
                }
            }
            // Clearing the message here lets a non-refresh call advance past the switch-off step.
            ProductionScreen.CIRCUIT_SWITCH_OFF -> {
                dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NO_ERROR
                initialPhaseError.value = null
            }
            // The error kind is cleared, but `initialPhaseError` keeps its earlier value, so
            // whether the step advances depends on what was stored before. Any step not listed
            // takes its message from `getErrorOnPhasePower`.
            ProductionScreen.ENABLE_METER, ProductionScreen.ENABLE_EXPERT -> {
                dorveRaErrorEnum.value = DorveRaError.PRODUCTION_METER_NO_ERROR
            }
           else -> initialPhaseError.value = getErrorOnPhasePower(context)
        }
        Timber.i("#dorveRa: " + "InitialPhaseError: ${initialPhaseError.value}")
        // `isEmpty` treats null and "" the same, so either one advances the step, but only outside
        // a refresh.
        if (TextUtils.isEmpty(initialPhaseError.value) && !isRefresh) updateStep()
    }

    /**
     * Returns null when there is no phase table, the table's flag is false, or there is no current
     * meter. Otherwise it always returns a non-empty sentence, even when no phase is low, so the
     * step will not advance.
     */
    private fun getErrorOnPhasePower(context: Context): String? = phasePowers.value?.let {
        if (it.first) currentMeter.value?.let { meterResponse ->
            var phaseDesc = when {
                // "only" is added for meters with fewer than three phases. Phases are listed as
                // L1(A), L2(B) and so on, with "and" after index phaseCount−2. For example, 3
                // phases give "L1(A) L2(B) and L3(C) ", and 1 phase gets no "and".
                meterResponse.phaseCount < 3 -> "${context.getString(R.string.you_have_indicated_that)} ${context.getString(R.string.only)} "
                else -> "${context.getString(R.string.you_have_indicated_that)} "
            } +  (0 until meterResponse.phaseCount).joinToString(separator = "") {
                "L${it + 1}(${('A' + it)}) " + if(it+1 == meterResponse.phaseCount -1) "${context.getString(R.string.and)} " else ""
            } + " ${context.getString(R.string.is_metered)}, "
            val calculatedData = arrayListOf<String>()
            val lowPowerList = arrayListOf<String>()
            // Flagged entries within the meter's phase count go to `lowPowerList`; flagged entries
            // beyond it go to `calculatedData`. Labels come from the entry's index.
            it.second.forEachIndexed { index, data ->
                val phaseName = "L${index+1}(${('A' + index)}) "
                if(data.second) {
                    if(index < meterResponse.phaseCount) lowPowerList.add(phaseName)
                    else calculatedData.add(phaseName)
                }
            }
            if (lowPowerList.isNotEmpty() == true) {
                // Joins the labels with "and" before the last one: ["L1(A) ", "L3(C) "] becomes
                // "L1(A) and L3(C) ".
                phaseDesc += "${context.getString(R.string.but_there_is_low_power_on)} " + lowPowerList.foldIndexed("") { index, acc, s ->
                    acc + s + if (index == lowPowerList.size - 2) "${context.getString(R.string.and)} " else ""
                }
            }
            if (calculatedData.isNotEmpty()) {
                // The connector depends on whether metered phases were already listed, choosing
                // "and there is low power on" or "but there is low power on".
                phaseDesc += (if (lowPowerList.isNotEmpty()) "${context.getString(R.string.and_there_is_low_power_on)} " else "${context.getString(R.string.but_there_is_low_power_on)} ") + calculatedData.foldIndexed("") {
                     index, acc, s -> acc + s + if (index == calculatedData.size - 2) "${context.getString(R.string.and)} " else ""
                }
            }
            phaseDesc
        } else null
    }

    /**
     * Fills the tips from the voltage-error array and puts the higher-voltage phases, joined with
     * commas and "and", into the detected-more-voltage text.
     */
    private fun getHigherVoltageErrorStrings(context: Context, hasHigherVoltagePhases:ArrayList<String>): String{
        errorTitleDesc.value = context.resources.getStringArray(R.array.production_meter_voltage_error_points).toList()
                return context.getString(R.string.detected_more_voltage).format(hasHigherVoltagePhases.toStringWithCommaSeparator(context = null,
                        context.getString(R.string.and)))
    }


    /**
     * Works the same way as the higher-voltage version, using the same tips but the
     * detected-no-voltage text.
     */
    private fun getLowerVoltageErrorStrings(context: Context, hasLowerVoltagePhases:ArrayList<String>): String{
        errorTitleDesc.value = context.resources.getStringArray(R.array.production_meter_voltage_error_points).toList()
                return context.getString(R.string.detected_no_voltage).format(hasLowerVoltagePhases.toStringWithCommaSeparator(context = null,
                        context.getString(R.string.and)))
    }

    /**
     * Sets the step directly, which skips both the +1 rule and the cap of 3 used by `updateStep`.
     */
    private fun moveToLastStep(step: ProductionScreen) { currentStep.value = step }
}
