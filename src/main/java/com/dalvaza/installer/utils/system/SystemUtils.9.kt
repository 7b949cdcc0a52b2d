package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDeviceValidationResponse
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.state.hasAnySolrovoR1
import com.dalvaza.installer.model.data.state.hasAnySolrovoR1orR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR1R2
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR2R3
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasEnchargeR1
import com.dalvaza.installer.model.data.state.hasEnchargeR2
import com.dalvaza.installer.model.data.state.isSystemHasMSeriesMicros
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Constants.EnsembleReplacementValidationResult
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.bribetro.model.ENHOEnvSpecificUrl
import com.google.gson.Gson
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.regex.Pattern
import timber.log.Timber

object SystemUtils {

    fun shouldShowPCS(context:Context?, system: EnSystem?): Boolean{

        val systemCategory = system?.getSystemCategory(context)
        // ROW systems never show PCS, even when they have a compatible Envoy.
        if (systemCategory == SystemCategory.ROW)
            return false

        // A known system with zero expected Enpowers hides PCS. A null system skips this check,
        // but then has no envoys, so it still returns false.
        if (system != null && system.expSolrovoCount==0)
            return false

        // True as soon as any one Envoy has a PCS-compatible part number. A null part number is
        // checked as "".
        val envoys: List<Envoy> = system?.envoys ?: ArrayList()

        for (envoy in envoys) {
            val partNum = envoy.partNumber.orEmpty()
            if(SystemUtils.isPcsCompatibleEnvoy(partNum, context)){
                return true
            }
        }
        return false
    }

    fun shouldShowMPUAvoidance(context:Context?, system: EnSystem?):Boolean{

        if (system == null)
            return false

        val isPVOnlySystem = !system.isSystemHasAnyEnsembleDevices(context)
        val hasIQ8Pvs = system.hasIQ8Pvs(context)
        val hasIQ7Pvs = system.hasIQ7Pvs(context)
        val isSystemHasMSeriesMicros = system.isSystemHasMSeriesMicros(context)

        val hasAnySolrovoR1orR2 = system.hasAnySolrovoR1orR2(context)
        val hasAnySolrovoR1 = system.hasAnySolrovoR1(context)
        val hasAnySolrovoR2 = system.hasAnySolrovoR2(context)
        val hasAnySolrovoR3 = system.hasAnySolrovoR3(context)
        val GridTied = !system.isSystemHasSolrovo()

        val hasAnyEnChargeR3 = system.hasAnyEnChargeR3(context)
        val hasAnyEnChargeR2R3 = system.hasAnyEnChargeR2R3(context)
        val hasAnyEnChargeR1R2 = system.hasAnyEnChargeR1R2(context)
        val hasEnchargeR1 = system.hasEnchargeR1(context, null)
        val hasEnchargeR2 = system.hasEnchargeR2(context)

        val isNonDalvazaPvInSystem = system.isSystemHasNonDalvazaPvAdded(context, null)
        val itkPCSAbGatingEnabled = AbGatingManager.isAbGatedFor(context, "ITK_PCS_8_2_1_release")
        val isSystemHasSolrovo = system.isSystemHasSolrovo()

        Timber.i(
            """
            PCS Improvements: shouldShowMPUAvoidance    
            isPVOnlySystem: $isPVOnlySystem
            hasIQ8Pvs: $hasIQ8Pvs
            hasIQ7Pvs: $hasIQ7Pvs
            isSystemHasMSeriesMicros: $isSystemHasMSeriesMicros
            hasAnySolrovoR1orR2: $hasAnySolrovoR1orR2
            hasAnySolrovoR1: $hasAnySolrovoR1
            hasAnySolrovoR2: $hasAnySolrovoR2
            hasAnySolrovoR3: $hasAnySolrovoR3
            gridTied: $GridTied
            hasEnchargeR1: $hasEnchargeR1
            hasEnchargeR2: $hasEnchargeR2
            hasAnyEnChargeR3: $hasAnyEnChargeR3
            hasAnyEnChargeR2R3: $hasAnyEnChargeR2R3
            hasAnyEnChargeR1R2: $hasAnyEnChargeR1R2
            isSystemHasNonDalvazaPvAdded: $isNonDalvazaPvInSystem
            itkPCSAbGatingEnabled: $itkPCSAbGatingEnabled
            isSystemHasSolrovo: $isSystemHasSolrovo
        """
        )
        // Branches are checked in order and any match shows MPU avoidance. Only the final else
        // returns false.
        if (isPVOnlySystem && (hasIQ8Pvs)) {
            Timber.i("system is iq 8 pv only, show mpu")
        } else if ((hasIQ7Pvs || hasIQ8Pvs) && hasAnySolrovoR1orR2) {
            Timber.i(" is installing iq7 - (system.installingIQ7PV), is installing iq8 - (system.installingIQ8PV) ,system has solrovo R1 or R2, And encharges r1 or r2. Show mpu")
        } else if (hasIQ8Pvs && hasAnySolrovoR3) {
            Timber.i("system has solrovo R3 and is installing iq8 pv. Show mpu")
        } else if (hasIQ8Pvs && GridTied && (hasEnchargeR2 || hasAnyEnChargeR3)
            && itkPCSAbGatingEnabled) {
            Timber.i("system has encharge R2 or R3 , is installing iq8 pv and the pcs AB flag is enabled. Show mpu")
        } else if (isNonDalvazaPvInSystem && hasAnyEnChargeR3) {
            Timber.i("has non dalvaza pv and encharge r3. Show mpu")
        } else {
            Timber.i("pcs 8_2_1 flag enabled - (pcsABFlag). Do not show mpu as no conditions satisfied")
            return false
        }

        return true
    }

    /**
     * A null system gives a null category, so it falls to the else branch rather than returning
     * false.
     */
    fun shouldShowStorageCT(context: Context?, system: EnSystem?): Boolean = when (system?.getSystemCategory(context)) {
        SystemCategory.ROW, SystemCategory.ENSEMBLE -> false
        else -> {
            val connectedEnvoySerialNumber = SiteDataManager.instance.apModeEnvoySN
            // Storage CT is offered only when the connected AP-mode Envoy is at index 0 of the
            // system's envoys. It also needs R3 Encharge or the R2-specific check.
            getEnvoyIndexFromSerialNumber(system, connectedEnvoySerialNumber) == 0 &&
                    (isEnchargeTypeR3(context, system) ||
                            shouldShowStorageCTForR2(context, system, connectedEnvoySerialNumber))
        }
    }

    fun shouldShowRestrictEnsembleInstallation(context: Context?, system: EnSystem?): Boolean {
        var restrictEnsembleInstallationEnabled = false

        // When this gate is on, the restriction is disabled entirely.
        if (AbGatingManager.isAbGatedFor(context, "ITK_Restrict_Ens_Installation_208V"))
            return false

        if (system?.getSystemCategory(context) == SystemCategory.ENSEMBLE) {
            val hasSolrovoOrEncharge = (system?.expSolrovoCount ?: 0) > 0 ||
                    (system?.expEnchargeCount ?: 0) > 0

            if (hasSolrovoOrEncharge) {
                // A restriction applies only to an ENSEMBLE system that expects Solrovo or
                // Encharge and has at least one circuit phase explicitly marked blocked.
                val blockedCircuits = system?.envoyCircuitPhase?.any { it?.blocked == true } == true
                if (blockedCircuits)
                    restrictEnsembleInstallationEnabled = true
            }
        }

        return restrictEnsembleInstallationEnabled
    }

    fun shouldShowOfflinePopup(context: Context?, type: DeviceType, partNumber: String?): Boolean {
        // When the device is online, the popup is never shown.
        if (NetworkUtility.isDeviceOnLine(context))
            return false

        // When the geo-check gate is on, the popup always shows while offline, whatever the device
        // type or part number.
        if (AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check"))
            return true

        if (!checkIfOfflineScanRestricted(context, type))
            return false

        // For restricted types, the popup shows only if no part number is known yet.
        return partNumber.isNullOrEmpty()
    }

    fun isSupportedForTorriLiaDCISetUp(context: Context, system: EnSystem?): Boolean {
        if (!AbGatingManager.isAbGatedFor(context, "ITK_TorriLia_DCI")) {
            Timber.i("IQ Relay DCI: Not supported ABGating ITK_Q_RELAY_DCI disabled")
            return false
        }
        // A null system passes the country check, so only the AB gate decides.
        if (system != null && !system.isDCISupportByCountry()) {
            Timber.i("IQ Relay DCI: Not supported county not supported")
            return false
        }
        return true
    }

    fun shouldAllowPELConfiguration(context: Context?, system: EnSystem?): Boolean {
        val isROW = system?.getSystemCategory(context) == SystemCategory.ROW
        val hasAnySolrovoR3 = system?.hasAnySolrovoR3(context) ?: false

        Timber.d("shouldAllowPELConfiguration - isROW : $isROW, hasAnySolrovoR3 : $hasAnySolrovoR3")

        // ROW systems with R3 Solrovo bypass the PEL-percent and metered-Envoy checks.
        return if (isROW && hasAnySolrovoR3) {
            Timber.d("shouldAllowPELConfiguration : returning true for ROW system")
            true

        } else {
            val expectedResult = system?.isPELPercentForPVEnabled(context) == true && hasSMeteredRowEnvoy(system, context) == true
            Timber.d("shouldAllowPELConfiguration : returning $expectedResult for other system")
            expectedResult
        }
    }

    fun shouldAllowPelSummary(context: Context?, system: EnSystem?): Boolean {
        val pelSettings = if (context != null && system != null) {
            DatabaseHelper.getInstance(context).pelSettingsDao()
                .getPELSettings(system.systemId)
        } else null
        // The summary requires both that configuration is allowed and that stored PEL settings
        // exist with enable set. Missing context, system or settings give false.
        return shouldAllowPELConfiguration(context, system) && pelSettings?.enable ?: false
    }

    fun shouldRestrictIQ8PVProvision(context: Context?, system: EnSystem?): Boolean {
        var isRestrictIQ8PVProvision = false

        when {
            // The Solrovo type is looked up again for the R2 branch. R1 always restricts, while R2
            // restricts only when DER mapping is missing. An alert is shown only when context is
            // non-null.
            getSolrovoTypeFromSystem(context, system) == SolrovoType.SOLROVO_R1 -> {
                isRestrictIQ8PVProvision = true
                if (context != null) {
                    context.resources?.getString(R.string.envoy_error)?.let { errorText ->
                        val incompatibilityMsg: String = String.format(
                            context.resources.getString(
                                R.string.solrovo_incompatible_with_iq8pv,
                                system?.solroVo?.first()?.serialNumber
                            )
                        )
                        DialogUtils.showAlertDialog(context, errorText, incompatibilityMsg)
                    }
                }
            }

            getSolrovoTypeFromSystem(context, system) == SolrovoType.SOLROVO_R2 -> {
                if (system?.der == null) {
                    isRestrictIQ8PVProvision = true
                    if (context != null) {
                        context.resources?.getString(R.string.envoy_error)?.let { errorText ->
                            DialogUtils.showAlertDialog(
                                context, errorText,
                                context.resources.getString(R.string.solrovo_der_mapping_is_missing)
                            )
                        }
                    }
                }
            }
        }

        return isRestrictIQ8PVProvision
    }

    /**
     * This compares the lowercased COMMERCIAL name against systemType exactly. A null system gives
     * false.
     */
    fun isSystemCommercial(system: EnSystem?): Boolean =
        system?.systemType == Constants.OwnerType.COMMERCIAL.name.toLowCase()


    /**
     * The ratio check needs a known category, exactly one expected Envoy, and at least one
     * expected Solrovo and one expected Encharge.
     */
    fun shouldCheckForPVStorageRatio(context: Context?, system: EnSystem?): Boolean =
        system?.getSystemCategory(context) != SystemCategory.NONE && system?.expectedEnvoyCount == 1
            && (system?.expSolrovoCount ?: 0) > 0 && (system?.expEnchargeCount ?: 0) > 0

    /**
     * Null when the system or its inverter list is missing; otherwise true only if
     * every inverter's microinverter type contains [type].
     */
    fun shouldNotShowExpectedEnchargeRatioAlert(context: Context?, system: EnSystem?, type: String): Boolean? {
        // Only an empty inverter list returns true. A null system or null inverter list falls
        // through, and the safe calls below then yield null.
        if (system?.inverters?.isEmpty() == true) {
            return true
        }
        // An inverter whose part number is null is checked as "". An unknown micro type counts as
        // false, so one unmatched inverter makes the whole result false.
        return system?.inverters?.all { inverter ->
            Constants.getMicroinverterTypeFromPartNumber(
                context,
                DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")
            )?.contains(type) ?: false
        }
    }

    fun parseEnvoySwVersion(version: String?): String? {
        Timber.i("Envoy SW Version: $version")
        version ?: run { return null }
        // Regular expression to match the version number format
        val regex = "(\\d+)\\.(\\d+)\\.(\\d+)"
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(version)

        // The inner return exits the function directly, so the if-expression's value is never
        // used. For example, "7.6.175 rel" yields "7.6.175". Only the first x.y.z match is taken.
        return if (matcher.find()) {
            return matcher.group(0) // Return the matched version number
        } else {
            null // Return null if no match is found
        }
    }

    fun parseEnvJson(context: Context?): ENHOEnvSpecificUrl? {
        try {
            return context?.assets?.open("env.json")?.let { inputStream ->
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                Gson().fromJson(
                    String(buffer, Charset.defaultCharset()),
                    ENHOEnvSpecificUrl::class.java
                )
            }
        } catch (error: Exception) {
            Timber.e("exception while parsing env json")
            return null
        }
    }

    fun isSystemSupportingQrelays(context: Context?, system: EnSystem): Boolean =
        system.isTorriLiaEnabled(context) && system.getSystemCategory(context) != SystemCategory.ROW


    /**
     * Checks whether the first device of the validation response may be used as a replacement.
     *
     * @param response
     * @return the validation result and the parent's serial number, or an empty string
     */
    fun isReplacementDeviceValid(
        response: EnsembleDeviceValidationResponse?
    ): Pair<EnsembleReplacementValidationResult, String> {

        var status = EnsembleReplacementValidationResult.DEVICE_NOT_FOUND
        var deviceProductSerialNumber = ""

        // Only the first device in the response is examined. A null response or empty device list
        // leaves the result as DEVICE_NOT_FOUND with an empty serial number.
        response?.takeIf { it.devices.isNotEmpty() }?.devices?.get(0)?.let {
            // A device without a part number is treated like a missing device, and its status
            // stays DEVICE_NOT_FOUND.
            if (it.partNum.isNullOrEmpty().not()) {
                when (val parent = it.parent) {
                    null -> {
                        // Only an explicit false counts as active. A null retired flag falls to
                        // VALID.
                        status = if (it.retired == false) {
                            EnsembleReplacementValidationResult.PART_OF_ACTIVE_DEVICE
                        } else {
                            EnsembleReplacementValidationResult.VALID
                        }
                    }
                    else -> {
                        // With a parent present, the parent's retired flag decides the status, not
                        // the device's own flag, and the parent's serial number is returned.
                        deviceProductSerialNumber = parent.serialNum
                        status = if (parent.retired == false) {
                            EnsembleReplacementValidationResult.PART_OF_ACTIVE_DEVICE
                        } else {
                            EnsembleReplacementValidationResult.VALID
                        }
                    }
                }
            }
        }
        Timber.i("isReplacementDeviceValid : $status deviceProductSerialNumber : $deviceProductSerialNumber")
        return Pair(status, deviceProductSerialNumber)
    }

    fun shouldPerformEnchargeDischargeTest(country: String?): Boolean =
        Constants.ENCHARGE_DISCHARGE_TEST_SUPPORTED_COUNTRIES.any { it == country }

}
