package com.dalvaza.installer.utils.system

import android.content.Context
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MicroErrorType
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.isNem3Site
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.CellModemType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import timber.log.Timber

object SystemUtils {

    /**
     * Checks whether the micro inverters being moved to the envoy with [selectedEnvoyRefID] clash with
     * the micro inverters already on that envoy (IQ8D / IQ8 mixing, or string inverters on the main envoy).
     *
     * @param nonEnsembleDeviceList the devices being moved
     * @param selectedEnvoyRefID the ref id of the envoy the devices are moved to
     * @return the kind of mismatch found, or [MicroErrorType.NONE]
     */
    fun hasAnyMicroInvertersMismatch(
        context: Context?,
        system: EnSystem?,
        nonEnsembleDeviceList: ArrayList<ChangeMicroData>,
        selectedEnvoyRefID: Int,
    ): MicroErrorType {
        // Matched by serial number only, so listed devices that are not in system.inverters are
        // silently ignored.
        val movingInverters = ArrayList<Inverter>()
        system?.inverters?.forEach { inverter ->
            if (nonEnsembleDeviceList.find { it.serialNumber == inverter.serialNumber } != null) {
                movingInverters.add(inverter)
            }
        }
        val selectedEnvoy = system?.envoys?.find { it.envoyRefId == selectedEnvoyRefID }
        val isEnvoyOfIQ8D = IQ8DUtils.isEnvoyOfQD(context, selectedEnvoy?.partNumber)
        // Null when the system or its inverter list is null; the empty checks below then compare
        // with true, so a null list matches neither the isEmpty nor the isNotEmpty branches.
        val microsOnToEnvoy = system?.inverters?.filter { it.envoyRefId == selectedEnvoyRefID }
        val toEnvoyMicros = invertersToSerialAndPartNumbers(microsOnToEnvoy)
        val movingMicros = invertersToSerialAndPartNumbers(movingInverters)
        val isToEnvoyContainsIQ8DMicro = hasMicroInverter(context, "IQ8D", toEnvoyMicros)
        val isToEnvoyContainsIQ8Micro = hasMicroInverter(context, "IQ8", toEnvoyMicros)
        val isMovingContainsIQ8Micro = hasMicroInverter(context, "IQ8", movingMicros)
        val isMovingContainsIQ8DMicro = hasMicroInverter(context, "IQ8D", movingMicros)
        val isMovingContainsAtleastIQ8DMicro = hasAnyMicroInverter(context, "IQ8D", movingMicros)
        val isMovingContainsAtleastIQ8Micro = hasAnyMicroInverter(context, "IQ8", movingMicros)
        // String inverters only count for the main envoy
        val isStringInverterPresent = if (selectedEnvoyRefID == 0) {
            val expThirdPartyPvCount = system?.multiEnvoyDeviceCount
                ?.find { it.envoyId == selectedEnvoyRefID }?.expThirdPartyPvCount ?: 0
            // Either an expected third-party PV count above zero or at least one added non-Dalvaza
            // PV is enough.
            expThirdPartyPvCount > 0 || (system?.nonDalvazaPvs?.size ?: 0) > 0
        } else {
            false
        }
        Timber.i(
            """
            selectedEnvoyRefID: $selectedEnvoyRefID
            isStringInverterPresent: $isStringInverterPresent
            microsOnToEnvoy : isEmpty? ${microsOnToEnvoy?.isEmpty() == true}
            isEnvoyOfIQ8D : $isEnvoyOfIQ8D,
            isToEnvoyContainsIQ8DMicro : $isToEnvoyContainsIQ8DMicro
            isMovingContainsIQ8DMicro : $isMovingContainsIQ8DMicro
            isToEnvoyContainsIQ8Micro : $isToEnvoyContainsIQ8Micro
            isMovingContainsIQ8Micro : $isMovingContainsIQ8Micro
            isMovingContainsAtleastIQ8DMicro : $isMovingContainsAtleastIQ8DMicro
            isMovingContainsAtleastIQ8Micro : $isMovingContainsAtleastIQ8Micro
            """.trimIndent()
        )
        // Order matters: the first matching branch wins, so a string inverter on the main envoy is
        // reported before any IQ8D or IQ8 mix, and the IQ8D checks run before the IQ8 ones.
        return when {
            isStringInverterPresent -> MicroErrorType.STRING_INVERTER
            // An empty target envoy can still clash: an IQ8D envoy with no micros yet only accepts
            // a move made up entirely of IQ8D micros.
            microsOnToEnvoy?.isEmpty() == true && isEnvoyOfIQ8D && !isMovingContainsIQ8DMicro ->
                MicroErrorType.IQ8D_OTHER
            // A non-IQ8D envoy with no micros rejects the move if even one moving micro is IQ8D.
            microsOnToEnvoy?.isEmpty() == true && !isEnvoyOfIQ8D && isMovingContainsAtleastIQ8DMicro ->
                MicroErrorType.IQ8D_OTHER
            isToEnvoyContainsIQ8DMicro && !isMovingContainsIQ8DMicro -> MicroErrorType.IQ8D_OTHER
            !isToEnvoyContainsIQ8DMicro && isMovingContainsIQ8DMicro -> MicroErrorType.IQ8D_OTHER
            // The IQ8 checks only compare against micros already on the target envoy; an empty
            // envoy is handled by the last IQ8 branch instead.
            microsOnToEnvoy?.isNotEmpty() == true && isToEnvoyContainsIQ8Micro && !isMovingContainsIQ8Micro ->
                MicroErrorType.IQ8_OTHER
            microsOnToEnvoy?.isNotEmpty() == true && !isToEnvoyContainsIQ8Micro && isMovingContainsIQ8Micro ->
                MicroErrorType.IQ8_OTHER
            // Flags a mixed move onto an empty envoy: some moving micros are IQ8 but not all of
            // them.
            microsOnToEnvoy?.isEmpty() == true && !isMovingContainsIQ8Micro && isMovingContainsAtleastIQ8Micro ->
                MicroErrorType.IQ8_OTHER
            else -> MicroErrorType.NONE
        }
    }

    /**
     * Function to check whether an EnSystem has any encharges not reported by an envoy.
     *
     * @param system the EnSystem to check
     * @return true if the system has an encharge with an empty reporting envoy, false otherwise,
     * or null if the system or its encharge list is null
     */
    fun hasEnchargesWithoutReportingEnvoy(system: EnSystem?): Boolean? {
        // Encharges with a null reporting envoy do not count; only an empty value does.
        return system?.encharges?.any { it.reportingEnvoy?.isEmpty() == true }
    }

    /**
     * This function identifies if the micro inverters are of [type]
     *
     * @param system the current enSystem
     * @param type of the micro inverter in [Constants.MicroinverterType]
     * @param envoyIndex to get associated inverter list
     * @return true if the micro inverters were found, false otherwise.
     */
    fun hasMicroInverter(
        context: Context?,
        type: String,
        system: EnSystem?,
        envoyIndex: Int,
    ): Boolean {
        val serialAndPartNumbers = system?.invertersToSerialAndPartNumbers(envoyIndex) ?: emptyList()
        return hasMicroInverter(context, type, serialAndPartNumbers)
    }

    /**
     * This function identifies if the micro inverters are of [type]
     *
     * @param system the current enSystem
     * @param type of the micro inverter in [Constants.MicroinverterType]
     * @return true if the micro inverters were found, false otherwise.
     */
    fun hasMicroInverterOfType(
        context: Context?,
        type: String,
        system: EnSystem?,
    ): Boolean? {
        // An empty list gives false, while a null system or null inverter list falls through and
        // returns null.
        return if (system?.inverters?.isEmpty() == true) {
            false // no inverter;
        } else {
            system?.inverters?.any {
                val partNumber = it.partNumber.orEmpty()
                val invertersType = Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(partNumber)
                )
                // Uses contains, so a type such as "IQ8" also matches any longer type string that
                // includes it.
                return@any invertersType?.contains(type) == true
            }
        }
    }

    /**
     * This function identifies if the micro inverters are not of [type]
     *
     * @param system the current enSystem
     * @param type of the micro inverter in [Constants.MicroinverterType]
     * @param envoyIndex to get associated inverter list
     * @return true if the micro inverters were found, false otherwise.
     */
    fun hasOtherMicroInverters(
        context: Context?,
        type: String,
        system: EnSystem?,
        envoyIndex: Int,
    ): Boolean {
        val serialAndPartNumbers = system?.invertersToSerialAndPartNumbers(envoyIndex) ?: emptyList()
        return hasOtherMicroInverters(context, type, serialAndPartNumbers)
    }

    /**
     * This function checks if at least one EnsembleDevice (encharge, solrovo or extender) is provisioned.
     * If any of the normal device counts is greater than 0 then the system has at least one provisioned device.
     */
    fun isAtleastOneEnsembleDeviceProvisioned(context: Context, system: EnSystem?): Boolean {
        // A null system means nothing is provisioned.
        system?.let { system ->
            val isAp = EnvoyHelper.isConnectedViaAPMode(context)
            val enchargeCount = getDeviceNormalCount(system.encharges, isAp)
            val solrovoCount = getDeviceNormalCount(system.solroVo, isAp)
            // Extenders use a separate count path, based on the count detected outside AP mode,
            // rather than the extender device list.
            val extCount = getExtenderNormalCount(system.extenderDetectedCountInNonApMode, isAp)
            return (enchargeCount > 0 || solrovoCount > 0 || extCount > 0)
        }
        return false
    }

    fun isBatteryModeSupported(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false
        val isNem3Site = system.isNem3Site
        val expEnchargeCount = system.expEnchargeCount
        val isNemABFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_NEM_3_0")
        Timber.i(
            "Battery Mode: isBatteryModeSupported isNem3Site $isNem3Site expEnchargeCount $expEnchargeCount isNemABFlagEnabled $isNemABFlagEnabled"
        )
        // All three must hold: the NEM 3.0 gate is on, the site is NEM 3, and at least one
        // encharge is expected.
        return isNemABFlagEnabled && isNem3Site && expEnchargeCount > 0
    }

    /**
     * Function to check if activation of encharge oversubscription support is already in place success fully for site
     *
     * Logic:
     *
     * If the site does not require encharge oversubscription, return true.
     *
     * Otherwise,
     * get the encharge over subscription status from pcs support settings.
     *
     * If the above encharge support is already enabled,
     * or the site is compatible with no upgrade needed, return true. Else return false.
     *
     * @param context Context
     * @param system EnSystem
     * @return Boolean
     */
    fun isEnchargeOverSubscriptionAlreadyEnabled(context: Context?, system: EnSystem?): Boolean {
        if (context == null) return false
        if (system == null) return false
        // A site that does not need oversubscription counts as already enabled, so callers need
        // not block on it.
        if (!isEnchargeOverSubscriptionRequired(context, system)) {
            return true
        }
        var enchargeOverSubscriptionActivated = false
        val pcsDbInstance = DatabaseHelper.getInstance(context).pcsSettingDao()
        // Reads the locally stored PCS settings by system id; a null result is still passed on to
        // the status lookup.
        val pcsSetting: PcsSettingData? = pcsDbInstance.getPcsDetail(system.systemId.toString())
        val status = Utility.getEnchargeOversubscriptionStatus(context, system, pcsSetting)
        Timber.i("isEnchargeOverSubscriptionAlreadyEnabled: status: $status")

        // Only ENABLED and COMPATIBLE_NO_UPGRADE_NEEDED count as activated; every other status
        // returns false.
        when (status) {
            Constants.EnchargeOverSubscriptionStatus.ENABLED,
            Constants.EnchargeOverSubscriptionStatus.COMPATIBLE_NO_UPGRADE_NEEDED -> {
                enchargeOverSubscriptionActivated = true
            }
            else -> {} // Do nothing
        }

        return enchargeOverSubscriptionActivated
    }

    /**
     * Checks if an EnSystem requires encharge oversubscription with the current configuration
     *
     * Conditions are:
     * 1.The encharge oversubscription support is enabled.
     * 2.The site has r3 encharge present in it.
     * 3.There is no any non Dalvaza Pv added to the site.
     *
     * @param system     the EnSystem to check
     * @param skipABGatingCheck skips the AB gating check of condition 1 when true
     * @return true if enabled with current configuration
     */
    fun isEnchargeOverSubscriptionRequired(
        context: Context?,
        system: EnSystem?,
        skipABGatingCheck: Boolean = false,
    ): Boolean {
        // Always false; it is the fallback result for the null and gated-off cases.
        val requirementCondition = false

        if (system == null) return requirementCondition

        val isSystemHasNonDalvazaPv = system.isSystemHasNonDalvazaPvAdded(context, null)

        // With skipABGatingCheck true the gate is not consulted, so callers can ask about the site
        // configuration alone.
        return if (skipABGatingCheck ||
            AbGatingManager.isAbGatedFor(context, "ITK_Allow_Encharge_Oversubsciption_Support")
        ) {
            (system.hasAnyEnChargeR3(context) &&
                !isSystemHasNonDalvazaPv) || requirementCondition
        } else {
            requirementCondition
        }
    }

    fun isEnchargeTypeR3FromPartNumber(context: Context?, partNumber: String?): Boolean {
        context ?: return false
        val type = DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
            context,
            partNumber,
            DeviceType.ENCHARGE
        ) ?: return false
        // Only the R3 5P and R3 5R encharge types count; an unknown part number returns false.
        return type == EnsembleDeviceType.ENCHARGE_R3_5P || type == EnsembleDeviceType.ENCHARGE_R3_5R
    }

    fun isDalvazaCellModemCheckRequired(
            context: Context,
            systemData: EnSystem?,
            currentEnvoyVersion: String?,
            connectedEnvoySerialNumber: String?
    ): Boolean {
        // Without a connected envoy serial there is nothing to check against.
        connectedEnvoySerialNumber ?: return false

        var isDalvazaCellModemCheckRequired = false
        val isAbGatedForCellModemUpdate =
                AbGatingManager.isAbGatedFor(context, "ITK_Cell_Modem_update")
        if (isAbGatedForCellModemUpdate) {
            val profile = Profile.createInstance(context)
            val isEnsembleCountry = profile?.isEnsembleSupportedCountry(context) == true
            val isEnsembleSupportedSite =
                    systemData?.isConnectedEnvoyHasAnyEnsembleDevices(
                            connectedEnvoySerialNumber
                    ) == true
            // Requires an ensemble-supported country, plus either no ensemble devices on the
            // connected envoy or ensemble devices together with an Dalvaza cell modem, and
            // firmware older than the ensemble base version.
            isDalvazaCellModemCheckRequired =
                    isEnsembleCountry &&
                            (systemData?.isConnectedEnvoyHasAnyEnsembleDevices(
                                    connectedEnvoySerialNumber
                            ) == false ||
                                    (isEnsembleSupportedSite &&
                                            SiteDataManager.getInstance().cellModemType ==
                                            CellModemType.CELL_MODEM_DALVAZA)) &&
                            currentEnvoyVersion != null &&
                            !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                                    Version(currentEnvoyVersion),
                                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                            )
        }
        Timber.i("isDalvazaCellModemCheckRequired : $isDalvazaCellModemCheckRequired")
        return isDalvazaCellModemCheckRequired
    }

    fun isEnsembleCommsKitSupported(
        system: EnSystem?,
        context: Context?,
        connectedEnvoySerialNumber: String?,
    ): Boolean {
        var isEnsembleCommsKitSupported = false
        if (system == null || context == null) return isEnsembleCommsKitSupported
        val pcsDbInstance = DatabaseHelper.getInstance(context).pcsSettingDao()
        val pcsSetting = pcsDbInstance.getPcsDetail(system.systemId.toString())
        val hasAnySolrovoR3 = system.hasAnySolrovoR3(context, connectedEnvoySerialNumber)
        val hasAnyEnChargeR3 = system.hasAnyEnChargeR3(context, connectedEnvoySerialNumber)
        val enchargeOversubscriptionEnabled = pcsSetting?.enchargeOversubscription?.enabled == true
        val requiredEnvoy =
            system.envoys?.find { it.serialNumber == connectedEnvoySerialNumber }
        // A generator only counts when the connected envoy is the main one (ref id 0); a connected
        // serial not found among the envoys also gives false.
        val generator = system.generators != null && requiredEnvoy?.envoyRefId == 0
        Timber.i(
            "#commsKitUpdate: Checking CommsKit " +
                "Pcs data: $pcsSetting " +
                "hasAnySolrovoR3: $hasAnySolrovoR3 " +
                "hasAnyEnChargeR3: $hasAnyEnChargeR3 " +
                "enchargeOversubscriptionEnabled: $enchargeOversubscriptionEnabled " +
                "requiredEnvoy: $requiredEnvoy " +
                "generator: $generator" +
                "connectedEnvoySerialNumber: $connectedEnvoySerialNumber "
        )
        // Supported if the site has an R3 encharge with oversubscription enabled in the stored PCS
        // settings, or an R3 solrovo with a generator on the main envoy.
        if ((hasAnyEnChargeR3 && enchargeOversubscriptionEnabled) || (hasAnySolrovoR3 && generator)) {
            isEnsembleCommsKitSupported = true
        }
        return isEnsembleCommsKitSupported
    }

}
