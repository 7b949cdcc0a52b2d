/*
 * Formats Envoy meter readings into display text with unit prefixes and fixed decimals, picks
 * meters and readings out of response lists by measurement type or eid, checks per-phase channel
 * power for near-zero or reversed values, and chooses error messages and wiring images for meter
 * setup. The Double getReadings overload does the prefix scaling and near-zero rounding that the
 * Spannable and phase-label helpers build on. The Float overload backs getErrorText and
 * getConsumptionActivePower. Country and gating checks read ITKAppConfig.INSTANCE, SiteDataManager
 * and AbGatingManager on each call, so their results follow whatever site and config are loaded at
 * that moment.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.isCountryUSorPR
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigViewModel
import kotlin.math.abs
import timber.log.Timber

object MeterUtils {

    /**
     * Meter-type keys compared against the meterType argument in shouldShowSkipOption and
     * isEmea3PMeterSupportAvailable.
     */
    const val PRODUCTION = "production"

    const val CONSUMPTION = "consumption"

    const val GENERATOR = "generator"

    const val STORAGE_CT = "storage"

    /**
     * Same string that getConsumptionPolarityEndPoints returns for any index of 2 or more.
     */
    const val STORAGE_PHASE_REVERSE = "cL3"
    /**
     * Indexes 0 and 1 map to the first two endpoints; every other index, including negatives and
     * values above 2, falls through to pL3.
     */
    fun getPolarityEndPoints(index: Int): String {
        return when(index) {
            0 -> "pL1"
            1 -> "pL2"
            else -> "pL3"
        }
    }

    /**
     * Same mapping as getPolarityEndPoints, with the consumption-side names.
     */
    fun getConsumptionPolarityEndPoints(index: Int): String {
        return when(index) {
            0 -> "cL1"
            1 -> "cL2"
            else -> "cL3"
        }
    }

    /**
     * Builds a styled power string in which only the number is bold and sized at 40sp; the unit
     * text keeps the view's own style.
     */
    fun getReadings(
        context: Context,
        meterReadings: MeterReadingsResponse?,
        absoluteValue: Boolean = false
    ): CharSequence {
        val activePower  = meterReadings?.activePower?.toDouble() ?: 0.0
        // The unit part returned here already starts with a space, so concatenating without a
        // separator still gives number, space, unit.
        val power = getReadings(activePower, absoluteValue)


        val powerString = "${power.first}${power.second}"
        val spannableString = SpannableString(powerString)
        spannableString.setSpan(StyleSpan(Typeface.BOLD),
            0, power.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val textSize = 40f

        // Converts 40sp to pixels for this device, because AbsoluteSizeSpan with one argument
        // takes pixels.
        val newTextSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.resources.displayMetrics)
                .toInt()

        spannableString.setSpan(
            AbsoluteSizeSpan(newTextSize),
            0, power.first.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * Values above 1000 are shown in the kilo unit, so 1500 gives "1.50" with KILO_VOLT's unit and
     * 1000 stays "1000.00" in VOLT; null counts as 0.
     */
    fun getVoltageReadings(power: Float?): String {
        var powerValue = power ?: 0.0f

        var powerFormat = MeterEnumData.ApparentPower.VOLT

        if (powerValue > 1000) {
            powerFormat = MeterEnumData.ApparentPower.KILO_VOLT
            powerValue /= 1000
        }

        val powerValueString = String.format("%.2f", powerValue)

        return "$powerValueString ${powerFormat.unit}"
    }

    fun getApparentPowerReadings(power: Float?, absoluteValue: Boolean = false): String {
        var powerValue = power ?: 0.0f

        var powerFormat = MeterEnumData.ApparentPower.VOLT_AMPERE

        // The threshold is tested before the absolute value is taken, so -1500 with absoluteValue
        // set is not scaled and prints as "1500.00" with the VOLT_AMPERE unit.
        if (powerValue > 1000) {
            powerFormat = MeterEnumData.ApparentPower.KILO_VOLT_AMPERE
            powerValue /= 1000
        }

        if (absoluteValue) {
            powerValue = abs(powerValue)
        }

        val powerValueString = String.format("%.2f", powerValue)

        return "$powerValueString ${powerFormat.unit}"
    }

    /**
     * Unlike the Context overload, this takes the absolute value before scaling and applies no
     * size span.
     */
    fun getReadings(meterReadings: MeterReadingsResponse?, absoluteValue: Boolean = false): CharSequence {
        val activePower  = meterReadings?.activePower?.toDouble() ?: 0.0
        val power = getReadings(if (absoluteValue) abs(activePower) else activePower, absoluteValue = false)
        val powerString = "${power.first} ${power.second}"
        val spannableString = SpannableString(powerString)
        spannableString.setSpan(
            StyleSpan(Typeface.BOLD),
            0, power.first.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    fun getReadings(
        reading: Double,
        absoluteValue: Boolean = false,
        unit: MeterEnumData.ReadingUnits = MeterEnumData.ReadingUnits.WATT
    ): Pair<String, String> {
        // Divides by 1000 until the magnitude is at most 1000 or the last UnitPrefix position is
        // reached. Example: 1234567 W passes through 1234.567 to 1.234567 at position 1, and
        // formats as "1.23" with the prefix at position 1.
        var maskValue = reading
        val maxUnitPrefixLimit = 1000.0 // Max value before changing to next prefix unit like from kilo to mega
        var prefixPosition = -1 // -1 means no prefix; each step up divides the value by 1000
        while (abs(maskValue) > maxUnitPrefixLimit && prefixPosition < MeterEnumData.UnitPrefix.values().size - 1) {
            prefixPosition++
            maskValue /= 1000
        }

        // Position -1 selects no prefix; a null result or empty unit leaves a single space before
        // the unit.
        val prefix = MeterEnumData.UnitPrefix.getValue(prefixPosition)

        val prefixUnit = prefix?.unit ?: ""
        val prefixText = if (prefixUnit.isNotEmpty()) " $prefixUnit" else " "

        if (absoluteValue) {
            maskValue = abs(maskValue)
        }

        if (abs(maskValue) < 1) {
            maskValue = abs(maskValue)
        }

        // Tests the unscaled input, so any reading in (-10, 0], such as -7.3, is shown as "0.00".
        if (reading <= 0.0 && reading > -10.0) {
            maskValue = 0.0
        }

        // String.format without a Locale uses the device default, so the decimal separator can
        // differ between locales.
        val maskValueString = String.format("%.2f", maskValue)
        return maskValueString to "$prefixText${unit.unit}"
    }

    /**
     * Watt-level formatter returning one string: magnitudes of 1000 or more switch to kilowatts.
     * Example: 1534 gives "1.53 " plus the kilowatt unit, or "1.5" when either display flag is
     * set.
     */
    fun getReadings(
        power: Float?, absoluteValue: Boolean = false,
        toDisplayWithOneDecimal: Boolean = false,
        toDisplayIntegerValueOnly: Boolean = false
    ): String {
        val powerValue = power ?: 0.0f
        var powerFormat = MeterEnumData.Power.WATT

        var powerValueOrg = powerValue

        if (powerValue >= 1000 || powerValue <= -1000) {
            powerFormat = MeterEnumData.Power.KILO_WATT
            powerValueOrg = (powerValue / 1000)
        }

        var powerValueChanged = powerValueOrg

        if (absoluteValue) {
            powerValueChanged = abs(powerValueChanged)
        }

        val originalPowerValue = powerValue.toDouble()
        // Readings in (-10, 0] become zero except in one-decimal mode, which keeps the small
        // negative value.
        if (originalPowerValue <= 0 && originalPowerValue > -10 && !toDisplayWithOneDecimal) {
            powerValueChanged = 0.0f
        }

        // Only the watt branch can show an integer; in kilowatts the integer flag falls back to
        // one decimal.
        val powerValueString = if (powerFormat == MeterEnumData.Power.WATT) {
            if (toDisplayIntegerValueOnly) {
                String.format("%.0f", powerValueChanged) + " ${powerFormat.unit}"
            } else if (toDisplayWithOneDecimal) {
                String.format("%.1f", powerValueChanged) + " ${powerFormat.unit}"
            } else {
                String.format("%.2f", powerValueChanged) + " ${powerFormat.unit}"
            }
        } else {
            if (toDisplayWithOneDecimal || toDisplayIntegerValueOnly) {
                String.format("%.1f", powerValueChanged) + " ${powerFormat.unit}"
            } else {
                String.format("%.2f", powerValueChanged) + " ${powerFormat.unit}"
            }
        }

        return powerValueString
    }

    /**
     * Indexes Constants.PhaseType.PHASE directly, so an index outside that array throws.
     */
    fun getPhase(i: Int): String = Constants.PhaseType.PHASE[i]

    /**
     * For phaseCount 2 this yields "L1(p0) + L2(p1)", where p0 and p1 come from getPhase(0) and
     * getPhase(1); zero or a negative count gives an empty string.
     */
    fun getPhaseText(phaseCount: Int): String {
        val phase = StringBuilder()
        for (i in 0 until phaseCount) {
            if (i > 0) {
                phase.append(" + ")
            }
            phase.append("L${i + 1}(${getPhase(i)})")
        }
        return phase.toString()
    }

    /**
     * When the text has no minus sign and does not contain " 0.00W", every space is replaced with
     * a space followed by a minus sign; otherwise every minus sign is removed.
     */
    fun getPhaseValue(powerValue: String): String {
        return if (!powerValue.contains("-") && !powerValue.contains(" 0.00W")) {
            powerValue.replace(" ", " -")
        } else {
            powerValue.replace("-", "")
        }
    }


    /**
     * Returns the first reading whose eid matches the meter, or null when none matches.
     */
    fun getMeterReadings(meterReadings: ArrayList<MeterReadingsResponse>, meter: MeterResponse): MeterReadingsResponse? {
        meterReadings.forEach {
            if (it.eid == meter.eid) {
                return it
            }
        }
        return null
    }

    /**
     * Flags each channel whose index is at or beyond the configured phase count and that carries
     * more than 10 in magnitude. The first Boolean is true once any channel is flagged, and each
     * label is paired with its own flag.
     */
    fun getPhasePower(phase: Int, meterReadings: MeterReadingsResponse?): Pair<Boolean, List<Pair<String, Boolean>>> {
        var isLessThanAvailablePhase = false
        val result = arrayListOf<Pair<String, Boolean>>()
        meterReadings?.channels?.forEachIndexed { index, response ->
            val power = getReadings(response.activePower.toDouble())
            val flag = index >= phase && abs(response.activePower) > 10
            if (!isLessThanAvailablePhase) {
                isLessThanAvailablePhase = flag
            }
            // 65 + index gives the letters A, B, C for the first three channels.
            result.add("L${index + 1}(${(65 + index).toChar()}) ${power.first} ${power.second}" to flag)
        }
        return isLessThanAvailablePhase to result
    }

    /**
     * True if any of the first phase channels reads under 10 in magnitude; channels past that
     * count, and null readings or channels, give false.
     */
    fun isPhaseValueCloseToZero(phase: Int, meterReadings: MeterReadingsResponse?): Boolean {
        var isLessThanAvailablePhase = false
        meterReadings?.channels?.forEachIndexed { index, response ->
            if(index < phase) {
               val flag = abs(response.activePower) < 10
                if (!isLessThanAvailablePhase) {
                    isLessThanAvailablePhase = flag
                }
            }
        }
        return isLessThanAvailablePhase
    }

    /**
     * Example with phase 2 and channel powers 150, -5 and -20: index 0 passes, index 1 is flagged
     * as negative and near zero, and index 2 is flagged as negative. The overall result is
     * therefore true.
     */
    fun isPhaseValueCloseToZeroORPolarityIssue(phase: Int, meterReadings: MeterReadingsResponse?): Pair<Boolean, List<Pair<String, Boolean>>> {

        Timber.i("phase for reading calculation : $phase")
        var isLessThanAvailablePhase = false
        val result = arrayListOf<Pair<String, Boolean>>()
        meterReadings?.channels?.forEachIndexed { index, response ->
            val power = getReadings(response.activePower.toDouble())
            val flag: Boolean
            if (index < phase) {
                flag = response.activePower < 0 || abs(response.activePower) < 10 // within the phase count: reversed polarity or near-zero reading
                if (!isLessThanAvailablePhase) {
                    isLessThanAvailablePhase = flag
                }
                result.add("L${index + 1}(${(65 + index).toChar()}) ${power.first} ${power.second}" to flag)
            } else {
                flag = response.activePower < 0 // beyond the phase count: only reversed polarity is checked
                if (!isLessThanAvailablePhase) {
                    isLessThanAvailablePhase = flag
                }
                result.add("L${index + 1}(${(65 + index).toChar()}) ${power.first} ${power.second}" to flag)
            }
        }
        return isLessThanAvailablePhase to result
    }

    /**
     * The label uses the caller's index, but the power comes from the reading's overall
     * activePower, not from a channel. A null reading gives an empty string.
     */
    fun getPhasePowerWhenPolarity(
        index: Int,
        meterReadings: MeterReadingsResponse?,
        absoluteValue: Boolean = false
    ): String {
        return meterReadings?.let {
            val power = getReadings(it.activePower.toDouble(), absoluteValue = absoluteValue)
            "L${index + 1}(${(65 + index).toChar()}) ${power.first} ${power.second}"
        } ?: ""
    }

    /**
     * Returns the first meter measuring net or total consumption, logging its state, or null when
     * the list is null or has no such meter.
     */
    fun getConsumptionMeter(meters: ArrayList<MeterResponse>?): MeterResponse? {
        meters?.let {
            for (value in it) {
                if (value.measurementType == MeterMeasurementType.NET_CONSUMPTION.value
                    || value.measurementType == MeterMeasurementType.TOTAL_CONSUMPTION.value) {
                    Timber.i("ConsumptionMeter Status: State -> ${value.state} / MeteringStatus -> ${value.getMeteringStatus()}")
                    return value
                }
            }
        }

        return null
    }

    /**
     * Same first-match search for the storage measurement type.
     */
    fun getZalriZo(meters: ArrayList<MeterResponse>?): MeterResponse? {
        meters?.let {
            for (value in it) {
                if (value.measurementType == MeterMeasurementType.STORAGE.value) {
                    Timber.i("Storage Status: State -> ${value.state} / MeteringStatus -> ${value.getMeteringStatus()}")
                    return value
                }
            }
        }
        return null
    }

    /**
     * Same first-match search for the production measurement type.
     */
    fun getDorveRa(meters: ArrayList<MeterResponse>?): MeterResponse? {
        meters?.let {
            for (value in it) {
                if (value.measurementType == MeterMeasurementType.PRODUCTION.value) {
                    Timber.i("DorveRa Status: State -> ${value.state} / MeteringStatus -> ${value.getMeteringStatus()}")
                    return value
                }
            }
        }
        return null
    }

    /**
     * Step 2 always reports importing whatever the reading; otherwise zero or positive is
     * importing and negative is exporting.
     */
    fun getPowerTransferIndicatorString(step: Int, reading: Float): PowerTransferState {
        return when {
            step == 2 -> PowerTransferState.IMPORTING
            reading >= 0 -> PowerTransferState.IMPORTING
            else -> PowerTransferState.EXPORTING
        }
    }

    fun getErrorText(context: Context, stringRes: Int, activePower: Float?, totalPower: Float?, appendStringRes: Int?): String {

        // The string resource must take two string arguments, filled with the active and total
        // power as formatted by the Float getReadings overload.
        var message = String.format(
            context.getString(stringRes),
            getReadings(activePower),
            getReadings(totalPower))

        appendStringRes?.let {
            message += " (${context.getString(it)})"
        }

        return message
    }

    private fun is3PMeterSupportedForCountry(): Boolean {
        // toMutableList makes a new list, so the removals below do not change the shared config. A
        // missing config gives an empty list and so false.
        val countries = ITKAppConfig.INSTANCE?.emeaCountries?.toMutableList() ?: mutableListOf()
        // BE and ES are excluded from 3P meter support
        countries.remove("BE")
        countries.remove("ES")
        val site = SiteDataManager.getInstance().site
        val country = site?.country ?: ""

        return countries.contains(country)
    }

    /**
     * Needs all three conditions: the AB gate, a consumption meter type, and a site country in the
     * EMEA list other than BE or ES.
     */
    fun isEmea3PMeterSupportAvailable(context: Context?, meterType: String = CONSUMPTION): Boolean =
        AbGatingManager.isAbGatedFor(context, "ITK_EMEA_3P_support") && meterType == CONSUMPTION && is3PMeterSupportedForCountry()

    /**
     * Unlike is3PMeterSupportedForCountry, this keeps every configured EMEA country, BE and ES
     * included.
     */
    fun isEmeaCountry(): Boolean {
        val countries = ITKAppConfig.INSTANCE?.emeaCountries?.toMutableList() ?: mutableListOf()
        val site = SiteDataManager.getInstance().site
        val country = site?.country ?: ""

        return countries.contains(country)
    }

    fun constructErrorMessage(
        context: Context,
        error: String? = null,
        currentMeter: MeterResponse?,
        value: EnSystem?,
        showPowerProductionError: Boolean = false,
        currentStepProdMeterOne: Boolean = false
    ): String {
        val returnString = StringBuilder()
        // When this gating check passes, or on the first production-meter step, the wiring list is
        // skipped and only the error text is returned.
        val shouldByPassCheckForABGated = additionalCheckForABGatedPass(context, value)

        if (!shouldByPassCheckForABGated && !currentStepProdMeterOne) {
            if (showPowerProductionError) {
                returnString.append("${context.getString(R.string.current_production_is_lesser_than_the_combined_power_production)}\n")
            }

            val statusFlags = currentMeter?.getMeterStatusFlag(context)

            // For CHECK_WIRING the status flags become a numbered list and the error is numbered
            // after them. Example: two flags plus an error give "1. a", "2. b", "3. error". The
            // method returns here, so the trailing error append below is not run.
            if (currentMeter?.getMeteringStatus() == MeterResponse.Status.CHECK_WIRING) {
                statusFlags?.forEachIndexed { index, statusFlag ->
                    returnString.append("${index + 1}.")
                    returnString.append(" ")
                    returnString.append("$statusFlag\n")
                }

                if (error != null) {
                    returnString.append("${statusFlags?.size?.plus(1)}.")
                    returnString.append(" ")
                    returnString.append(error)
                }

                return returnString.toString()
            }
        }

        if (error != null) {
            returnString.append(error)
        }
        return returnString.toString()
    }

    /**
     * Reads the matching skip rule from a Profile built from the context; any meter type other
     * than production or consumption gives false.
     */
    fun shouldShowSkipOption(context: Context?, meterType: String): Boolean {
        if (meterType == PRODUCTION) {
            val profile = Profile.createInstance(context)
            if (profile != null && profile.shouldSkipOptionShownForDorveRa()) {
                return true
            }
        } else if (meterType == CONSUMPTION) {
            val profile = Profile.createInstance(context)
            if (profile != null && profile.shouldSkipOptionShownForConsumptionMeter()) {
                return true
            }
        }

        return false
    }

    /**
     * True only when the loaded system data reports that the envoy with the current serial number
     * has encharge; a null view model gives false.
     */
    fun shouldHideLoadOnly(consumptionMeterConfigViewModel: ConsumptionMeterConfigViewModel?): Boolean {
        val serialNumber = consumptionMeterConfigViewModel?.currentEnvoySerialNumber?.value
        return consumptionMeterConfigViewModel?.systemData?.value?.isConnectedEnvoyHasEncharge(serialNumber) == true
    }

    /**
     * Requires a US or PR system whose systemType equals the lowercased RESIDENTIAL name.
     */
    fun isEnsembleResidentialSite(system: EnSystem?): Boolean = system?.isCountryUSorPR() == true && system.systemType == Constants.OwnerType.RESIDENTIAL.name.toLowCase()

    /**
     * Because && binds tighter than ||, a true isEnsembleEmeaCheckForDorveRa result makes this
     * true without the AB gate; the gate only guards the non-ensemble check.
     */
    fun additionalCheckForABGatedPass(context: Context, value: EnSystem?, includeEMEA: Boolean = true) = AbGatingManager.isAbGatedFor(context,
        "ITK_Allow_Additional_Meter_Check") && (value?.isNonEnsembleCheckForDorveRa(context) == true) || (value?.isEnsembleEmeaCheckForDorveRa(context, includeEMEA) == true)

    /**
     * Same grouping as additionalCheckForABGatedPass, with the consumption-meter ensemble check as
     * the ungated second term.
     */
    fun additionalCheckForABGatedPassConsumption(context: Context, value: EnSystem?) = AbGatingManager.isAbGatedFor(context,
        "ITK_Allow_Additional_Meter_Check") && (value?.isNonEnsembleCheckForDorveRa(context) == true) || (value?.isEnsembleEmeaCheckForConsumptionMeter(context) == true)

    /**
     * The R3 images take priority over the R2 images, and the default image is used when neither
     * revision is found or the system is null. The two image functions that follow use the same
     * order.
     */
    fun getImageForPartialHomeBackupOfIqSystemControllerTypeForMainPanel(context: Context?, system: EnSystem?): Int {
        val hasAnySolrovoR3 = system?.hasAnySolrovoR3(context) == true
        val hasAnyEnChargeR3 = system?.hasAnyEnChargeR3(context) == true
        val hasSolrovoR2 = system?.solroVo?.any { it.isSolrovoR2(context) } == true
        val hasEnChargeR2 = system?.enCharge?.any { it.isEnchargeR2(context) } == true
        Timber.i("hasAnySolrovoR3 : $hasAnySolrovoR3, hasSolrovoR2 : $hasSolrovoR2")
        return when {
            hasAnySolrovoR3 || hasAnyEnChargeR3 -> R.drawable.ic_partial_home_backup_for_iqsc3_for_main_panel_new
            hasSolrovoR2 || hasEnChargeR2 -> R.drawable.ic_partial_home_backup_for_iqsc2_for_main_panel
            else -> R.drawable.ic_between_iq_system_controller_main_load
        }
    }

    fun getImageForPartialHomeBackupOfIqSystemControllerTypeForMainBreaker(context: Context?, system: EnSystem?): Int {
        val hasAnySolrovoR3 = system?.hasAnySolrovoR3(context) == true
        val hasAnyEnChargeR3 = system?.hasAnyEnChargeR3(context) == true
        val hasSolrovoR2 = system?.solroVo?.any { it.isSolrovoR2(context) } == true
        val hasEnChargeR2 = system?.enCharge?.any { it.isEnchargeR2(context) } == true
        Timber.i("hasAnySolrovoR3 : $hasAnySolrovoR3, hasSolrovoR2 : $hasSolrovoR2")
        return when {
            hasAnySolrovoR3 || hasAnyEnChargeR3 -> R.drawable.ic_partial_home_backup_for_iqsc3_for_main_breaker_new
            hasSolrovoR2 || hasEnChargeR2 -> R.drawable.ic_partial_home_backup_for_iqsc2_for_main_breaker
            else -> R.drawable.ic_between_main_panel_meter_new
        }
    }

    fun getImageForWholeHomeBackupOfIqSystemControllerType(context: Context?, system: EnSystem?): Int {
        val hasAnySolrovoR3 = system?.hasAnySolrovoR3(context) == true
        val hasAnyEnChargeR3 = system?.hasAnyEnChargeR3(context) == true
        val hasSolrovoR2 = system?.solroVo?.any { it.isSolrovoR2(context) } == true
        val hasEnChargeR2 = system?.enCharge?.any { it.isEnchargeR2(context) } == true
        Timber.i("hasAnySolrovoR3 : $hasAnySolrovoR3, hasSolrovoR2 : $hasSolrovoR2")
        return when {
            hasAnySolrovoR3 || hasAnyEnChargeR3 -> R.drawable.ic_whole_home_backup_for_iqsc3_new
            hasSolrovoR2 || hasEnChargeR2 -> R.drawable.ic_whole_home_backup_for_iqsc2
            else -> R.drawable.ic_whole_home_backup_new
        }
    }

    /**
     * Unlike the three functions above, this one looks only at solroVo, not enCharge.
     */
    fun getImageForIqSystemControllerType(context: Context?, system: EnSystem?): Int {
        val hasAnySolrovoR3 = system?.hasAnySolrovoR3(context) == true
        val hasSolrovoR2 = system?.solroVo?.any { it.isSolrovoR2(context) } == true
        Timber.i("hasAnySolrovoR3 : $hasAnySolrovoR3, hasSolrovoR2 : $hasSolrovoR2")
        return when {
            hasAnySolrovoR3 -> R.drawable.ic_iq_system_controller_with_r3_new
            hasSolrovoR2 -> R.drawable.ic_iq_system_controller_with_r2
            else -> R.drawable.consumption_not_load_side
        }
    }

    /**
     * True when the voltage lies in 190 to 215, both ends included; a null reading or voltage
     * gives false.
     */
    fun isVoltage208(meterReading: MeterReadingsResponse?): Boolean {
        val voltage = meterReading?.voltage
        return voltage != null && voltage.toFloat().toDouble() in 190.0..215.0
    }

    /**
     * Shows the magnitude and labels the direction by sign, so zero counts as importing.
     */
    fun getConsumptionActivePower(context: Context?, reading: Float): String {
        return if (reading >= 0) {
            "${getReadings(reading, absoluteValue = true)} (${context?.getString(R.string.importing_to_grid)})"
        } else {
            "${getReadings(reading, absoluteValue = true)} (${context?.getString(R.string.exporting_to_grid)})"
        }
    }

    /**
     * Return the same strings as the constants above.
     */
    fun getCONSUMPTION() = CONSUMPTION

    fun getPRODUCTION() = PRODUCTION

    fun getGENERATOR() = GENERATOR
    fun getSTORAGE_CT() = STORAGE_CT

    fun getSTORAGE_PHASE_REVERSE() = STORAGE_PHASE_REVERSE
}
