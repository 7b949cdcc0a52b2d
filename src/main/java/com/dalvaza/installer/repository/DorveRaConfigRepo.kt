/*
 * Drives the production-meter configuration wizard. It loads meters through the base repository,
 * keeps the production-type meter as currentMeter, then fetches and validates its readings,
 * publishing each result through LiveData fields that observers read. The usual path is getMeters,
 * then getReadings, then validatePhasePower. validatePhasePower sets initialPhaseError and
 * errorTitleDesc, and when no error is found outside a refresh it calls updateStep to advance
 * currentStep. updateMeter saves a configuration and then either jumps straight to ENABLE_METER or
 * runs that path again. validatePhasePower reads totalPowerProduction, which
 * ProductionInvertersListener fills, so the production checks compare against whatever total was
 * posted last.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.CHECK_PRODUCTION_READINGS
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.ENABLE_EXPERT
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.ENABLE_METER
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.PHASE_CHANGE
import com.dalvaza.installer.model.data.MeterEnumData.ProductionScreen.PHASE_RESULT
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.dalvaza.installer.utils.MeterUtils
import timber.log.Timber

class DorveRaConfigRepo : MeterConfigBaseRepo() {
    /**
     * Wizard screen currently shown. updateStep advances it one ordinal at a time, and some steps
     * assign the same value again so that observers fire once more.
     */
    var currentStep = MutableLiveData<ProductionScreen>()
    var phaseError = MutableLiveData<String>()
    /**
     * Validation message for the current step. Null or empty means the reading passed, which lets
     * validatePhasePower advance the step.
     */
    var initialPhaseError = MutableLiveData<String?>()
    var phaseDesc = MutableLiveData<String>()
    /**
     * Result of MeterUtils.getPhasePower. The Boolean gates building the phase mismatch message,
     * and each list entry's Boolean marks that phase as low power when the message is built.
     */
    var phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()
    /**
     * First is false right after a fetch and is set to true once validatePhasePower has run on it.
     * Second is the reading whose eid matches currentMeter, or null.
     */
    var currentMeterReading = MutableLiveData<Pair<Boolean, MeterReadingsResponse?>>()
    var showSkipWizard = MutableLiveData<Boolean>()
    /**
     * First is the summed inverter watts and second is the number of inverters counted, both
     * posted by ProductionInvertersListener.
     */
    var totalPowerProduction = MutableLiveData<Pair<Int?, Int?>>()
    /**
     * Tips shown under the error. Cleared to null whenever a check passes, and also when the
     * non-gated low-power message is used.
     */
    var errorTitleDesc = MutableLiveData<List<String>?>()

    override fun getMeters(
        context: Context,
        isRefresh: Boolean,
        isLoading: Boolean,
        shouldGetReading: Boolean
    ) {
        // setLoading is called before the success check, so it runs on failure as well.
        super.getMeters(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if(success) {
                    // Keeps the first meter whose measurement type is PRODUCTION. If there is none
                    // the result is null and the apply block does nothing.
                    currentMeter.value = metersResponse.value?.find {
                        it.meterMeasurementType == MeterMeasurementType.PRODUCTION
                    }.apply {
                        /**
                         * if it's not configured make sure to reset it
                         */
                        if (this?.isConfigured() == false)
                            this.clearState()
                    }
                    // Readings are matched by currentMeter's eid, so they are requested only after
                    // it has been set here.
                    if (shouldGetReading)
                        getReadings(
                            context = context,
                            isRefresh = isRefresh,
                            isShowLoading = isLoading,
                        )
                }
            }
        }, isLoading = isLoading)
    }

    /**
     * At ENABLE_EXPERT the step is assigned again instead of advanced, so the wizard never moves
     * past it. A null step becomes ProductionScreen.from(1). Any exception from from leaves the
     * step unchanged.
     */
    fun updateStep() {
        try {
            if (currentStep.value == ENABLE_EXPERT) {
                currentStep.value = ENABLE_EXPERT
            } else {
                currentStep.value = ProductionScreen.from(
                    (currentStep.value?.int ?: 0) + 1
                )
            }
        } catch (e: Exception) {

        }
    }

    fun getReadings(
        context: Context,
        isRefresh: Boolean,
        isShowLoading: Boolean
    ) {
        // isShowLoading is passed to the base call. isRefresh only decides, through
        // validatePhasePower, whether a clean reading may advance the step.
        super.getReadings(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                setLoading()
                if(success) {
                    /**
                     * Pick the reading that belongs to the current meter
                     */
                    currentMeterReading.value = Pair(
                        false,
                        meterReadingsResponse.value?.find { meterReadingsResponse ->
                            meterReadingsResponse.eid == currentMeter.value?.eid
                        }
                    )
                    // Validation must run after currentMeterReading is replaced, because it reads
                    // the reading from that field. A refresh passes shouldCallRepeatedly as true
                    // so that the step does not move.
                    validatePhasePower(
                        context = context,
                        shouldCallRepeatedly = isRefresh
                    )
                    /**
                     * Post the last step again so its observers run once more
                     */
                    if (currentStep.value == ENABLE_METER) {
                        currentStep.value = ENABLE_METER
                    }
                }
            }
        }, isShowLoading)
    }

    /**
     * validate phase power
     */
    fun validatePhasePower(
        context: Context,
        shouldCallRepeatedly: Boolean
    ) {
        /**
         * Formats a power in W, or in kW above 1000 W, with two decimals and its unit
         */
        fun formatPower(value: Float): String {
            // Values up to and including 1000 stay in watts: 850f gives 850.00 with the WATT unit,
            // while 1500f gives 1.50 with the KILO_WATT unit. Formatting uses the default locale,
            // so the decimal separator can vary.
            var power = MeterEnumData.Power.WATT
            var scaled = value
            if (scaled > 1000f) {
                power = MeterEnumData.Power.KILO_WATT
                scaled /= 1000f
            }
            return "${"%.2f".format(scaled)} ${power.unit}"
        }

        // Marks the current reading as validated while keeping the reading itself.
        currentMeterReading.value = Pair(true, currentMeterReading.value?.second)
        // The phase count defaults to 1 when no phase is selected.
        phasePowers.value =
            MeterUtils.getPhasePower(
                selectedPhase.value?.value ?: 1,
                currentMeterReading.value?.second
            )
        // ENABLE_METER runs the production value checks. The three phase screens leave
        // initialPhaseError as it was. Every other step builds the phase mismatch message.
        when (currentStep.value) {
            ENABLE_METER -> {

                // The full checks run only when an A/B gated flag is on and the system matches
                // that flag's ensemble or non-ensemble check. Otherwise only the low-power check
                // further down applies.
                initialPhaseError.value = if ((PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowAdditionalMeterCheck == true
                            && systemData?.value?.isNonEnsembleCheckForDorveRa(context) == true)
                            || (PreferencesManager.getInstance(context)?.abGatedFeatures?.output?.allowAdditionalMeterCheckForEnsemble == true
                            && systemData?.value?.isEnsembleCheckForDorveRa(context) == true)
                ) {
                    // The checks are ordered and the first failing one wins. With activePower -15
                    // the reading counts as negative, and with 5 it is close to zero. Exactly -10
                    // passes both of the first two checks and goes on to the range checks. A
                    // missing reading counts as 0 and lands in the close-to-zero case.
                    if ((currentMeterReading.value?.second?.activePower ?: 0f) < (-10f)
                        || currentMeterReading.value?.second?.isChannelPowerInRange() == false
                    )
                        context.getString(
                            R.string.production_readings_are_negative_check_the_following_then_tap_try_again
                        ).also {
                            this.errorTitleDesc.value =
                                context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_meter_config)
                                    .toList()
                        }
                    else if ((currentMeterReading.value?.second?.activePower ?: 0f) < 10f
                        && (currentMeterReading.value?.second?.activePower ?: 0f) > (-10f)
                    )
                        context.getString(
                            R.string.production_reading_is_close_to_zero_check_the_following_then_tap_try_again
                        ).also {
                            this.errorTitleDesc.value =
                                context.resources.getStringArray(R.array.production_reading_is_close_to_zero_tips_array_meter_config)
                                    .toList()
                        }
                    else if (currentMeterReading.value?.second?.isReactiveCurrentInRange(
                            context = context,
                            totalInverterProduction = totalPowerProduction.value?.second ?: 0
                        ) == false
                        || dorveRaReading.value?.isProductionInRange(
                            context = context,
                            powerOfSummationOfProduction = totalPowerProduction.value?.first,
                            fetchedProductionPower = currentMeterReading.value?.second?.activePower ?: 0f
                        ) == false
                    ) {
                        // When production or reactive current is out of range, the direction is
                        // chosen by comparing the meter's active power with the summed inverter
                        // total. Both values are formatted into the message.
                        if (currentMeterReading.value?.second?.isProductionTotalPowerHigher(
                                totalPower = totalPowerProduction.value?.first,
                                currentReading = currentMeterReading.value?.second?.activePower ?: 0f
                            ) == true
                        )
                            String.format(
                                context.getString(R.string.production_readings_may_be_higher_than_expected_check_the_following),
                                formatPower(currentMeterReading.value?.second?.activePower ?: 0f)/*Meter Reading*/,
                                formatPower(totalPowerProduction.value?.first?.toFloat() ?: 0f)/*PLC total Reading*/
                            ).also {
                                this.errorTitleDesc.value =
                                    context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_higher)
                                        .toList()
                            }
                        else
                            String.format(
                                context.getString(R.string.production_readings_are_lower_than_expected_the_cumulated_plc_reported_value_is_check_the_following_then_tap_try_again),
                                formatPower(currentMeterReading.value?.second?.activePower ?: 0f)/*Meter Reading*/,
                                formatPower(totalPowerProduction.value?.first?.toFloat() ?: 0f)/*PLC total Reading*/
                            ).also {
                                this.errorTitleDesc.value =
                                    context.resources.getStringArray(R.array.current_power_negative_reading_tips_array_lower)
                                        .toList()
                            }
                    } else if (currentMeter.value?.phaseCount == 2 && currentMeterReading.value?.second?.isReadingBalanced(
                            phaseCount = currentMeter.value?.phaseCount ?: 1
                        ) == false
                    )
                        // Reached only for a meter with phaseCount 2 whose reading is not
                        // balanced.
                        context.getString(
                            R.string.production_reading_is_unbalanced_please_make_sure_the_production_wiring_is_correct
                        ).also {
                            this.errorTitleDesc.value =
                                context.resources.getStringArray(R.array.production_meter_imbalanced_check_tips)
                                    .toList()
                        }
                    else {
                        // Every check passed, so both the tips and the error are cleared.
                        this.errorTitleDesc.value = null
                        null
                    }
                } else if ((currentMeterReading.value?.second?.activePower ?: 0f) < 10f) {
                    this.errorTitleDesc.value = null
                    // Without the gated checks, any active power under 10, including a negative
                    // value, gets this message with no tips.
                    context.getString(
                        R.string.production_readings_are_lower_than_they_should_be_check_the_following_then_tap_try_again
                    )
                } else {
                    this.errorTitleDesc.value = null
                    null
                }
            }
            // No validation runs on these steps. initialPhaseError keeps its earlier value and
            // still decides further down whether the step advances.
            PHASE_RESULT, PHASE_CHANGE, CHECK_PRODUCTION_READINGS -> {

            }
            else -> {
                /**
                 * Validate if selected number of phases and off/on phase power is matching or not
                 */
                if (phasePowers.value != null) {
                    if (phasePowers.value?.first == true && currentMeter.value != null) {
                        // The message is built in this order: intro, "only" when there are fewer
                        // than three phases, the indicated phases, is_metered, then the low-power
                        // phases.
                        val phaseCount = currentMeter.value!!.phaseCount
                        var string = context.getString(R.string.you_have_indicated_that) + " "
                        if (phaseCount < 3)
                            string += context.getString(R.string.only) + " "

                        // Each label pairs a number with a letter, so index 0 gives L1(A). The
                        // word "and" goes before the last label, so phaseCount 3 gives L1(A) L2(B)
                        // and L3(C).
                        repeat(phaseCount) {
                            string += "L${it.plus(1)}(${
                                it.plus('A'.code)
                                    .toChar()
                            }) "
                            if (it == phaseCount - 2)
                                string += context.getString(R.string.and) + " "
                        }
                        string =
                            "$string "
                        string = "$string${
                            context.getString(R.string.is_metered)
                        }, "

                        val trueList = arrayListOf<String>()
                        val falseList = arrayListOf<String>()
                        // A low-power phase inside the indicated phase count goes to falseList,
                        // and one beyond it goes to trueList. Phases without the flag are skipped.
                        // For example, with phaseCount 2 and L2 and L3 flagged, falseList holds
                        // L2(B) and trueList holds L3(C).
                        phasePowers.value?.second?.forEachIndexed { index, pair ->
                            val phaseStr = "L${index.plus(1)}(${
                                index.plus('A'.code)
                                    .toChar()
                            }) "
                            /**
                             *  low-power phases within the indicated phase count and beyond it are listed separately
                             */
                            if (pair.second)
                                if (index < phaseCount)
                                    falseList.add(phaseStr)
                                else
                                    trueList.add(phaseStr)
                        }
                        if (falseList.isNotEmpty()) {
                            string += "${
                                context.getString(R.string.but_there_is_low_power_on)
                            } "
                            falseList.forEachIndexed { index, phase ->
                                string += phase
                                if (index == falseList.size - 2)
                                    string += context.getString(R.string.and) + " "
                            }
                        }
                        if (trueList.isNotEmpty())
                            // The connector depends on whether falseList was written.
                            // and_there_is_low_power_on follows it, while
                            // but_there_is_low_power_on stands alone.
                            string += "${
                                if (falseList.isNotEmpty())
                                    context.getString(R.string.and_there_is_low_power_on)
                                else
                                    context.getString(R.string.but_there_is_low_power_on)
                            } "
                        trueList.forEachIndexed { index, phase ->
                            string += phase
                            if (index == trueList.size - 2)
                                string += context.getString(R.string.and) + " "
                        }

                        // This is set even when both lists are empty. The message then ends after
                        // is_metered and still stops the step from advancing.
                        initialPhaseError.value = string
                    } else
                        initialPhaseError.value = null
                } else
                    initialPhaseError.value = null
            }

        }
        Timber.i(initialPhaseError.value)
        // The step advances only when no error text remains and this is not a refresh. A refresh
        // leaves the user on the same screen to try again.
        if (TextUtils.isEmpty(initialPhaseError.value) && shouldCallRepeatedly.not())
            updateStep()
    }

    fun updateMeter(context: Context, configuration: MeterResponse, shouldMoveToLastStep : Boolean) {
        super.updateMeter(context, configuration, object : StatusListener {
            override fun onComplete(success: Boolean) {
                if(success) {
                    // The production meter is picked again from the refreshed list and reset when
                    // it is unconfigured, as in getMeters.
                    currentMeter.value = metersResponse.value?.find { it.meterMeasurementType == MeterMeasurementType.PRODUCTION }.apply {
                        /*
                      * if it's not configured make sure to reset it
                      */
                        if (this?.isConfigured() == false)
                            this.clearState()
                    }
                    // In this branch shouldMoveToLastStep is false, so getMeters receives
                    // isRefresh as false and a clean validation after the new readings advances
                    // the step.
                    if (shouldMoveToLastStep)
                        // Jumps straight to ENABLE_METER without fetching readings.
                        currentStep.value = ENABLE_METER
                    else
                        getMeters(
                            context = context,
                            isRefresh = shouldMoveToLastStep,
                            isLoading = true,
                            shouldGetReading = true
                        )
                }
            }
        })
    }
}
