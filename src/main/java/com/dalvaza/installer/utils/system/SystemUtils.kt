package com.dalvaza.installer.utils.system

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.model.SerialAndPartNumber
import com.dalvaza.installer.core.data.system.PermitDetails.PermitDetailsConfig
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.data.ArrayAndMicrosInfo
import com.dalvaza.installer.model.data.ChangeMicroData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.Encharge
import com.dalvaza.installer.model.data.EnsembleDeviceRequest.Solrovo
import com.dalvaza.installer.model.data.EnsembleDeviceValidationResponse
import com.dalvaza.installer.model.data.EnvoyRefIds
import com.dalvaza.installer.model.data.EnvoyWithArrayAndMicrosInfo
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.MeterEnumData.PhaseTypeString
import com.dalvaza.installer.model.data.MeterTimerDuration
import com.dalvaza.installer.model.data.MicroErrorType
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.ObteRenTypeForENSROW3System
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.EnchargeType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Module
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.devices.Status
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.envoy.DeviceType as EnvoyDeviceType
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.PhysicalEnvoy
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.areAllEnchargesR3
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR1R2
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR2R3
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasAnySolrovoR1
import com.dalvaza.installer.model.data.state.hasAnySolrovoR1orR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasEnchargeR1
import com.dalvaza.installer.model.data.state.hasEnchargeR2
import com.dalvaza.installer.model.data.state.hasEnchargeR35P
import com.dalvaza.installer.model.data.state.hasEnchargeR35R
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.isNem3Site
import com.dalvaza.installer.model.data.state.isSystemHasMSeriesMicros
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.CellModemType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Constants.EnsembleReplacementValidationResult
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.appendVersion
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.systems.bribetro.model.ENHOEnvSpecificUrl
import com.dalvaza.installer.view.systems.bribetro.model.EnvUrl
import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter
import com.google.gson.Gson
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern
import javax.inject.Inject
import kotlin.Pair
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber

/**
 * A Kotlin object, so there is one shared instance; its only own member value is the OTHERS
 * constant. Every other value a function depends on comes from its arguments or from the
 * singletons and DAOs it calls, such as SiteDataManager, ITKAppConfig, AbGatingManager and
 * DatabaseHelper.
 */
object SystemUtils {
    /**
     * Picks the counting rule by connection mode: in AP mode a device counts when isDiscovered()
     * is true, otherwise when isNormal reports it normal with forProvisioning false. Both counting
     * helpers return 0 for a null list.
     */
    private fun <T : Device> getDeviceNormalCount(
        deviceList: List<T>?, isApMode: Boolean
    ): Int {
        return if (isApMode) getNormalCountInAPMode(deviceList)
        else getNormalCount(deviceList, isApMode, forProvisioning = false)
    }

    /**
     * Resolves the EnvUrl block for one service name by parsing env.json from the app assets on
     * every call. Only "battery" and "profile" are mapped; any other name is logged as an error
     * and gives null, as do a parse failure and a null context.
     */
    private fun getEnvForService(context: Context?, service: String): EnvUrl? {
        var envUrl: EnvUrl? = null
        when (service) {
            "battery" -> {
                envUrl = parseEnvJson(context)?.serviceUrlMapping?.battery
            }

            "profile" -> {
                envUrl = parseEnvJson(context)?.serviceUrlMapping?.profile
            }

            else -> {
                Timber.e("No url defined for this service that is requested")
            }
        }
        return envUrl
    }

    /**
     * Builds a new map from raw ESS update state strings to localized UI text on each call. Keys
     * are matched exactly and case-sensitively, so a state not listed here, or spelled
     * differently, yields null in getEssUpdateStatusForUI.
     */
    private fun getEssUpdateStatesMap(context: Context): java.util.HashMap<String, String> {
        val stateMap = java.util.HashMap<String, String>()
        stateMap["Idle"] = context.getString(R.string.idle)
        stateMap["Updating"] = context.getString(R.string.updating)
        stateMap["Retrying"] = context.getString(R.string.retrying_update)
        stateMap["Waiting for Processing"] = context.getString(R.string.waiting_for_processing)
        stateMap["Waiting for Reconnect"] = context.getString(R.string.waiting_for_reconnect)
        stateMap["Getting Inventory"] = context.getString(R.string.fetching_update_details)
        return stateMap
    }

    /**
     * In AP mode the passed count is ignored and extenders are counted from the pairing status
     * held in SiteDataManager; outside AP mode the count is returned unchanged by
     * getNormalCountForExtender.
     */
    private fun getExtenderNormalCount(countInNonAp: Int, isApMode: Boolean): Int {
        return if (isApMode) {
            getNormalCountInAPModeForExtender()
        } else {
            getNormalCountForExtender(countInNonAp)
        }
    }

    /**
     * Builds the walkthrough for an ensemble site that is not grid-tied: four numbered steps,
     * three unnumbered lettered sub-items (a, b, c) that follow step 3, and an optional
     * sunlight-backup step at the end.
     */
    private fun getHomeOwnerWalkThroughItemsForEnsembleNonGridTied(
        isSunlightBackupSystem: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
        val walkThroughItems = ArrayList<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem>()
        // Post-incremented after each numbered item, so it always holds the number the next
        // numbered step would take; the lettered items below pass no number and leave it
        // unchanged.
        var stepNumber = 1

        // 1) Location page
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_location_new, stepNumber++
            )
        )

        // 2) Appliances
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_load_appliance, stepNumber++
            )
        )

        // 3) Enlighten Overview
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_enlighten_overview, stepNumber++
            )
        )

        // The a, b and c entries are links with shouldShowNumber false and consume no step number,
        // so the support item below still gets 4.
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_live_status, shouldShowNumber = false, subTextBulletString = 'a', isLink = true
            )
        )

        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_battery_mode, shouldShowNumber = false, subTextBulletString = 'b', isLink = true
            )
        )

        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_storm_guard, shouldShowNumber = false, subTextBulletString = 'c', isLink = true
            )
        )

        // 4) Installer and Support or Support and Community
        val list = HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
            R.string.walkthrough_installer_support, stepNumber++, isLink = false, linkSpan = R.string.walkthrough_community
        )
        // After this add stepNumber is 5, which is why the sunlight-backup entry below shows as
        // step 5 without a further increment.
        walkThroughItems.add(list)

        if (isSunlightBackupSystem) {
            walkThroughItems.add(
                HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                    R.string.walkthrough_ensemble_sunlight_backup, stepNumber, isLink = false, linkSpan = R.string.walkthrough_ensemble_sunlight_backup
                )
            )
        }

        return walkThroughItems
    }

    /**
     * Builds the walkthrough for grid-tied or non-ensemble sites: a location step, an optional
     * overview step, and a final support step whose link text depends on the device language.
     */
    private fun getHomeOwnerWalkThroughItemsForNonEnsembleOrGridTied(
        isSelreRoOnlySite: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
        // Read from the JVM default locale at call time, so the link choice below follows whatever
        // default locale is set when the list is built.
        val locale = Locale.getDefault()
        val walkThroughItems = ArrayList<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem>()
        var stepNumber = 1

        // 1) Location page
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_location_new, stepNumber++
            )
        )

        // 2) Enlighten Overview, skipped for EV-charger-only sites
        if (!isSelreRoOnlySite) {
            walkThroughItems.add(
                HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                    R.string.walkthrough_enlighten_overview, stepNumber++, isLink = true
                )
            )
        }

        // 3) Non-ensemble system - Installer and Support or Support and Community questions and step number
        val learnMoreTxtId = when (locale.language) {
            "en" -> {
                R.string.walkthrough_community
            }
            "pt" -> {
                null
            }
            else -> {
                R.string.walkthrough_installer_support_non_ensemble
            }
        }
        // The link span was chosen by language above: "en" links to the community text, "pt" gets
        // no link span at all, and every other language reuses the installer-support string. This
        // final step takes stepNumber without incrementing, so it is 3 normally, or 2 on a
        // SelreRo-only site where the overview step was skipped.
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_installer_support_non_ensemble, stepNumber, isLink = false, linkSpan = learnMoreTxtId
            )
        )
        return walkThroughItems
    }

    /**
     * Non-Dalvaza PV inverters of the current envoy, or all of them on a single-envoy system
     */
    private fun getNonDalvazaPvOnSite(
        systemData: EnSystem, currentEnvoySerialNumber: String?
    ): ArrayList<NonDalvazaLanveDex> {
        val nonDalvazaPvs = ArrayList<NonDalvazaLanveDex>()
        // On a single-envoy system every non-Dalvaza PV is kept whatever its serial. Otherwise a
        // PV is kept only when its serialNumber equals the envoy serial passed in. A null
        // nonDalvazaPvs gives an empty list.
        systemData.nonDalvazaPvs?.let { pvInverters ->
            pvInverters.forEach { lanveDex ->
                if (isSingleEnvoy(systemData) || currentEnvoySerialNumber == lanveDex.serialNumber) {
                    nonDalvazaPvs.add(lanveDex)
                }
            }
        }
        return nonDalvazaPvs
    }

    /**
     * Returns true as soon as one inverter's type name contains microANSICodeList, unlike
     * hasMicroInverter which needs all of them. The test is a substring match, so a type name
     * containing "IQ8D" also satisfies "IQ8". Part numbers are shortened first, a null part number
     * is treated as an empty one, and an empty list gives false.
     */
    private fun hasAnyMicroInverter(
        context: Context?, microANSICodeList: String, inverters: List<SerialAndPartNumber>
    ): Boolean {
        if (inverters.isEmpty()) {
            return false
        }
        inverters.forEach { inverter ->
            val microName = Constants.getMicroinverterTypeFromPartNumber(
                context, DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")
            )
            if (microName != null && microName.contains(microANSICodeList)) {
                return true
            }
        }
        return false
    }

    /**
     * Tri-state: null when the system or its envoy list is null, true as soon as one envoy
     * qualifies, false otherwise. Because isSMeteredRowEnvoy accepts a null part number, an envoy
     * with no part number makes this true.
     */
    private fun hasSMeteredRowEnvoy(system: EnSystem?, context: Context?): Boolean? {
        system?.envoys?.forEach { envoy ->
            if (isSMeteredRowEnvoy(envoy.partNumber, context)) return true
        } ?: return null
        return false
    }

    /**
     * Convert List<inverter> to List<SerialAndPartNumber>
     */
    private fun invertersToSerialAndPartNumbers(listOfInverters: List<Inverter>?): List<SerialAndPartNumber> {
        return listOfInverters?.map { SerialAndPartNumber(serialNumber = it.serialNumber, partNumber = it.partNumber) }
            ?: emptyList()
    }

    /**
     * returns true if all encharges is R3
     */
    private fun isEnchargeTypeR3(
        context: Context?, system: EnSystem?
    ): Boolean {
        var areAllEnchargesIsR3 = false
        if (system != null) {
            areAllEnchargesIsR3 = system.areAllEnchargesR3(context, null)
        }
        Timber.i("#zalriZo: are all encharges R3? - $areAllEnchargesIsR3")
        return areAllEnchargesIsR3
    }

    /**
     * A null part number counts as qualifying and returns true; otherwise its short form from
     * DeviceUtils.getShortPartNumber must appear in the SMeteredROWEnvoy list from Constants.
     */
    private fun isSMeteredRowEnvoy(envoyPartNumber: String?, context: Context?): Boolean {
        if (null != envoyPartNumber) {
            val envoyModel = DeviceUtils.getShortPartNumber(envoyPartNumber)
            if (Constants.SMeteredROWEnvoy.getSMeteredROWEnvoy(context).contains(envoyModel)) {
                return true
            }
        } else {
            return true
        }
        return false
    }

    /**
     * Aggregate PEL option is shown only when ITK_Agg_PCS_Limit is gated on and IQ8 PVs are present, and then
     * for a PV-only system, for Solrovo R1/R2 with ITK_PCS_8_2_1_release enabled,
     * for any Solrovo or Encharge R3, or for Encharge R2 on a grid-tied system with ITK_PCS_8_2_1_release enabled.
     */
    fun aggregatePelEnabled(
        context: Context?, system: EnSystem?
    ): Boolean {
        // A null system is rejected before any gate lookup. The values below are all computed up
        // front so they can be logged together, including some (hasAnyEnChargeR1R2, pcsABFlag)
        // that no branch reads.
        system ?: return false
        val aggAbGating = AbGatingManager.isAbGatedFor(context, "ITK_Agg_PCS_Limit")
        val isPVOnlySystem = !system.isSystemHasAnyEnsembleDevices(context)
        val hasIQ8Pvs = system.hasIQ8Pvs(context)
        val hasAnySolrovoR1orR2 = system.hasAnySolrovoR1orR2(context)
        val hasAnyEnChargeR1R2 = system.hasAnyEnChargeR1R2(context)
        val hasAnySolrovoR3 = system.hasAnySolrovoR3(context)
        val hasAnyEnChargeR3 = system.hasAnyEnChargeR3(context)
        val hasEnchargeR2 = system.hasEnchargeR2(context)
        // Grid-tied here means only that no Solrovo is present. pcsABFlag below is the same value
        // negated and is used only for logging.
        val gridTied = !system.isSystemHasSolrovo()

        val allowPEL = AbGatingManager.isAbGatedFor(context, "ITK_PCS_8_2_1_release")
        val pcsABFlag = system.isSystemHasSolrovo()
        Timber.i(
            """
            PCS Improvements: aggregatePelEnabled    
            aggAbGating: $aggAbGating
            isPVOnlySystem: $isPVOnlySystem
            hasIQ8Pvs: $hasIQ8Pvs
            hasAnySolrovoR1orR2: $hasAnySolrovoR1orR2
            hasAnyEnChargeR1R2: $hasAnyEnChargeR1R2
            hasAnySolrovoR3: $hasAnySolrovoR3
            gridTied: $gridTied
            itkPCSAbGatingEnabled: $allowPEL
            isSystemHasSolrovo: $pcsABFlag
        """
        )
        // Branches are tried top to bottom and the first match decides. Example: with the
        // aggregate gate on, IQ8 PVs present, a Solrovo R1 and ITK_PCS_8_2_1_release off, the
        // Solrovo branch fails on allowPEL, the R3 branch fails, and the Encharge R2 branch fails
        // because a Solrovo makes gridTied false, so the result is false.
        when {
            !aggAbGating || !hasIQ8Pvs -> {
                //aggregate gating is off or no IQ8 PVs are present
                Timber.i("ITK_Agg_PCS_Limit is (allowPEL). is installing iq8 - (system.installingIQ8PV). Do not show aggregate pel option")
                return false
            }

            // Reached only with the gate on and IQ8 PVs present; a system with no ensemble devices
            // then shows the option whether or not ITK_PCS_8_2_1_release is on.
            isPVOnlySystem -> {
                Timber.i("system is iq 8 pv only. show pel")
                return true
            }

            hasAnySolrovoR1orR2 && allowPEL -> {
                //pcs 8.2.1 - solrovo R1 or R2 and iq8 is present
                Timber.i("system has solrovo R1 or R2 with encharge R1 or R2 and ITK_PCS_8_2_1_release is enabled, iq8 pv present. Show pel")
                return true
            }

            // R3 devices show the option without needing ITK_PCS_8_2_1_release, unlike the Solrovo
            // R1/R2 and Encharge R2 branches around it.
            hasAnyEnChargeR3 || hasAnySolrovoR3 -> {
                //has encharge r3 or solrovo r3 and iq8 is present
                Timber.i("has solrovo or encharge r3, iq8 pv present. Show pel")
                return true
            }

            hasEnchargeR2 && gridTied && allowPEL -> {
                //has encharge R2 on a grid-tied system and pcs 8-2-1 enabled. return true
                Timber.i("has encharge r2, iq8 pv present and pcs 8_2_1 is enabled. Show pel")
                return true
            }

            else -> {
                //no condition is satisfied
                Timber.i("pcs 8_2_1 flag enabled - (pcsABFlag). Do not show pel as no conditions satisfied")
                return false
            }
        }
    }

    /**
     * Treats envoyRefId -1 as the unassociated marker across inverters, batteries and NSRs; a null
     * system or null lists count as empty and give false. swapDevices, by contrast, uses ref id 0
     * for its unassigned group.
     */
    fun anyUnassociatedDevicesPresent(system: EnSystem?): Boolean {
        val unassociatedInverters = system?.inverters?.filter { it.envoyRefId == -1}
        val unassociatedBatteries = system?.batteries?.filter { it. envoyRefId == -1}
        val unassociatedNsrs = system?.nsrs?.filter { it.envoyRefId == -1}
        return if ((unassociatedInverters?.size ?: 0) > 0 || (unassociatedBatteries?.size ?: 0) > 0 || (unassociatedNsrs?.size ?: 0) > 0) {
            true
        } else {
            false
        }
    }

    fun canShowDerConfiguration(context: Context?, system: EnSystem?): Boolean {
        // With a null system all three flags are false, and because allowDer3Config is false the
        // final && short-circuits, so DerUtils.showDerForGridTied is never called.
        val is3Dot0NA = system?.let { it.isEnsemble3NaByCountry() } ?: false
        val hasSolrovoR3 = system?.let { it.hasSolrovoR3(context) } ?: false
        val allowDer3Config = system?.let { it.shouldAllowEnchargeDer3(context) } ?: false

        Timber.i(
            """
                is3Dot0NA: $is3Dot0NA
                hasSolrovoR3: $hasSolrovoR3
                allowDer3Config: $allowDer3Config
            """
        )
        // Two routes lead to DER config: a 3.0 NA-by-country system with Solrovo R3, or whatever
        // DerUtils.showDerForGridTied decides. Both still need allowDer3Config.
        return allowDer3Config && ((is3Dot0NA && hasSolrovoR3) || DerUtils.showDerForGridTied(context, system))
    }

    /**
     * Counts devices whose isCommunicatingInNonApMode() is true; a null list returns 0 through the
     * elvis branch.
     */
    fun <T : Device> getDevicesCommunicatingCountInNonApMode(devices : List<T>?) : Int {
        devices?.let {
            var count = 0
            it.forEach { device ->
                if (device.isCommunicatingInNonApMode()) {
                    count = count.plus(1)
                }
            }
            return count
        } ?: return 0
    }


    /**
     * Tri-state check on the four permit dates and the AHJ: null when every date is unset and
     * permitAHJ is an empty string, false when all four dates are set and permitAHJ is non-empty,
     * true for any mix in between. The passed config is changed: a date stored as 0L is rewritten
     * to null first, so a zero timestamp counts as unset here and for later readers.
     */
    fun checkIfInstallationDetailsAllFieldsEmpty(permitDetailsConfig: PermitDetailsConfig?) : Boolean? {

        if(permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.contractSignedDate == 0L){
            permitDetailsConfig?.contractSignedDate = null
        }
        if(permitDetailsConfig?.permitSubmissionDate != null && permitDetailsConfig?.permitSubmissionDate == 0L){
            permitDetailsConfig?.permitSubmissionDate = null
        }
        if(permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.permitCompleteDate == 0L){
            permitDetailsConfig?.permitCompleteDate = null
        }
        if(permitDetailsConfig?.hardwareInstallationDate != null && permitDetailsConfig?.hardwareInstallationDate == 0L){
            permitDetailsConfig?.hardwareInstallationDate = null
        }

        // Example: all four dates stored as 0L and permitAHJ "" have become null dates through the
        // steps above, so this branch returns null.
        if(permitDetailsConfig?.contractSignedDate == null && permitDetailsConfig?.permitSubmissionDate == null &&
            permitDetailsConfig?.permitCompleteDate == null && permitDetailsConfig?.hardwareInstallationDate == null &&
            permitDetailsConfig?.permitAHJ?.isEmpty() == true){
            return null
        }
        else if(permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.permitSubmissionDate != null &&
            permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.hardwareInstallationDate != null &&
            ( permitDetailsConfig?.permitAHJ?.isNotEmpty() == true)){
            return false
        }
        return true
    }

    /**
     * Returns true only when, after 0L dates on the passed config are rewritten to null, no date
     * is set and permitAHJ is null or empty; the first set field found returns false. A null
     * config returns true.
     */
    fun checkIfInstallationDetailsEmpty(permitDetailsConfig: PermitDetailsConfig?): Boolean {
        if (permitDetailsConfig?.contractSignedDate != null && permitDetailsConfig?.contractSignedDate == 0L) {
            permitDetailsConfig?.contractSignedDate = null
        }
        if (permitDetailsConfig?.permitSubmissionDate != null && permitDetailsConfig?.permitSubmissionDate == 0L) {
            permitDetailsConfig?.permitSubmissionDate = null
        }
        if (permitDetailsConfig?.permitCompleteDate != null && permitDetailsConfig?.permitCompleteDate == 0L) {
            permitDetailsConfig?.permitCompleteDate = null
        }
        if (permitDetailsConfig?.hardwareInstallationDate != null && permitDetailsConfig?.hardwareInstallationDate == 0L) {
            permitDetailsConfig?.hardwareInstallationDate = null
        }

        if (permitDetailsConfig?.contractSignedDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitSubmissionDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitCompleteDate != null) {
            return false
        }
        if (permitDetailsConfig?.hardwareInstallationDate != null) {
            return false
        }
        if (permitDetailsConfig?.permitAHJ?.isNotEmpty() == true) {
            return false
        }
        return true
    }

    /**
     * Looks up the per-device-type offline-scan restriction in ITKAppConfig.restrict_offline_scan.
     * A null context, a null config instance or missing restrictions all give false, as does any
     * device type not listed.
     */
    fun checkIfOfflineScanRestricted(context: Context?, deviceType: DeviceType) : Boolean {
            context?.let {
                ITKAppConfig.createInstance(it)?.let { itkConfig ->
                    itkConfig.restrict_offline_scan?.let { offlineScanRestrictions ->
                        return when(deviceType) {
                            DeviceType.MICRO_INVERTERS -> offlineScanRestrictions.PCU
                            DeviceType.Q_RELAY -> offlineScanRestrictions.NSRB
                            DeviceType.AC_BATTERIES -> offlineScanRestrictions.ACB
                            DeviceType.ENCHARGE -> offlineScanRestrictions.ENC
                            DeviceType.SOLROVO -> offlineScanRestrictions.ENP
                            DeviceType.LOAD_CONTROL_KIT -> offlineScanRestrictions.LCK
                            DeviceType.NON_DALVAZA_PV -> offlineScanRestrictions.NEPV
                            DeviceType.EXTENDER -> offlineScanRestrictions.EXT
                            DeviceType.ENVOY -> offlineScanRestrictions.EMU
                            DeviceType.GENERATOR -> offlineScanRestrictions.GEN
                            // The integrator gateway shares the EMU flag with the envoy, while
                            // HEMS is treated as restricted without reading any config flag.
                            DeviceType.INTEGRATOR_GATEWAY -> offlineScanRestrictions.EMU
                            DeviceType.HEMS -> true
                            else -> {
                                false
                            }
                        }
                    }
                }
            }
            return false
        }


    /*
      ** This function is to identify scanned input is microinverter or random string.
      ** If there are new microinverter models required to be updated based on the serial number, the values in Constants should be updated.
      */
    fun checkMicroinverterBasedOnSerialNumber(scannedInput: String, type: String, context: Context?): Boolean {
        Timber.i("scannedInput : %s", scannedInput)
        // The three types "IQ8H-3P", "IQ8P-3P" and "IQ8D" share the IQ8D group list; an unknown
        // type gets an empty list, so the loop below finds nothing and the result is false.
        val keys = when (type) {

            "IQ8H-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8P-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8" -> {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
            }

            "IQ8D" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            else -> listOf<String>()
        }
        try {
            // Only inputs longer than 12 characters are tested. The length is taken before
            // trimming while the suffix test trims, so leading or trailing spaces count toward
            // that minimum. A match means the trimmed input ends with one of the keys; any
            // exception is logged and gives false.
            if (scannedInput.length > 12) {
                for (i in keys) {
                    if (scannedInput.trim().endsWith(i)) {
                        Timber.i("is${type}MicroInverter : %s", true)
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
        }
        return false
    }

    /**
     * The IQ8D group types require exact equality with a list entry, unlike the "IQ8" rule below;
     * any other type gets an empty list and returns false.
     */
    fun checkMicrosBasedOnPartNumber(scannedPartNumber: String, type: String, context : Context?): Boolean {
        val models = when (type) {

            "IQ8H-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8P-3P" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            "IQ8" -> {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
            }

            "IQ8D" -> {
                Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            }

            else -> {
                listOf()
            }
        }
        if (type.equals("IQ8") == true) {
            // Special handling for IQ8 models: check whether the scanned part number ends with any IQ8 part number
            models.forEach { partNumber ->
                if (scannedPartNumber.endsWith(partNumber)) return true
            }
            return false
        }
        else{
            models.forEach {
                if(it == scannedPartNumber){
                    return true
                }
            }
        }
        return false

    }

    /**
     * True only when all five permit fields are equal under Kotlin equality, so two null dates
     * match and two permitAHJ strings compare by content; the first difference returns false.
     */
    fun compareSolarStorage(solar: PermitDetailsConfig, storage: PermitDetailsConfig): Boolean {
        if (solar.contractSignedDate != storage.contractSignedDate) {
            return false
        }
        if (solar.permitAHJ != storage.permitAHJ) {
            return false
        }
        if (solar.permitCompleteDate != storage.permitCompleteDate) {
            return false
        }
        if (solar.permitSubmissionDate != storage.permitSubmissionDate) {
            return false
        }
        if (solar.hardwareInstallationDate != storage.hardwareInstallationDate) {
            return false
        }
        return true
    }

    /**
     * Null becomes "NA" and any type starting with an upper-case "M" collapses to "M Series", e.g.
     * "M215" gives "M Series"; all other types are returned as given.
     */
    fun formatMicrosForDisplay(type: String?): String {
        if (type == null) {
            return "NA"
        }
        return if (type.startsWith("M")) {
            "M Series"
        } else {
            type
        }
    }

    /**
     * Pairs each array with the inverters whose serialNumber equals the serialNum of one of its
     * modules. Despite its name, inverterSerialNumbers holds Inverter objects; toSet drops equal
     * duplicates and keeps first-seen order. An inverter can appear under more than one array if
     * module serials repeat, and inverters matching no module are left out here
     * (getUnassignedMicros collects those). The work grows with arrays × inverters × modules.
     */
    fun getArraysAndMicros(arrays: List<EnArray>?, inverters: List<Inverter>): List<ArrayAndMicrosInfo> {
        val inverterSerialNumbers = inverters.toSet()
        val list = ArrayList<ArrayAndMicrosInfo>()
        arrays?.forEach { enArray ->
            val invertersOfArrays = ArrayList<Inverter>()
            inverterSerialNumbers.forEach { serialNumber ->
                val isInverterPresent = enArray.modules?.any { module ->
                    module.serialNum == serialNumber.serialNumber
                } ?: false
                if (isInverterPresent) {
                    invertersOfArrays.add(serialNumber)
                }
            }
            // Modules without a serial number are left out of the panel list; the list stays null,
            // not empty, when the array has no module list at all.
            var singlePanelList: ArrayList<Module>?=null
            if (enArray.modules != null) {
                singlePanelList = java.util.ArrayList()
                enArray.modules?.forEach {
                    if (it.serialNum != null) {
                        singlePanelList!!.add(it)
                    }
                }
            }
            list.add(ArrayAndMicrosInfo(enArray, invertersOfArrays, singlePanelList))
        }
        return list
    }


    /**
     * Starts from 3360 and picks a value by the Encharge type resolved from the full part number;
     * only when the type is none of the four listed does the system category name decide. Example:
     * a part number resolving to ENCHARG_IQ10_INTL gives 4960, while an unresolved type with a
     * category named "ACB_BATTERY" gives 3500. The short part number is used only in the log line.
     */
    fun getCapacityForEncharge(
        context: Context?,
        systemCategory: SystemCategory?,
        partNumber: String?
    ): Int {
        val shortPartNumber = partNumber?.let { DeviceUtils.getShortPartNumber(it) }
        val ensChargeType =    DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, partNumber, DeviceType.ENCHARGE)
        Timber.i("Encharge Capacity - pn: $shortPartNumber, partNumber: $partNumber, category : $systemCategory, type: $ensChargeType")
        var enchargeCapacity = 3360
        when(ensChargeType) {
            EnsembleDeviceType.ENCHARG_IQ5P -> {
                enchargeCapacity = 3360
            }
            EnsembleDeviceType.ENCHARG_IQ5P_NA -> {
                enchargeCapacity = 3500
            }
            EnsembleDeviceType.ENCHARG_IQ10 -> {
                enchargeCapacity = 4960
            }
            EnsembleDeviceType.ENCHARG_IQ10_INTL -> {
                enchargeCapacity = 4960
            }
            else ->{
                // Matched by name: the micro and ACB battery categories are not (yet) values of
                // model.data.SystemCategory, so these branches only apply once they are.
                when(systemCategory?.name){
                    "MICRO_BATTERY" ->{
                        enchargeCapacity = 3500
                    }
                    "ACB_BATTERY" ->{
                        enchargeCapacity = 3500
                    }
                    else -> {
                        enchargeCapacity = 3360
                    }
                }
            }
        }
        return enchargeCapacity
    }

    /**
     * Maps the four aux names NC1, NC2, NO1 and NO2 to IO1 through IO4 in that order; any other
     * name falls back to IO1, the same as NC1.
     */
    fun getAuxNameForEnsemble30RowSystem(configData: ObteRenConfigData): String {
        when(configData.name){
            ObteRenType.NC1.text -> {
                return ObteRenTypeForENSROW3System.IO1.text
            }
            ObteRenType.NC2.text -> {
                return ObteRenTypeForENSROW3System.IO2.text
            }
            ObteRenType.NO1.text -> {
                return ObteRenTypeForENSROW3System.IO3.text
            }
            ObteRenType.NO2.text -> {
                return ObteRenTypeForENSROW3System.IO4.text
            }
            else -> {
                return ObteRenTypeForENSROW3System.IO1.text
            }
        }
    }

    /**
     * Builds a comma-separated summary such as "3 microinverters, 1 encharge," of expected device
     * counts for one envoy. The order of the parts is fixed: micros, string inverters, Q relays,
     * encharges, enpowers, load control kits, generators, AC batteries, extenders. Zero counts are
     * left out. Solrovo and generator always use the singular string.
     */
    fun getDeviceCountMessage(context: Context,enSystem: EnSystem?, envoyIndex: Int) : String{
        var deviceCountMessage = ""
        // The count entry is found by envoyId equal to envoyIndex, not by list position.
        val deviceCount = enSystem?.multiEnvoyDeviceCount?.filter {
            it.envoyId == envoyIndex
        }?.get(0)

        if(enSystem != null) {
            deviceCount?.let {
                val pcuCount = deviceCount.expPcuCount
                val acbCount = deviceCount.expAcbCount
                val nsrCount = deviceCount.expNsrCount
                val enchargeCount = deviceCount.expEnchargeCount
                val solrovoCount = deviceCount.expSolrovoCount
                // Uses the larger of the expected kit count and the active kits reported by
                // LoadControlUtils, so kits active on site beyond the expectation are still
                // reported.
                val lckCount = max(
                    deviceCount.expLckCount,
                    LoadControlUtils.getActiveLoadControlKits(enSystem)
                )
                val generatorCount = deviceCount.expGeneratorCount
                val extenderCount = deviceCount.expExtenderCount
                val thirdPartyPVCount = deviceCount.expThirdPartyPvCount
                // Each step either appends "<count> <label>, " or keeps the message as it is; the
                // plural string is chosen only for counts above 1.
                deviceCountMessage = if (pcuCount > 0) {
                    deviceCountMessage + "$pcuCount " + context.getString(
                        if (pcuCount > 1) R.string.microinverters
                        else R.string.microinverter
                    ) + ", "
                } else ""
                deviceCountMessage = if (thirdPartyPVCount > 0) {
                    deviceCountMessage + "$thirdPartyPVCount " + context.getString(
                        if (thirdPartyPVCount > 1) R.string.string_inverters
                        else R.string.string_inverter
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (nsrCount > 0) {
                    deviceCountMessage + "$nsrCount " + context.getString(
                        if (nsrCount > 1) R.string.q_relays
                        else R.string.q_relay
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (enchargeCount > 0) {
                    deviceCountMessage + "$enchargeCount " + context.getString(
                        if (enchargeCount > 1) R.string.encharges
                        else R.string.encharge
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (solrovoCount > 0) {
                    deviceCountMessage + "$solrovoCount " + context.getString(R.string.solrovo) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (lckCount > 0) {
                    deviceCountMessage + "$lckCount " + context.getString(
                        if (lckCount > 1) R.string.load_control_kits
                        else R.string.load_control_kit
                    ) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (generatorCount > 0) {
                    deviceCountMessage + "$generatorCount " + context.getString(R.string.generator) + ", "
                } else deviceCountMessage
                deviceCountMessage = if (acbCount > 0) {
                    deviceCountMessage + "$acbCount " + context.getString(
                        if (acbCount > 1) R.string.ac_batteries
                        else R.string.ac_battery
                    ) + ", "
                } else  deviceCountMessage
                deviceCountMessage = if (extenderCount > 0) {
                    deviceCountMessage + "$extenderCount " + context.getString(
                        if (extenderCount > 1) R.string.extenders
                        else R.string.extender
                    ) + ", "
                } else deviceCountMessage
            }
        }
        // trimEnd removes only the trailing space, so the trailing comma stays, e.g. "2 encharges,
        // " becomes "2 encharges,"; with no counts at all the result is an empty string.
        if(deviceCountMessage != ""){
            deviceCountMessage = deviceCountMessage.trimEnd()
        }
        return deviceCountMessage
    }

    /**
     *  This is to get the reporting count of particular devices in non AP mode
     */
    fun <T : com.dalvaza.installer.model.data.devices.Device> getDevicesReportingCountInNonApMode(
        system: EnSystem,
        devices: List<T>?,
    ): Int {
        // An EnsembleDevice counts when a provisioned Solrovo or Encharge record with its serial
        // names a reporting envoy and it is not retired; any other device counts when
        // isReportingInNonApMode() is true. A null list gives 0.
        val currentList = devices ?: emptyList()
        return currentList.count {
            // Exclude cases where reportingEnvoy is not present.
            if (it is EnsembleDevice) {
                getEnsembleDeviceReportingInNonApMode(system, it)
            } else {
                it.isReportingInNonApMode()
            }
        }
    }

    /**
     *  This is to get the count of particular devices which are reporting but not communicating
     */
    fun <T : com.dalvaza.installer.model.data.devices.Device> getDevicesWhichAreReportingButNotCommunicatingCount(
        deviceList: List<T>?,
        isApMode: Boolean,
        forProvisioning: Boolean,
    ): Int {
        val currentDeviceList = deviceList ?: emptyList()
        // Delegates the rule to Device.isNormal with checkForReportingButNotCommunicating set, so
        // what counts is decided by that method; isApMode and forProvisioning are passed through
        // unchanged and a null list gives 0.
        return currentDeviceList.count {
            it.isNormal(
                isApMode,
                forProvisioning = forProvisioning,
                checkForReportingButNotCommunicating = true,
            )
        }
    }

    /**
     * get the server url of the requested service and environment
     */
    fun getDynamicUrlForEnv(
        context: Context?,
        env: String,
        service: String,
    ) = when (env) {
        // Each known environment selects its field from the service's EnvUrl; an unknown env, an
        // unknown service or a missing field gives null and skips the step after the when. A
        // non-null URL is passed to setting() on the Constants.Environment entry whose envName
        // equals env, and first() throws NoSuchElementException when no entry has that name, so
        // every Env constant handled here needs a matching Environment entry.
        Constants.Env.QA2 -> getEnvForService(context, service)?.qa2
        Constants.Env.QA4 -> getEnvForService(context, service)?.qa4
        Constants.Env.REL -> getEnvForService(context, service)?.rel
        Constants.Env.PRE_PRODUCTION -> getEnvForService(context, service)?.preprod
        Constants.Env.PRODUCTION -> getEnvForService(context, service)?.prod
        else -> {
            Timber.i("url requested for invalid env")
            null
        }
    }?.let { url -> Constants.Environment.values().first { it.envName == env }.setting(url) }

    /**
     * check if esub is active
     */
    fun getESUBStatus(context: Context?, esubStatus: ESUBInfo?): String? = esubStatus?.let {
        val selectedRow =
            it.rows.find { esubInfo -> esubInfo.deviceType == 19 && esubInfo.adminState == 1 }
        if (selectedRow != null) {
            context?.getString(
                R.string.active,
            )
        } else {
            context?.getString(
                R.string.not_active,
            )
        }
    } ?: context?.getString(
        R.string.not_present,
    )

    /**
     * Check for encharge type by its part number
     */
    fun getEnchargeType(
        context: Context?,
        partNumber: String?,
    ): EnchargeType? =
        when (
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                context,
                partNumber,
                DeviceType.ENCHARGE,
            )
        ) {
            EnsembleDeviceType.ENCHARGE_R1 -> {
                EnchargeType.ENCHARGE_R1
            }

            EnsembleDeviceType.ENCHARGE_R2 -> {
                EnchargeType.ENCHARGE_R2
            }

            // Both R3 variants collapse into the single ENCHARGE_R3 value, so callers cannot tell
            // 5P from 5R here; isEnchargeTypeR3FromPartNumber checks the two variants directly.
            EnsembleDeviceType.ENCHARGE_R3_5P, EnsembleDeviceType.ENCHARGE_R3_5R -> {
                EnchargeType.ENCHARGE_R3
            }

            else -> {
                null
            }
        }

    /**
     * Check for solrovo type by its part number
     */
    fun getSolrovoType(
        context: Context?,
        partNumber: String?,
    ): SolrovoType? =
        when (
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                context,
                partNumber,
                DeviceType.SOLROVO,
            )
        ) {
            EnsembleDeviceType.SOLROVO_R1 -> {
                SolrovoType.SOLROVO_R1
            }

            EnsembleDeviceType.SOLROVO_R2 -> {
                SolrovoType.SOLROVO_R2
            }

            // The standalone R3 Solrovo shares the R3 type.
            EnsembleDeviceType.SOLROVO_R3, EnsembleDeviceType.SOLROVO_R3_STANDALONE -> {
                SolrovoType.SOLROVO_R3
            }

            else -> {
                // Any other resolved type, or none, gives null.
                null
            }
        }

    /**
     * Check for solrovo type by its part number given system object
     */
    fun getSolrovoTypeFromSystem(
        context: Context?,
        system: EnSystem?,
    ) = if (system?.solroVo?.isEmpty() != true) {
        // Only the first Solrovo decides. The condition above is also true when the system or its
        // Solrovo list is null; then this is null and getSolrovoType is asked with a null part
        // number. Only a present, empty list goes straight to null.
        val solrovo = system?.solroVo?.first()
        val pn = solrovo?.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
        Timber.d("Solrovo PartNumber $pn")
        getSolrovoType(context, pn)
    } else {
        null
    }

    /**
     * Check if the ensemble device is reporting to an envoy in non ap mode
     * The reporting envoy is looked up by serial number in the provisioned enpowers
     * or provisioned encharges list, depending on the device type
     */
    fun getEnsembleDeviceReportingInNonApMode(
        system: EnSystem,
        device: EnsembleDevice,
    ): Boolean {
        // Only Solrovo and Encharge records are searched; other device types have no reporting
        // envoy and never count.
        val reportingEnvoySerial =
            if (device.deviceType == DeviceType.SOLROVO.value) {
                system.provisionedEnpowers?.find { it.serialNumber == device.serialNumber }?.reportingEnvoy
            } else if (device.deviceType == DeviceType.ENCHARGE.value) {
                system.provisionedEncharges?.find { it.serialNumber == device.serialNumber }?.reportingEnvoy
            } else {
                null
            }

        // Retired devices never count even with a reporting envoy on record; TextUtils.isEmpty
        // treats a null serial and an empty one alike, so a device missing from the provisioned
        // list does not count either.
        return device.statusValue != Status.RETIRED && !TextUtils.isEmpty(reportingEnvoySerial)
    }

    /**
     * Get the status of ESS device update for IQ Battery<br>
     * If fv is not done, the system has IQ Batteries and the duration is greater than
     * the configured restart duration (R3 or zigbee), returns please reboot the devices,
     * else returns please dont power cycle the device
     */
    fun getEnsembleStatusString(
        context: Context?,
        totalDuration: String?,
    ): String? {
        context ?: return null
        val currentSite = SiteDataManager.getInstance().site
        // Every input except totalDuration comes from the current site and connected envoy serial
        // in SiteDataManager, not from arguments.
        val isFvDone = SystemStatusUtils.isFunctionalTestingComplete(context, currentSite)
        val hasIQBatteries = currentSite?.isConnectedEnvoyHasEncharge(SiteDataManager.getInstance().getConnectedEnvoySerial()) ?: false
        val is3DotZeroSystem = currentSite?.hasAnyR3Device(context, SiteDataManager.getInstance().getConnectedEnvoySerial()) ?: false
        // The threshold is the R3 restart duration when any R3 device is on the connected envoy,
        // otherwise the Zigbee one; with no ITKAppConfig instance it is 0, so any positive
        // duration exceeds it.
        val minimumFirebaseDuration =
            ITKAppConfig.INSTANCE?.run {
                if (is3DotZeroSystem) {
                    essRestartDurationR3InMins
                } else {
                    essRestartDurationZigbeeInMins
                }
            } ?: 0
        val totalDurationInMinutes = Utility.getHourFromESSTotalDurationInMinutes(totalDuration)
        val isTotalDurationGreaterThanFirebase = !isFvDone && hasIQBatteries && totalDurationInMinutes > minimumFirebaseDuration
        Timber.i("isFvDone : $isFvDone\nhasIQBatteries : $hasIQBatteries\nis3DotZeroSystem : $is3DotZeroSystem\nminimumFirebaseDuration : $minimumFirebaseDuration\ntotalDurationInMinutes : $totalDurationInMinutes\nisTotalDurationGreaterThanFirebase : $isTotalDurationGreaterThanFirebase")
        // The isFvDone and hasIQBatteries tests repeat what isTotalDurationGreaterThanFirebase
        // already holds. Example: threshold 30, duration parsed as 45 minutes, functional test not
        // done and batteries present gives the reboot text formatted with 30; any other case gives
        // the do-not-power-cycle text.
        return if (!isFvDone && hasIQBatteries && isTotalDurationGreaterThanFirebase) {
            context.getString(R.string.please_reboot_gateway_and_iq_batteries_if_the_upgrade_is_taking_longer_than_expected, minimumFirebaseDuration)
        } else {
            context.getString(R.string.please_do_not_power_cycle_the_devices_when_the_the_upgrade_is_in_progress)
        }
    }

    /**
     * Returns the envoyRefId of the envoy with that serial, not its list position, unlike the
     * one-argument overload further down. A null system or no matching serial gives 0, the same as
     * an envoy whose ref id really is 0.
     */
    fun getEnvoyIndexFromSerialNumber(
        system: EnSystem?,
        envoySerialNumber: String?,
    ) = system?.envoys?.find { it.serialNumber == envoySerialNumber }?.envoyRefId ?: 0

    /**
     * Reverse lookup by envoyRefId; the first envoy with that ref id wins, and no match or a null
     * system gives null.
     */
    fun getEnvoySerialNumber(
        system: EnSystem?,
        envoyIndex: Int,
    ) = system?.envoys?.filter { it.envoyRefId == envoyIndex }?.let {
        it.firstOrNull()?.serialNumber
    }

    /**
     * A null context returns null before anything is read. The commission case is checked first;
     * every other update goes through the state map, where a null overallState or an unlisted
     * state leaves the result null.
     */
    fun getEssUpdateStatusForUI(
        context: Context?,
        updateData: EnsembleUpdateStateData.Update,
    ): String? {
        var currentUiState: String? = null
        context ?: return null
        // Type 5 with the string "Commission" is shown as file configuration, with off-grid
        // wording when the site has an Solrovo.
        if (updateData.typeInt == 5 && updateData.typeStr == "Commission") {
            currentUiState =
                if (SiteDataManager.getInstance().site?.isSystemHasSolrovo == true) {
                    context.getString(R.string.configuring_files_to_make_device_ready_for_off_grid_support)
                } else {
                    context.getString(R.string.configuring_files_to_make_device_ready)
                }
        } else {
            updateData.overallState?.let {
                val uiMap = getEssUpdateStatesMap(context)
                currentUiState = uiMap[it]
            }
        }

        Timber.i("Ess update state for UI : $currentUiState")
        return currentUiState
    }

    /**
     * Get the expected count of devices from system info for the given device type
     */
    fun getExpectedCountFromEnvoyIndex(
        system: EnSystem?,
        envoyIndex: Int,
        deviceType: DeviceType,
    ): Int {
        // Finds the count entry by envoyId, not list position; no entry, a null system, or a
        // device type without a mapped counter gives 0. GENERATOR and ENVOY are among the unmapped
        // types, so expGeneratorCount is not read here.
        val expected =
            system?.multiEnvoyDeviceCount?.find { it.envoyId == envoyIndex }?.run {
                when (deviceType) {
                    DeviceType.MICRO_INVERTERS -> expPcuCount
                    DeviceType.Q_RELAY -> expNsrCount
                    DeviceType.AC_BATTERIES -> expAcbCount
                    DeviceType.ENCHARGE -> expEnchargeCount
                    DeviceType.SOLROVO -> expSolrovoCount
                    DeviceType.LOAD_CONTROL_KIT -> expLckCount
                    DeviceType.NON_DALVAZA_PV -> expThirdPartyPvCount
                    DeviceType.EXTENDER -> expExtenderCount
                    else -> 0
                }
            } ?: 0
        return expected
    }

    /**
     * To calculate expected encharge count when Pv is present
     * @param isFromDeviceCount - true to also count the expected pv devices not yet on site
     */
    fun getExpectedEnchargeCountForPowerRatio(
        context: Context?,
        system: EnSystem,
        currentEnvoySN: String?,
        isFromDeviceCount: Boolean,
    ): Int {
        // Accumulates fractional Encharge units and rounds up once at the end; a null
        // currentEnvoySN skips everything and returns 0.
        var capacityTotal = 0.0f
        currentEnvoySN?.let {
            // When third-party PV is added for this envoy only that PV is counted and the micro
            // inverters are ignored; otherwise only micros count.
            if (system.isSystemHasNonDalvazaPvAdded(context, it)) {
                // For third party pv the count is based on the AC capacity of the PV inverters
                val nonDalvazaPvList = getNonDalvazaPvOnSite(system, it)
                var pvTotal = 0.0f
                for (inverter in nonDalvazaPvList) {
                    // Each unit is acCapacity / 1000 / 1.92, and a null acCapacity adds 0.
                    // Example: acCapacity 7680 gives 7.68 / 1.92 = 4.0 units.
                    pvTotal += inverter.acCapacity?.div(1000.0)?.div(1.92)?.toFloat() ?: 0f
                }
                capacityTotal += if (isFromDeviceCount && system.expNonDalvazaPvCount > nonDalvazaPvList.size && (system.expNonDalvazaPvCount - nonDalvazaPvList.size) > 0) {
                    // We won't count for unfulfilled third party pv device
                    pvTotal
                } else {
                    pvTotal
                }
            } else {
                // getInvertersOnSite builds a new list, so the removeAll below trims only this
                // local list and leaves system.inverters as it is.
                val dalvazaPvList = getInvertersOnSite(system, it)
                // Each micro inverter's power is divided by 1.5 times the encharge capacity
                val enchargeCapacity =
                    when {
                        // R3.5R is checked before R3.5P, and an R3 Solrovo alone implies the R3.5P
                        // capacity; with none of these the capacity is 1.28.
                        system.hasEnchargeR35R(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5R.deviceCapacity
                        system.hasEnchargeR35P(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
                        system.hasAnySolrovoR3(context, it) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
                        else -> 1.28
                    } * 1.5

                // The PV shedding micros come from the dry-contact selection held in
                // SiteDataManager, so this count depends on that shared selection as well as on
                // the system passed in.
                val obteRenSelection = SiteDataManager.getInstance().obteRen
                val pvSheddingMicros =
                    obteRenSelection?.filter { it.type == SheddingType.PV.text }
                        ?.flatMap { it.micros ?: emptyList() }
                // Leave out the micros listed on PV dry contacts
                dalvazaPvList.removeAll { inverter -> pvSheddingMicros?.contains(inverter.serialNumber) == true }

                for (inverter in dalvazaPvList) {
                    val short = inverter.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
                    // An unknown micro type falls back to the "IQ6" power only when
                    // isFromDeviceCount is set; otherwise that micro adds nothing.
                    val microInverterType = Constants.getMicroinverterTypeFromPartNumber(context, short)
                    val capacity =
                        if (isFromDeviceCount && microInverterType == null) {
                            // If the micro inverter type is null and it's from device count, we'll take the default type of IQ6
                            DeviceUtils.getMicroInvertersPowerOnTypes(context, "IQ6")
                        } else if (microInverterType != null) {
                            DeviceUtils.getMicroInvertersPowerOnTypes(context, microInverterType)
                        } else {
                            null
                        }
                    // Each micro adds its power divided by enchargeCapacity; with no R3 device the
                    // divisor is 1.28 × 1.5 = 1.92, the same as on the PV path. For instance, ten
                    // micros each with a power of 0.48 add 10 × 0.25 = 2.5, which the final ceil
                    // turns into 3.
                    capacityTotal += capacity?.div(enchargeCapacity)?.toFloat() ?: 0f
                }

                // Add the capacity of the expected micro inverters not yet on site, taken as IQ6
                if (isFromDeviceCount && (system.expPcuCount > dalvazaPvList.size)) {
                    // The system-wide expPcuCount is compared with this envoy's list after the
                    // PV-shedding micros were removed, so removed micros come back as IQ6 units.
                    // Example: 12 expected, 10 on site and 2 removed leaves 8, so 4 × (IQ6 power /
                    // enchargeCapacity) is added.
                    val additionalCapacity = (system.expPcuCount - dalvazaPvList.size).toFloat() * (DeviceUtils.getMicroInvertersPowerOnTypes(context, "IQ6") / enchargeCapacity).toFloat()
                    capacityTotal += additionalCapacity
                }
            }
        }
        // ceil rounds any fraction up, so 4.01 units gives 5 Encharges while exactly 4.0 gives 4.
        return ceil(capacityTotal).toInt()
    }

    /**
     * Returns the number of extenders that have a serial number
     */
    fun getExtenderCount(extenders: List<Extender?>?): Int {
        extenders ?: return 0
        // Null entries and extenders without a serial number are not counted; a null list already
        // returned 0 above.
        return extenders.filter { it?.serialNumber != null }.size
    }

    /**
     * Returns ZalleRio list grouped per state
     */
    fun getFilteredGridOnState(
        profiles: List<ZalleRio?>,
        searchString: String?
    ): MutableList<ZalleRio?> {
        // Works on a new list, so the caller's list is untouched; it is cleared and refilled with
        // the grouped profiles below.
        val gridProfiles: MutableList<ZalleRio?> = ArrayList(profiles)
        val map = hashMapOf<String, ArrayList<ZalleRio>>()
        for (profile in gridProfiles) {
            // Apply search filter if provided
            if (!searchString.isNullOrEmpty()) {
                // The search is a case-insensitive substring test on the versioned name, and a
                // profile is skipped only when the test is false, so one whose get() or name is
                // null stays in.
                if (profile?.get()?.profileNameWithVersion?.lowercase()?.contains(searchString.lowercase()) == false) continue
            }
            // A null profile, or one whose state list is null, is dropped entirely rather than
            // grouped under Others.
            val state = profile?.stateNames?.dataset ?: continue
            // Clears headerTitle on the input profile so that only the first entry of each group
            // below carries one.
            profile.headerTitle = null
            if (state.isNotEmpty()) {
                for (dstate in state) {
                    dstate?.let {
                        // A profile listed under several states is added to each of them. An empty
                        // state string goes to "Others", but a whitespace-only one is trimmed to
                        // an empty key; null state entries are skipped.
                        val key = if (it.isNotEmpty()) it.trim().uppercase() else "Others"
                        val localList = map.getOrPut(key) { ArrayList() }
                        localList.add(profile)
                    }
                }
            } else {
                // If no state is selected show 'Others'
                val localList = map.getOrPut("Others") { ArrayList() }
                localList.add(profile)
            }
        }
        gridProfiles.clear()
        // HashMap keys come out in no defined order, so groups are not sorted here, unlike the
        // location-based variants that sort their keys.
        for (key in map.keys) {
            val mapValues = map[key] ?: continue
            for (index in mapValues.indices) {
                val pr = ZalleRio.Companion.convert(mapValues[index])
                // State keys are already upper case; only "Others" changes, becoming "OTHERS" in
                // the header.
                if (index == 0) {
                    // Header title only on the first entry of each state
                    pr.headerTitle = key.uppercase()
                }
                gridProfiles.add(pr)
            }
        }
        return gridProfiles
    }

    /**
     * Orders profiles for a location view: all state groups first, sorted by state, then country
     * groups for profiles with no states but known country codes, sorted by country, then profiles
     * with neither under "Others". Within each group profiles are sorted by name, and the first of
     * each group, or every profile when isZalleRioSelected is set, gets a header.
     */
    fun getFilteredGridProfilesBasedOnLocation(
        profiles: List<ZalleRio?>,
        countryName: String?,
        context: Context?,
        isEnsembleCondition: Boolean,
        isZalleRioSelected: Boolean,
    ): MutableList<ZalleRio> {
        val filteredProfilesBasedOnLocation: ArrayList<ZalleRio> =
            ArrayList()
        val stateMap = HashMap<String, ArrayList<ZalleRio>>()
        val countryMap = HashMap<String, ArrayList<ZalleRio>>()
        val unfilteredMap = HashMap<String, ArrayList<ZalleRio>>()
        // The country list is used only to turn a profile's country codes into display names for
        // the country groups; when it is null no country group can be formed.
        val countriesResponse =
            NetworkUtility.fetchCountries(context)
        val countries = countriesResponse?.countries

        // Filter profiles based on ensemble condition
        val filteredProfiles = if (isEnsembleCondition) {
            // Keep only Ensemble compatible profiles when ensemble condition is true
            Timber.i("Ensemble only which can include whb profiles")
            profiles.filter { it?.isEnsemble1Compatible == true }
        } else {
            // Exclude profiles whose name contains 'WHB' or is missing when ensemble condition is false
            Timber.i("No WHB but can include ensemble profiles and others")
            profiles.filter { it?.name?.contains("WHB") == false }
        }
        val profilesWithVersion: ArrayList<ZalleRio> = ArrayList()
        filteredProfiles.forEach {
            // appendVersion may return null, and such profiles are dropped before grouping.
            val profile: ZalleRio? = appendVersion(it)
            profile?.let { localProfile ->
                profilesWithVersion.add(localProfile)
            }
        }
        profilesWithVersion.forEach { zalleRio ->
            zalleRio.headerTitle = null

            // Check for valid states and countries
            val validStateNames : List<String>? = zalleRio.stateNames?.dataset
                ?.filterNotNull()
                ?.filter { it.isNotBlank() }
            val validCountryNames : List<String>? = zalleRio.countries?.dataset
                ?.filterNotNull()
                ?.filter { it.isNotBlank() }
            // Add to the "Others" map if both state and country lists exist but hold no valid entries
            val isAddedToOthers =
                validStateNames?.isEmpty() == true && validCountryNames?.isEmpty() == true
            if (isAddedToOthers) {
                unfilteredMap.getOrPut("Others") { ArrayList() }.add(zalleRio)
            }

            // A profile with at least one non-blank state is added to every one of its state
            // groups, and that keeps it out of the country groups.
            val isPartialMatchAdded: Boolean =
                if (validStateNames.isNullOrEmpty() || isAddedToOthers) false
                else {
                    var addedToStateMap = false
                    validStateNames.forEach { stateName ->
                        val key = toUpCase(stateName.trim()) ?: ""
                        stateMap.getOrPut(key) { ArrayList() }.add(zalleRio)
                        addedToStateMap = true
                    }
                    addedToStateMap
                }

            // Only add to country map if state values are empty and countries have values
            if (!isAddedToOthers && !isPartialMatchAdded && validStateNames?.isEmpty() == true && validCountryNames != null) {
                // Country grouping needs a state list that is present but empty; a profile whose
                // state list is null, or whose lists are both null, lands in no group and is left
                // out of the result.
                validCountryNames.forEach { countryName ->
                    val realname = countries?.find { it?.name?.isNotBlank() == true && it?.code?.let { code -> toLowCase(code) } == toLowCase(countryName) }?.name
                    // Country codes are matched case-insensitively against countries that have a
                    // non-blank name; codes with no match add nothing, and the matched name,
                    // trimmed and passed through toUpCase, is the group key.
                    realname?.let {
                        val key = toUpCase(realname.trim())
                        key?.let {
                            countryMap.getOrPut(key) { ArrayList() }.add(zalleRio)
                        }
                    }
                }
            }
        }

        // Process states
        for (key in stateMap.toSortedMap().keys) {
            val profilesList = stateMap[key]
            profilesList?.sortedBy { it.name }?.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                if (isZalleRioSelected || index == 0) {
                    pr.headerTitle = "${countryName?.let { toUpCase(it) }}, ${toUpCase(key)}"
                }
                filteredProfilesBasedOnLocation.add(pr)
            }
        }

        // Process countries
        countryMap.toSortedMap().forEach { (key, value) ->
            value.sortedBy { it.name }.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                if (isZalleRioSelected || index == 0) pr.headerTitle = toUpCase(key)
                filteredProfilesBasedOnLocation.add(pr)
            }
        }

        // Process others
        for (key in unfilteredMap.keys) {
            val mapValues = unfilteredMap[key]
            mapValues?.sortedBy { it.name }?.forEachIndexed { index, zalleRio ->
                val pr = ZalleRio.convert(zalleRio)
                if (isZalleRioSelected || index == 0) pr.headerTitle = toUpCase(key)
                filteredProfilesBasedOnLocation.add(pr)
            }
        }
        return filteredProfilesBasedOnLocation
    }


    /**
 * This class holds all system related util functions
 */

    private const val OTHERS = "Others"

    /**
     * Reformat Grid profiles list to selected state/province name and
     * automatically list other states in alphabetical order and
     * then country and finally others based on the country location
     */
    fun getFilteredGridProfilesBasedOnStateAndCountry(
        profiles: List<ZalleRio?>, stateNameParam: String?, countryCodeParam: String?,
        countryName: String?, context: Context,
        isEnsembleCondition: Boolean, isCommon: Boolean, isZalleRioSelected: Boolean
    ): List<ZalleRio> {
        val filteredProfileModels: MutableList<ZalleRio> = ArrayList()
        val stateProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val countryProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val otherProfiles: MutableMap<String, ArrayList<ZalleRio>> = HashMap()
        val countriesResponse = NetworkUtility.fetchCountries(context)
        val allCountries = countriesResponse?.countries
        // Ensemble mode keeps only isEnsemble1Compatible profiles; otherwise any profile whose
        // name contains "WHB", or that has no name, is removed.
        var finalFilteredZalleRioList: List<ZalleRio?> = if (isEnsembleCondition) {
            profiles.filter { zalleRio -> zalleRio?.isEnsemble1Compatible == true }
                .also { Timber.i("Ensemble only which can include whb profiles") }
        } else {
            profiles.filter { zalleRio -> zalleRio?.name?.contains("WHB") == false }
                .also { Timber.i("No WHB but can include ensemble profiles and others") }
        }
        // isCommon narrows the list further to profiles flagged isCommon.
        if (isCommon) {
            finalFilteredZalleRioList =
                finalFilteredZalleRioList.filter { zalleRio -> zalleRio?.isCommon == true }.toArrayList()
        }

        // Appending version to profile name
        finalFilteredZalleRioList = finalFilteredZalleRioList.mapNotNull { it?.appendVersion() }
        // Each profile lands in at most one kind of group: Others when its state and country lists
        // are both present but hold only blanks, else state groups, else a country group.
        finalFilteredZalleRioList.forEach { zalleRio ->
            if (zalleRio == null) return@forEach
            zalleRio.headerTitle = null
            val states = zalleRio.stateNames?.dataset?.filter { !it.isNullOrBlank() }
            val countries = zalleRio.countries?.dataset?.filter { !it.isNullOrBlank() }
            var isOthersAdded = false
            if (states?.isEmpty() == true && countries?.isEmpty() == true) {
                if (otherProfiles.contains(OTHERS)) {
                    otherProfiles[OTHERS]?.add(zalleRio)
                } else {
                    otherProfiles[OTHERS] = arrayListOf(zalleRio)
                }
                isOthersAdded = true
            }
            var isStateAdded = false
            if (isOthersAdded.not()) {
                // A state matching stateNameParam case-insensitively puts the profile under that
                // state. When stateNameParam instead equals the localized R.string.all text, each
                // of the profile's states is used as long as its countries include
                // countryCodeParam. Any other state is ignored.
                states?.forEach { state ->
                    when {
                        stateNameParam?.toLowCase() == state?.toLowCase() -> {
                            // Appends to the group list if one exists, otherwise starts a
                            // single-item list under the trimmed key.
                            val allStates = stateProfiles[state?.trim()?.toUpCase().orEmpty()]
                            allStates?.add(zalleRio)
                            stateProfiles[state?.trim()?.toUpCase().orEmpty()] = allStates
                                ?: arrayListOf(zalleRio)
                            isStateAdded = true
                        }
                        stateNameParam?.toLowCase() == context.getString(R.string.all).toLowCase() -> {
                            if (countries?.map { it?.toLowCase() }
                                    ?.contains(countryCodeParam?.toLowCase()) == true) {
                                val allStates = stateProfiles[state?.trim()?.toUpCase().orEmpty()]
                                allStates?.add(zalleRio)
                                stateProfiles[state?.trim()?.toUpCase().orEmpty()] = allStates
                                    ?: arrayListOf(zalleRio)
                                isStateAdded = true
                            }
                        }
                    }

                }
            }
            // Country grouping applies only to profiles with no state entries but some country
            // entries, and only for an entry equal to countryCodeParam, so at most the searched
            // country's group is filled.
            if (isOthersAdded.not() && isStateAdded.not()
                && states?.isEmpty() == true && countries?.isNotEmpty() == true) {
                countries.forEach { country ->
                    if (countryCodeParam?.toLowCase() == country?.toLowCase()) {
                        // The matched country's name, trimmed and passed through toUpCase, becomes
                        // the key; a code with no named country adds nothing.
                        val countryDetail = allCountries?.firstOrNull {
                            it != null && it.name.isNullOrBlank()
                                .not() && it.code?.toLowCase() == country?.toLowCase()
                        }
                        countryDetail?.name?.trim()?.toUpCase()?.let {
                            val allCountries1: ArrayList<ZalleRio> =
                                countryProfiles[it] ?: arrayListOf()
                            allCountries1.let {
                                allCountries1.add(zalleRio)
                            }
                            countryProfiles[it] = allCountries1
                        }
                    }
                }
            }
        }
        // Add state added profiles
        for (state in stateProfiles.toSortedMap().keys) {
            // Within a group profiles are sorted by name; the first gets the header, or every one
            // does when isZalleRioSelected is set.
            stateProfiles[state]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                // States are visited in sorted key order and profiles in name order; the header is
                // the countryName argument and the state key joined by ", ".
                if ((isZalleRioSelected || index == 0)) {
                    zalleRio.headerTitle = countryName?.toUpCase() + ", " + state.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }

        // Add country based profiles
        for (country in countryProfiles.toSortedMap().keys) {
            // Country groups follow all state groups, again sorted by key and then by profile
            // name.
            countryProfiles[country]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                if (isZalleRioSelected || index == 0) {
                    zalleRio.headerTitle = country.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }

        // Add others to the last in the list
        for (other in otherProfiles.keys) {
            // Others always come last; otherProfiles only ever holds the OTHERS key.
            otherProfiles[other]?.sortedWith(compareBy<ZalleRio> { it.name })?.forEachIndexed { index, data ->
                val zalleRio = ZalleRio.convert(data)
                if (isZalleRioSelected || index == 0) {
                    zalleRio.headerTitle = other.toUpCase()
                }
                filteredProfileModels.add(zalleRio)
            }
        }
        return filteredProfileModels
    }

    /**
     * Groups the grid profiles by state name and sets a header on the first profile of each group.
     */
    fun getFilteredListBasedOnStates(profiles: ArrayList<GridProfilesResponse.ZalleRio>): ArrayList<GridProfilesResponse.ZalleRio> {
        // make a copy of the input list
        val filteredProfileModels: ArrayList<GridProfilesResponse.ZalleRio> = ArrayList(profiles)

        // group the profiles by upper-cased state name
        val completeListWithFilters: MutableMap<String, ArrayList<GridProfilesResponse.ZalleRio>> = HashMap()
        for (zalleRio in filteredProfileModels) {
            // A profile with null state_names is dropped from the result, while an empty list
            // places it under OTHERS.
            zalleRio?.state_names?.let { stringList ->
                val states: ArrayList<String> = stringList
                zalleRio.headerTitle = null
                if (states.isNullOrEmpty()) {
                    val gridProfiles: ArrayList<GridProfilesResponse.ZalleRio> =
                        if (completeListWithFilters.containsKey(OTHERS)) {
                            completeListWithFilters[OTHERS] ?: arrayListOf()
                        }
                        else {
                            arrayListOf()
                        }
                    gridProfiles.add(zalleRio)
                    completeListWithFilters[OTHERS] = gridProfiles
                }
                else {
                    // get a distinct key for the profile
                    for (state: String? in states) {
                        if (state != null) {
                            // An empty state string also goes under OTHERS; other keys are trimmed
                            // and upper-cased with Locale.ROOT, so grouping does not change with
                            // the device locale.
                            val stateKey = if (state.isNotEmpty())
                                state.trim().uppercase(Locale.ROOT)
                            else
                                OTHERS
                            val gridProfiles: ArrayList<GridProfilesResponse.ZalleRio> =
                                if (completeListWithFilters.containsKey(stateKey)) {
                                    completeListWithFilters[stateKey] ?: arrayListOf()
                                }
                                else {
                                    arrayListOf()
                                }
                            gridProfiles.add(zalleRio)
                            completeListWithFilters[stateKey] = gridProfiles
                        }
                    }
                }
            }
        }
        filteredProfileModels.clear()
        val keys = completeListWithFilters.keys
        // HashMap key order is undefined, so the groups are not sorted; the header goes on what
        // data.get() returns for the first entry of each group.
        for (key: String in keys) {
            completeListWithFilters[key]?.forEachIndexed { index, data ->
                val zalleRio = data.get()
                if (index == 0) {
                    zalleRio.headerTitle = key.uppercase(Locale.ROOT)
                }
                filteredProfileModels.add(zalleRio)
            }
        }
        return filteredProfileModels
    }

    /**
     * Splits string with input delimiter and returns last string.
     * Returns null if string is null or exception occurs.
     */
    fun getFormattedEnsembleVersion(
        versionText: String?,
        delimiter: String
    ): String? {
        return try {
            // Returns the text after the last delimiter: "1.2.3-45" with "-" gives "45", and text
            // without the delimiter comes back whole.
            versionText?.split(delimiter)?.lastOrNull()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns [HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem] based on the site information
     * that will be shown on home owner walk through screen.
     */
    fun getHomeOwnerWalkThroughItems(
        isEnsemble: Boolean,
        isSunlightBackupSystem: Boolean,
        isSelreRoOnlySite: Boolean,
        isGridTiedSystem: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
        // Only an ensemble site that is not grid-tied gets the ensemble steps. Each builder reads
        // one flag, so isSunlightBackupSystem is ignored on the other path and isSelreRoOnlySite
        // on this one.
        return if (isEnsemble && isGridTiedSystem.not()) {

            getHomeOwnerWalkThroughItemsForEnsembleNonGridTied(isSunlightBackupSystem)

        } else {

            getHomeOwnerWalkThroughItemsForNonEnsembleOrGridTied(isSelreRoOnlySite)
        }
    }

    /**
     * Returns list of inverters for a particular site
     * On a multi envoy site only the inverters of the given envoy serial number are returned
     */
    fun getInvertersOnSite(systemData: EnSystem, currentEnvoySerialNumber: String): ArrayList<Inverter> {
        // A new list is built on each call, so callers may remove from it freely. On a multi-envoy
        // site an inverter's envoy comes from Inverter.getEnvoySerialNumber over the arrays, not
        // from its envoyRefId.
        return arrayListOf<Inverter>().apply {
            systemData.inverters?.forEach { inverter ->
                if (isSingleEnvoy(systemData) || currentEnvoySerialNumber == inverter.getEnvoySerialNumber(systemData.arrays)) {
                    add(inverter)
                }
            }
        }
    }

    /**
     * Get the index of specific envoy inside system.multiEnvoyDeviceCount
     */
    fun getListIndexFromEnvoyIndex(system: EnSystem?, envoyIndex: Int): Int {
        // Returns the list position of the entry whose envoyId matches, for index-based updates;
        // -1 when none matches or the list is null.
        system?.multiEnvoyDeviceCount?.let { multiEnvoyDeviceCount ->
            for (i in multiEnvoyDeviceCount.indices) {
                if (multiEnvoyDeviceCount.getOrNull(i)?.envoyId == envoyIndex) {
                    return i
                }
            }
        }
        return -1
    }

    /**
 * Object for utility functions which are specific to internal representations/manipulations of
 * EnSystem object
 */

    /** returns the Envoy index based on envoy serial number.
     * SiteDataManager will be used by default to get the system object.
     */
    fun getEnvoyIndexFromSerialNumber(envoySerialNumber: String?): Int {

        // Unlike the two-argument overload, this returns the envoy's position in system.envoys. A
        // null serial, no current site or a null envoy list gives 0, while a serial that is not
        // found gives -1 because indexOf(null) finds nothing.
        var envoyIndex = 0

        envoySerialNumber?.let { envSn ->
          SiteDataManager.getInstance().site?.let {rSystem ->
              // get all the envoys
              val envoys = getAllGatewaysOnSite(rSystem)

              // fetch the current envoy from the list of all envoys
              val currentEnvoy = envoys?.firstOrNull { it.serialNumber == envSn }

              // get the index of the currently selected envoy
              envoyIndex = envoys?.indexOf(currentEnvoy) ?: 0

          }
        }
        return envoyIndex
    }

    /** Every gateway of the site, in the order the system lists them. */
    private fun getAllGatewaysOnSite(system: EnSystem): List<Envoy>? = system.envoys


    /** returns the meterTimerDuration from the app config */
    fun getMeterTimerDuration(context: Context?, system: EnSystem?, connectedEnvoySerialNumber: String?): MeterTimerDuration? {
        //get the grid profile of the connected envoy and find the matching MeterTimerDuration
        val zalleRioId =
            system?.envoys?.filter { it.serialNumber == (connectedEnvoySerialNumber ?: SiteDataManager.getInstance().apModeEnvoySN ) }?.getOrNull(0)?.zalleRioId?.trimAgf()
        val zalleRio = DeviceUtils.getZalleRioDetails(zalleRioId, context)
        val appConfig = ITKAppConfig.createInstance(context)
        return appConfig?.meterTimerDuration?.firstOrNull { zalleRio?.name?.contains(it.gridText) == true }
    }

    /**
     * Collects the micros on arrays whose provisionedEnvoy equals currentEnvoySN. A record is
     * built for every envoy but only the current one is read. Micros on no array are never
     * returned, and a null system, serial or inverter list gives an empty list.
     */
    fun getMicrosMappedViaArrayToEnvoy(system: EnSystem?, currentEnvoySN: String?): List<Inverter> {
        val envoysWithArrayAndMicrosInfo: MutableList<EnvoyWithArrayAndMicrosInfo> = mutableListOf()
        val microsMappedViaArrayToEnvoy: MutableList<Inverter> = mutableListOf()
        // Get All Micros Mapped via Array to the Envoy
        if (system != null && currentEnvoySN != null) {

            // Get all the arrays and micros on the system
            val arraysAndMicros = if (system.inverters != null) {
                system.inverters?.let { inverters ->
                    getArraysAndMicros(
                        arrays = system.arrays,
                        inverters = inverters
                    )
                }
            }else null

            // Get the arrays and micros mapped to each envoy from the configuration graph
            system.envoys?.forEach { envoy ->
                val envoyArraysAndMicrosMap = arraysAndMicros?.filter {
                    it.array?.provisionedEnvoy == envoy.serialNumber
                } as ArrayList<ArrayAndMicrosInfo>?
                val envoyMicros = envoyArraysAndMicrosMap?.flatMap { it.microInverters } ?: listOf()

                // Store the mapped arrays and micros to the envoy list
                envoysWithArrayAndMicrosInfo.add(
                    EnvoyWithArrayAndMicrosInfo(
                        envoy,
                        envoyMicros.size,
                        false,
                        envoyArraysAndMicrosMap
                    )
                )
            }

            if ((system.envoys ?: listOf()).isNotEmpty()) {

                // get the micros mapped to the current envoy
                envoysWithArrayAndMicrosInfo.forEach { envoy ->  // EnvoyWithArrayAndMicrosInfo
                    if (envoy.envoy?.serialNumber == currentEnvoySN) {
                        envoy.arrays?.forEach {
                            microsMappedViaArrayToEnvoy.addAll(it.microInverters)
                        }
                    }
                }
            }
        }
        Timber.i("MicrosMappedViaArrayToEnvoy : %s", microsMappedViaArrayToEnvoy.size)
        return microsMappedViaArrayToEnvoy
    }

    /**
     * Counts devices for which isNormal is true under the given mode and provisioning flag; a null
     * list gives 0.
     */
    fun <T : Device> getNormalCount(deviceList: List<T>?, isApMode: Boolean, forProvisioning: Boolean): Int {
        return deviceList?.map { if (it.isNormal(isApMode, forProvisioning = forProvisioning)) 1 else 0 }?.sum()
            ?: 0
    }

    /**
     * AP-mode count: devices whose isDiscovered() is true; a null list gives 0.
     */
    fun <T : Device> getNormalCountInAPMode(deviceList: List<T>?): Int {
        return deviceList?.map { if (it.isDiscovered()) 1 else 0 }?.sum() ?: 0
    }

    /**
     * Reads the pairing status in SiteDataManager, not a device list: an entry counts when it is
     * of the extender type, connected equals 1 and its state is READY. No pairing status gives 0.
     */
    fun getNormalCountInAPModeForExtender(): Int {
        return SiteDataManager.getInstance().pairingStatus?.serialNums?.map {
            if (it?.deviceType == EnvoyDeviceType.EXTENDER.id)
                if (it.connected == 1 && it.state == EnsemblePairingState.READY) 1  else 0
            else 0 }?.sum() ?: 0
    }

    /**
     * Counts non-null extenders whose status starts with the lower-case text "ready"; the test is
     * case-sensitive, so "Ready" does not count.
     */
    fun getNormalDetectedCountForExtender(extenders: List<Extender?>?): Int {
        return extenders?.map { if (it != null && (it.status != null && it.status?.startsWith("ready") == true)) 1 else 0 }?.sum() ?: 0
    }

    /**
     * Sums production power for the connected envoy: third-party PV AC capacity when such PV is
     * added and the envoy resolves to ref id 0, otherwise micro powers from
     * DeviceUtils.getMicroInvertersPowerOnTypes. A null currentEnvoySN returns 0.
     */
    fun getPowerRatioOfConnectedEnvoyMiOrPv(
        context: Context?,
        system: EnSystem,
        currentEnvoySN: String?,
        isFromDeviceCount : Boolean = false,
        excludePVFromPimCalculation: Boolean = false,
        productionPhase: Int,
    ): Float {
        var powerRatio = 0f
        if (currentEnvoySN != null) {
            // The non-Dalvaza PV branch is taken only for the first gateway on the site (index 0);
            // every other gateway falls through to the micro-based calculation.
            if (system.isSystemHasNonDalvazaPvAdded(context , currentEnvoySN,
                                                      getEnvoyIndexFromSerialNumber(system,currentEnvoySN)) &&
                                                      getEnvoyIndexFromSerialNumber(system,currentEnvoySN) == 0) {

                    // Returns before any PV capacity is summed, so this flag yields 0 only on the
                    // non-Dalvaza PV branch.
                    if (excludePVFromPimCalculation) return 0f // PV is left out of the calculation

                    // Adds each PV inverter's acCapacity divided by 1000, without the 1.92 divisor
                    // used for the Encharge count; e.g. 7680 adds 7.68.
                    var nonDalvazaPvInverters = getNonDalvazaPvOnSite(system,currentEnvoySN)
                    var microInvertersPowerAmongTypes = 0f
                    nonDalvazaPvInverters.forEach {
                        microInvertersPowerAmongTypes += it.acCapacity?.div(1000.0)?.toFloat() ?: 0f
                    }

                    if (isFromDeviceCount && ((system.expNonDalvazaPvCount
                            ?: 0) > nonDalvazaPvInverters.size && (system.expNonDalvazaPvCount
                            ?: 0) - nonDalvazaPvInverters.size > 0)) {
                        microInvertersPowerAmongTypes += 0.0f
                    }

                    // Phase 2 halves the total (7.68 becomes 3.84), phase 3 returns early with
                    // powerRatio still 0, and any other phase keeps the full total. The micro
                    // branch below does not read productionPhase.
                    when (productionPhase) {
                        2 -> microInvertersPowerAmongTypes /= 2
                        3 -> return powerRatio
                    }

                    powerRatio = microInvertersPowerAmongTypes
                }else {
                    val connectedEnvoyInverters = getInvertersOnSite(system, currentEnvoySN)

                val obteRenConfig =
                    SiteDataManager.getInstance().obteRen?.filter { item -> item.type == SheddingType.PV.text }
                val pvMicros = obteRenConfig?.flatMap { it.micros?: emptyList() }
                // allMicroInverters is the same list object, not a second list, so the removeAll
                // on the next line also takes PV-shedding micros out of the loop and out of the
                // expected-count comparison below.
                val allMicroInverters = connectedEnvoyInverters
                // leave out the micros controlled by a PV dry contact
                connectedEnvoyInverters.removeAll { pvMicros?.contains(it.serialNumber) == true }

                // An unknown micro type uses the "IQ6" power only when isFromDeviceCount is set;
                // otherwise it adds nothing.
                allMicroInverters.forEachIndexed { _, item ->
                    val microVariant =
                        Constants.getMicroinverterTypeFromPartNumber(context = context ,
                            partNumber = item.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
                        )
                    val miPowerRatio = if (isFromDeviceCount && microVariant == null) {
                        DeviceUtils.getMicroInvertersPowerOnTypes(context,"IQ6")
                    } else {
                        microVariant?.let { DeviceUtils.getMicroInvertersPowerOnTypes(context, it) }
                    }
                    miPowerRatio?.let { powerRatio += it }
                }

                // Missing expected micros are filled in at IQ6 power against the system-wide
                // expPcuCount. Example: expPcuCount 20 with 15 micros left after shedding adds 5 ×
                // the IQ6 power.
                if (isFromDeviceCount && system.expPcuCount > allMicroInverters.size) {
                    val excessPowerRatio = system.expPcuCount - allMicroInverters.size
                    powerRatio += excessPowerRatio * DeviceUtils.getMicroInvertersPowerOnTypes(context,"IQ6")
                }
            }
        }
        return powerRatio
    }


    /**
     * Returns (expected micros, expected AC batteries, expected NSRs) from the count entry whose
     * envoyId equals the envoy's envoyRefId; an unknown serial or no entry gives three zeros.
     */
    fun getNonEnsembleCount(system: EnSystem, envoySerialNumber: String?): Triple<Int, Int, Int> {
        val currentEnvoy = system.envoys?.find { it.serialNumber == envoySerialNumber }
        currentEnvoy?.let { envoy ->
            val multiEnvoy =
                envoy.envoyRefId.let { id -> system.multiEnvoyDeviceCount?.find { it.envoyId == id } }
            if (multiEnvoy != null) {
                return Triple(
                    multiEnvoy.expPcuCount, multiEnvoy.expAcbCount,
                    multiEnvoy.expNsrCount
                )
            }
        }
        return Triple(0, 0, 0) // Default triple of zero values if no matching device count found
    }

    /**
     * Returns a group with array null holding the inverters whose serial matches no module serial
     * in any array. When arrays is null no serials are known and the group is empty rather than
     * holding every inverter; the result is never null despite the nullable type.
     */
    fun getUnassignedMicros( arrays: List<EnArray>?, inverters: List<Inverter> ): ArrayAndMicrosInfo? {

        // Filter arrayless micros using the updated system values
        val arrayLessMicros = mutableListOf<Inverter>()

        // Serial numbers of all the modules in the arrays; null when there are no arrays
        val microSerialNums = when (arrays) {
            null -> null
            else -> {
                val modules: MutableList<Module> = mutableListOf()
                arrays.forEach { array ->
                    array.modules?.let { modules.addAll(it) }
                }
                modules.map { it.serialNum }
            }
        }
        inverters.forEach {
            if (microSerialNums != null && microSerialNums.none { num -> num == it.serialNumber }) {
                arrayLessMicros.add(it)
            }
        }

        //Create a new array list with the ArrayAndMicrosInfo object having array = null
        return ArrayAndMicrosInfo(array = null, microInverters = arrayLessMicros)

    }

    /**
     * function to return the part number based on the provided micro type.
     */
    fun getPartNumbersBasedOnTpe(microsType : String, context: Context?) : ArrayList<String>{
        // The three IQ8D-family types share one list, and both "IQ7G" and any unrecognised type
        // get the IQ7G-plus list, so an unknown type never yields an empty list here.
        return when(microsType){
            "IQ8P-3P", "IQ8H-3P", "IQ8D" -> Constants.IQ8DMICROS.getIQ8DGroupPartNumbers(context)
            "IQ8" -> Constants.IQ8Inverters.getIq8MicroInverters(context)
            "IQ7G" -> IQ7GHelper.getIQ7GPlusPartNumber()
            else -> IQ7GHelper.getIQ7GPlusPartNumber()
        }
    }

    fun getScheduleModeVisibility(context: Context?, system: EnSystem?) : Boolean {
        val hasAnySolrovoR2s = system?.solroVo?.any { it.isSolrovoR2(context) } ?: false
        // Any Solrovo R2 enables schedule mode regardless of region or gating.
        if (hasAnySolrovoR2s) {
            @SuppressLint("Timber")
            Timber.d("getScheduleModeVisibility : hasAnySolrovoR2s is true")
            return true
        } else {
            // Reached only without a Solrovo R2. A null system makes every flag false, so the
            // result is false.
            val hasAnySolrovoR3s = system?.hasAnySolrovoR3(context) ?: false
            val isNASystem = system?.isEnsemble3NaByCountry ?: false
            val isRoWSystem = system?.isRoWSystem(context) ?: false
            val is3Dot0NaFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0")

            @SuppressLint("Timber")
            Timber.d("getScheduleModeVisibility : hasAnySolrovoR3 : $hasAnySolrovoR3s, isNASystem : $isNASystem, isRoWSystem : $isRoWSystem, is3Dot0NaFlagEnabled : $is3Dot0NaFlagEnabled")

            // Otherwise an R3 Solrovo is required together with either a system for which
            // isEnsemble3NaByCountry holds and the ITK_Ensemble_3_0 gate is on, or a system for
            // which isRoWSystem holds. Example: an R3 Solrovo on a RoW system gives true whatever
            // the gate; on an NA-by-country system with the gate off it gives false.
            if (!hasAnySolrovoR3s ||
                !((isNASystem && is3Dot0NaFlagEnabled) || isRoWSystem)) {
                return false
            } else return true
        }
    }

    /**
     * Counts inverters whose profileStatus is exactly "set"; any other value, including a null
     * status, is not counted.
     */
    fun getProfileAppliedInverterCount(inverter : List<Inverter>?) : Int{
        var inverterProfileAppliedCount = 0
        inverter?.forEach {
            it.profileStatus?.let {
                when(it){
                    "set" -> inverterProfileAppliedCount++
                    else -> {}
                }
            }
        }
        return inverterProfileAppliedCount
    }

    /**
     * Returns everything after the first "siteid=" up to any second occurrence, including any
     * following query parameters: "x?siteid=42&a=1" gives "42&a=1".
     */
    fun getSiteIdFromUrl(url: String?): String? {
        return url?.split("siteid=")?.get(1)
    }

    //To get the Valid PartNumber in Inverter objects.
    fun getValidPartNumber(inverter: Inverter): String {
        // Prefers inverter.partNumber and falls back to apModeData.partNumber; the chosen value is
        // shortened with getShortPartNumber, the full value is kept when that returns null, and an
        // empty string is returned when neither is set.
        return if (!inverter.partNumber.isNullOrEmpty()) {
            (inverter.partNumber?:"").let {
                if (it != "") DeviceUtils.getShortPartNumber(it) ?: it else it
            }
        } else {
            if (inverter.apModeData.partNumber.isNullOrEmpty()) {
                ""
            } else {
                (inverter.apModeData.partNumber?:"").let {
                    if (it != "") DeviceUtils.getShortPartNumber(it) ?: it else it
                }
            }
        }
    }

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
        // Moving inverters are the system's inverters whose serial appears in the list; serials
        // not found on the system are ignored.
        val movingInverters = ArrayList<Inverter>()
        system?.inverters?.forEach { inverter ->
            if (nonEnsembleDeviceList.find { it.serialNumber == inverter.serialNumber } != null) {
                movingInverters.add(inverter)
            }
        }
        val selectedEnvoy = system?.envoys?.find { it.envoyRefId == selectedEnvoyRefID }
        val isEnvoyOfIQ8D = IQ8DUtils.isEnvoyOfQD(context, selectedEnvoy?.partNumber)
        val microsOnToEnvoy = system?.inverters?.filter { it.envoyRefId == selectedEnvoyRefID }
        val toEnvoyMicros = invertersToSerialAndPartNumbers(microsOnToEnvoy)
        val movingMicros = invertersToSerialAndPartNumbers(movingInverters)
        // The hasMicroInverter checks need every inverter to match and are false for an empty
        // list, while hasAnyMicroInverter needs only one. Matching is by substring, so a type name
        // containing "IQ8D" also counts for "IQ8".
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
        // The first true condition wins, and string inverters take priority. Example on an envoy
        // with ref id other than 0: moving a mix of IQ8D and other micros to an empty envoy that
        // is not an IQ8D envoy matches the third branch and gives IQ8D_OTHER; moving all-IQ8D
        // micros onto an envoy whose micros are all IQ8D matches nothing and gives NONE.
        return when {
            isStringInverterPresent -> MicroErrorType.STRING_INVERTER
            microsOnToEnvoy?.isEmpty() == true && isEnvoyOfIQ8D && !isMovingContainsIQ8DMicro ->
                MicroErrorType.IQ8D_OTHER
            microsOnToEnvoy?.isEmpty() == true && !isEnvoyOfIQ8D && isMovingContainsAtleastIQ8DMicro ->
                MicroErrorType.IQ8D_OTHER
            isToEnvoyContainsIQ8DMicro && !isMovingContainsIQ8DMicro -> MicroErrorType.IQ8D_OTHER
            !isToEnvoyContainsIQ8DMicro && isMovingContainsIQ8DMicro -> MicroErrorType.IQ8D_OTHER
            microsOnToEnvoy?.isNotEmpty() == true && isToEnvoyContainsIQ8Micro && !isMovingContainsIQ8Micro ->
                MicroErrorType.IQ8_OTHER
            microsOnToEnvoy?.isNotEmpty() == true && !isToEnvoyContainsIQ8Micro && isMovingContainsIQ8Micro ->
                MicroErrorType.IQ8_OTHER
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
        // Only an empty reportingEnvoy counts; an Encharge whose reportingEnvoy is null does not.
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
        // Uses the EnSystem extension invertersToSerialAndPartNumbers(envoyIndex), not the private
        // list converter in this object, then requires every resulting inverter to be of type; no
        // inverters gives false.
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
        // An empty list gives false, but a null system or null inverter list gives null, since
        // isEmpty() == true is then false and any() runs on null. Unlike hasMicroInverter, one
        // matching inverter is enough.
        return if (system?.inverters?.isEmpty() == true) {
            false // no inverter;
        } else {
            system?.inverters?.any {
                val partNumber = it.partNumber.orEmpty()
                val invertersType = Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(partNumber)
                )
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
        // True only when no inverter of that envoy has a type containing type; no inverters gives
        // false.
        val serialAndPartNumbers = system?.invertersToSerialAndPartNumbers(envoyIndex) ?: emptyList()
        return hasOtherMicroInverters(context, type, serialAndPartNumbers)
    }

    /**
     * This function checks if at least one EnsembleDevice (encharge, solrovo or extender) is provisioned.
     * If any of the normal device counts is greater than 0 then the system has at least one provisioned device.
     */
    fun isAtleastOneEnsembleDeviceProvisioned(context: Context, system: EnSystem?): Boolean {
        // Outside AP mode extenders count just by having a serial number, since
        // getNormalCountForExtender returns the count unchanged, while Encharges and Solrovos must
        // be normal; in AP mode extenders come from the pairing status instead.
        system?.let { system ->
            val isAp = EnvoyHelper.isConnectedViaAPMode(context)
            val enchargeCount = getDeviceNormalCount(system.encharges, isAp)
            val solrovoCount = getDeviceNormalCount(system.solroVo, isAp)
            val extCount = getExtenderNormalCount(getExtenderCount(system.extenders), isAp)
            return (enchargeCount > 0 || solrovoCount > 0 || extCount > 0)
        }
        return false
    }

    fun isBatteryModeSupported(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false
        val isNem3Site = system.isNem3Site()
        val expEnchargeCount = system.expEnchargeCount
        val isNemABFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_NEM_3_0")
        Timber.i(
            "Battery Mode: isBatteryModeSupported isNem3Site $isNem3Site expEnchargeCount $expEnchargeCount isNemABFlagEnabled $isNemABFlagEnabled"
        )
        // Needs the ITK_NEM_3_0 gate, a NEM 3 site and at least one expected Encharge; all three
        // are read before logging, so the gate is queried even for other sites.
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
        if (!isEnchargeOverSubscriptionRequired(context, system)) {
            return true
        }
        var enchargeOverSubscriptionActivated = false
        // Reads the stored PCS settings row for this system id directly from the DAO; a missing
        // row is passed on as null and Utility derives the status from it.
        val pcsDbInstance = DatabaseHelper.getInstance(context).pcsSettingDao()
        val pcsSetting: PcsSettingData? = pcsDbInstance.getPcsDetail(system.systemId.toString())
        val status = Utility.getEnchargeOversubscriptionStatus(context, system, pcsSetting)
        Timber.i("isEnchargeOverSubscriptionAlreadyEnabled: status: $status")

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
        // Always false, so the result below reduces to: gate on (or skipped), at least one R3
        // Encharge, and no third-party PV added. A null system returns false before any gate
        // lookup.
        val requirementCondition = false

        if (system == null) return requirementCondition

        val isSystemHasNonDalvazaPv = system.isSystemHasNonDalvazaPvAdded(context, null)

        return if (skipABGatingCheck ||
            AbGatingManager.isAbGatedFor(context, "ITK_Allow_Encharge_Oversubsciption_Support")
        ) {
            (system.hasAnyEnChargeR3(context) &&
                !isSystemHasNonDalvazaPv) || requirementCondition
        } else {
            requirementCondition
        }
    }

    /**
     * Unlike getEnchargeType, a null context is rejected at once; true only for the two R3
     * variants, and an unresolved type gives false.
     */
    fun isEnchargeTypeR3FromPartNumber(context: Context?, partNumber: String?): Boolean {
        context ?: return false
        val type = DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
            context,
            partNumber,
            DeviceType.ENCHARGE
        ) ?: return false
        return type == EnsembleDeviceType.ENCHARGE_R3_5P || type == EnsembleDeviceType.ENCHARGE_R3_5R
    }

    fun isDalvazaCellModemCheckRequired(
            context: Context,
            systemData: EnSystem?,
            currentEnvoyVersion: String?,
            connectedEnvoySerialNumber: String?
    ): Boolean {
        // A null connected serial returns false before the gate is read, and with the
        // ITK_Cell_Modem_update gate off the result stays false.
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
        // Example: gate on, ensemble-supported country, no ensemble devices on the connected envoy
        // and firmware below the ensemble base version gives true; a null currentEnvoyVersion
        // always gives false.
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
        // generator is true when the site has a generators list, even an empty one, and the
        // connected envoy's ref id is 0; an unknown serial leaves requiredEnvoy null and generator
        // false.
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


    /**
     * A null part number, or one for which getShortPartNumber returns null, counts as compatible;
     * otherwise the short number must be in one of the four envoy lists.
     */
    fun isEnsembleCompatibleEnvoy(envoyPartNumber: String?, context: Context): Boolean {
        envoyPartNumber?.let {
            val shortPartNum = DeviceUtils.getShortPartNumber(it) ?: return true
            return Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.IQEnvoy.getIQEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.EnsembleROWEnvoy.getEnsembleROWEnvoy(context)?.contains(shortPartNum) == true ||
                    Constants.Ensemble3Dot0Envoy.getEnsemble3Dot0Envoy(context)?.contains(shortPartNum) == true
        } ?: return true
    }

    fun isEnsembleGateway(system: EnSystem?): Boolean {
        // The gateway entry is the one with envoy id 0
        val gatewayEnvoy =
            system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == 0 }
        // Any positive expected Solrovo, Encharge, generator or load-control-kit count on that
        // entry makes it an ensemble gateway; no such entry, or a null system, gives false.
        return (gatewayEnvoy?.expSolrovoCount ?: 0) > 0
                || (gatewayEnvoy?.expEnchargeCount ?: 0) > 0
                || (gatewayEnvoy?.expGeneratorCount ?: 0) > 0
                || (gatewayEnvoy?.expLckCount ?: 0) > 0
    }

    fun isGenMeterEnabled(context: Context): Pair<Boolean, Boolean> {
        // Returns (generator available, generator meter enabled). The first needs a current site
        // whose Solrovo setup allows a generator meter and a non-null generators list; the second
        // then mirrors the site's isGeneratorMeterEnabled, defaulting to false. Any failed
        // condition gives (false, false).
        if(SiteDataManager.getInstance().site != null &&
            SiteDataManager.getInstance().site!!.doesSolrovoConfigurationAllowGeneratorMeter(context)
            && SiteDataManager.getInstance().site!!.generators != null){
            val isGenMeterEnabled = SiteDataManager.getInstance().site?.isGeneratorMeterEnabled ?: false
            Timber.d("Generator Available and isGenMeterEnabled : $isGenMeterEnabled")
            return Pair(true, isGenMeterEnabled)
        }
        Timber.d("Generator Not Available and Gen Meter Not Enabled..")
        return Pair(false, false)
    }


    fun isGeneratorPricingFlow(context: Context, siteId: Long?): Boolean {
        if (!AbGatingManager.isAbGatedFor(
                context,
                "ITK_Generator_Paywall"
            )
        ) return false
        val config = ITKAppConfig.createInstance(context)
        // True only with the ITK_Generator_Paywall gate on, a config instance, a present
        // sitesGeneratorPaymentNotRequired list and a siteId not in it; a null list gives false
        // because contains then yields null rather than false.
        return config != null && config.sitesGeneratorPaymentNotRequired?.contains(siteId) == false
    }

    /**
     * Validates if the provided system & AP mode satisfies the MID override feature eligibility criteria
     */
    fun isMIDOverrideFeatureCheckAllowed(system: EnSystem?, isApMode: Boolean?): Boolean {
        // A null AP mode is not allowed; in AP mode the system must be known to have a Solrovo,
        // and outside AP mode the answer is always false.
        isApMode ?: return false
        return if (isApMode) {
            system?.isSystemHasSolrovo == true
        } else false
    }

    /**
     * True only when getEnpowersOfConnectedEnvoy returns entries for the envoy, its short part
     * number is in the M Series envoy list, and its software version is at or above the ensemble
     * base version as checked by isEnsembleMSeriesOverrideEligible.
     */
    fun isMseriesParamOverrideRequired(system: EnSystem?, envoyData: PhysicalEnvoy?, context: Context): Boolean {
        if (system != null && envoyData != null) {
            val hasConnectedEnpowers = system.getEnpowersOfConnectedEnvoy(envoyData.device?.serialNumber).isNotEmpty()
            if (hasConnectedEnpowers) {
                val isMSeriesEnvoy = Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(envoyData.device?.partNumber?.let { DeviceUtils.getShortPartNumber(it) }) == true
                if (isMSeriesEnvoy && EnvoyHelper.getSoftwareVersion(envoyData).let { isEnsembleMSeriesOverrideEligible(it) }) {
                    Timber.i("M Series Envoy with Solrovo [Ensemble] system, Override M Series parameters to Envoy..")
                    return true
                }
            }
        }
        Timber.i("Not required to override M Series parameters to Envoy..")
        return false
    }

    fun isMseriesSocScalingRequired(context: Context, system: EnSystem?, envoyPartNumber: String?, reportingEnvoy: String?): Boolean {
        var mSeriesSocScalingRequiredOrNot = false
        if (system != null) {
            // All three must hold: the reporting envoy is an ensemble envoy, the given envoy part
            // number in short form is in the M Series list, and getEnpowersOfConnectedEnvoy for
            // the reporting envoy is not empty. A null system gives false.
            mSeriesSocScalingRequiredOrNot = system.isConnectedEnvoyEnsembleEnvoy(reportingEnvoy, context) == true
                    && Constants.MSeriesEnvoy.getMSeriesEnvoy(context)?.contains(DeviceUtils.getShortPartNumber(envoyPartNumber ?: "")) == true
                    && system.getEnpowersOfConnectedEnvoy(reportingEnvoy).isNotEmpty()
        }
        if (mSeriesSocScalingRequiredOrNot) Timber.i("Required to scale M Series SOC values") else Timber.i("Not required to scale M Series SOC values")
        return mSeriesSocScalingRequiredOrNot
    }

    fun isMultiEnvoySystem(system: EnSystem?): Boolean {
        // True only for more than one envoy; zero envoys makes both this and isSingleEnvoy false.
        return system?.envoys?.let { envoyList ->
            envoyList.size > 1
        } ?: false
    }

    fun isNem3Supported(context: Context, system: EnSystem?): Boolean {
        return system?.let {
            // The state must equal "CA" exactly, case included, and the NEM 3 check and gate must
            // also pass; a null system gives false.
            val isInCalifornia = it.address?.state == "CA"
            val isNem3Site = it.isNem3Site()
            val isNemABFlagEnabled = AbGatingManager.isAbGatedFor(context, "ITK_NEM_3_0")

            Timber.i("isNem3Supported: isInCalifornia $isInCalifornia isNem3Site $isNem3Site isNemABFlagEnabled $isNemABFlagEnabled")

            isInCalifornia && isNem3Site && isNemABFlagEnabled
        } == true
    }

    fun isNormal(device: Device?, considerLastReported: Boolean = false): Boolean {
        return try {
            // A null device or status, or any status that is not an EnStatus name, ends in the
            // catch and returns false.
            val deviceStatus = device?.deviceStatus?.uppercase() ?: toString()
            val isNormal = EnStatus.valueOf(deviceStatus) == EnStatus.NORMAL
            // With considerLastReported, a NORMAL device must also have an envoySerial and
            // lastReportedDetails.
            if (considerLastReported) {
                isNormal && device?.envoySerial != null && device?.lastReportedDetails != null
            } else {
                isNormal
            }
        } catch (e: Throwable) {
            false
        }
    }

    fun isPcsAbGatingFlagsEnabled(context: Context?): Boolean {
        return context?.let {
            // Any one of the three PCS-related gates is enough; a null context gives false without
            // querying them.
            AbGatingManager.isAbGatedFor(it, "ITK_Allow_PV_Oversubsciption_Support") ||
            AbGatingManager.isAbGatedFor(it, "ITK_Allow_Encharge_Oversubsciption_Support") ||
            AbGatingManager.isAbGatedFor(it, "ITK_Agg_PCS_Limit")
        } ?: false
    }

    fun isPcsCompatibleEnvoy(envoyPartNumber: String?, context: Context?): Boolean {
        envoyPartNumber?.let {
            // A null part number counts as compatible; otherwise the short number must be in the
            // IQEnvoy or Ensemble3Dot0Envoy list.
            val shortPartNum = DeviceUtils.getShortPartNumber(it)
            val iqEnvoy = Constants.IQEnvoy.getIQEnvoy(context).contains(shortPartNum)
            val ensemble3Dot0Envoy =
                Constants.Ensemble3Dot0Envoy.getEnsemble3Dot0Envoy(context).contains(shortPartNum)
            Timber.i("PCS Improvements: isPcsCompatibleEnvoy iqEnvoy: $iqEnvoy ensemble3Dot0Envoy: $ensemble3Dot0Envoy partNumber: $shortPartNum")
            return iqEnvoy || ensemble3Dot0Envoy
        } ?: return true
    }

    /**
     * Returns true when the connected envoy's micros conflict with type under the rules below. The
     * single-envoy path counts compatible and incompatible micros; the multi-envoy path checks
     * only the first micro for the IQ8D family and counts micros for other types.
     */
    fun isPvInCompatibleForProvision(system: EnSystem?, type: String, connectedEnvoySerialNumber: String?, context: Context): Boolean {
        var result = false
        system?.let { enSystem ->
            val refId = enSystem.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
            if (isSingleEnvoy(enSystem)) {
                val inverterList = enSystem.inverters?.filter { it.envoyRefId == refId }
                var compatibleMicroCount = 0
                var incompatibleMicroCount = 0
                inverterList?.forEach { inverter ->
                    getPartNumbersBasedOnTpe(type, context)?.contains(getValidPartNumber(inverter)).let {
                        if (it == true) {
                            compatibleMicroCount++
                        } else {
                            incompatibleMicroCount++
                        }
                    }
                }
                Timber.i("Required Microinverter count $compatibleMicroCount type $type")
                // IQ8D family: on a QD envoy any incompatible micro gives true, otherwise false;
                // on other envoys any compatible micro gives true. Other types: true when
                // incompatible micros exist and the system has unknown micros, or when both kinds
                // exist. Example: type "IQ8" with three micros in the IQ8 list and one outside it
                // gives true.
                return when (type) {
                    "IQ8H-3P", "IQ8P-3P", "IQ8D" -> {
                        when {
                            IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) && incompatibleMicroCount > 0 -> true
                            IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) -> false
                            compatibleMicroCount > 0 -> true
                            else -> false
                        }
                    }
                    else -> {
                        when {
                            incompatibleMicroCount > 0 && systemHasUnknownMicroInverters(context, enSystem) -> true
                            incompatibleMicroCount > 0 && compatibleMicroCount > 0 -> true
                            else -> false
                        }
                    }
                }
            } else {
                val inverterList = enSystem.inverters?.filter { it.envoyRefId == refId }
                Timber.i("MicroInverter mapped to Envoy $inverterList")

                when (type) {
                    "IQ8H-3P", "IQ8P-3P", "IQ8D" -> {
                        inverterList?.firstOrNull()?.let {
                            // Every branch reduces to whether the first micro's type differs from
                            // type: the QD envoy returns true on a difference and false otherwise,
                            // and the last branch computes the same test. An envoy with no micros
                            // falls through to false.
                            return when {
                                IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context)
                                        && Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber ?: "")) != type -> true
                                IQ8DUtils.isQDEnvoy(enSystem, connectedEnvoySerialNumber, context) -> false
                                else -> Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(it.partNumber ?: "")) != type
                            }
                        }
                    }
                    else -> {
                        var incompatibleMicroCount = 0
                        var compatibleMicroCount = 0

                        // Micros whose short part number is null are left out of both counts; true
                        // only when compatible and incompatible micros are both present.
                        inverterList?.forEach { inverter ->
                            DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")?.let {
                                if (checkMicrosBasedOnPartNumber(it, type, context)) compatibleMicroCount++ else incompatibleMicroCount++
                            }
                        }

                        return incompatibleMicroCount > 0 && compatibleMicroCount > 0
                    }
                }
            }
        }
        // result is never changed, so a null system, or a multi-envoy IQ8D-family check with no
        // micros, returns false.
        return result
    }

    fun isR1R2EnchargeAvailable(context: Context?, enSystem: EnSystem?): Boolean {
        return try {
            context?.run {
                val enchargeList = enSystem?.encharges?.map {
                    // A part number stored in PreferencesManager under the Encharge serial takes
                    // precedence over the device's own part number.
                    val enchargePartNumber = PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber
                    DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, enchargePartNumber, DeviceType.ENCHARGE)
                }
                val r1r2EnchargeCount = enchargeList?.count {
                    it == EnsembleDeviceType.ENCHARGE_R1 || it == EnsembleDeviceType.ENCHARGE_R2
                } ?: 0
                r1r2EnchargeCount > 0
            } ?: false
        } catch (e: java.lang.Exception) {
            // Any exception while resolving types is logged and treated as no R1/R2 Encharge.
            Timber.e("exception while checking R1 R2 system${e.localizedMessage}")
            false
        }
    }

    fun isR2EnchargeAvailable(context: Context?, enchargeList: ArrayList<EnsembleDevice>): Boolean {
        // A null context gives false; otherwise true when any listed device's part number resolves
        // to ENCHARGE_R2.
        return context?.run {
            val mapped = enchargeList.map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    it.partNumber, DeviceType.ENCHARGE
                )
            }
            val r2EnchargeCount = mapped.count {
                it == EnsembleDeviceType.ENCHARGE_R2
            }
            r2EnchargeCount > 0
        } ?: false
    }

    fun shouldShowPCS(context:Context?, system: EnSystem?): Boolean{

        val systemCategory = system?.getSystemCategory(context)
        // ROW systems and systems expecting no Solrovo are rejected first; then any envoy whose
        // part number passes isPcsCompatibleEnvoy is enough. A null system skips the Solrovo check
        // but has no envoys, so it gives false.
        if (systemCategory == SystemCategory.ROW)
            return false

        if (system != null && system.expSolrovoCount==0)
            return false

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

        // All flags are computed and logged up front; several of them (hasAnySolrovoR1,
        // hasAnySolrovoR2, hasAnyEnChargeR2R3, hasAnyEnChargeR1R2, hasEnchargeR1,
        // isSystemHasSolrovo) are only logged.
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
        // Conditions are tried in order and any match returns true. Example: IQ7 PVs with a
        // Solrovo R2 show the option without the ITK_PCS_8_2_1_release gate, while an Encharge R2
        // on a grid-tied IQ8 system needs that gate. M Series micros are read only for the log.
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

    fun shouldShowStorageCT(context: Context?, system: EnSystem?): Boolean = when (system?.getSystemCategory(context)) {
        SystemCategory.ROW, SystemCategory.ENSEMBLE -> false
        else -> {
            // The connected envoy is the AP-mode serial from SiteDataManager; it must resolve to
            // ref id 0, which an unknown serial also resolves to. Then either every Encharge is R3
            // or the R2 storage CT conditions hold.
            val connectedEnvoySerialNumber = SiteDataManager.instance.apModeEnvoySN
            getEnvoyIndexFromSerialNumber(system, connectedEnvoySerialNumber) == 0 &&
                    (isEnchargeTypeR3(context, system) ||
                            shouldShowStorageCTForR2(context, system, connectedEnvoySerialNumber))
        }
    }

    fun shouldShowRestrictEnsembleInstallation(context: Context?, system: EnSystem?): Boolean {
        var restrictEnsembleInstallationEnabled = false

        // When the ITK_Restrict_Ens_Installation_208V gate is on, no restriction is reported at
        // all.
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
        // Order matters: online never shows the popup; offline with the ITK_SN_Geo_Check gate on
        // always shows it; otherwise it shows only for restricted device types scanned without a
        // part number. Example: offline, gate off, Encharge restricted in config and an empty part
        // number gives true.
        if (NetworkUtility.isDeviceOnLine(context))
            return false

        if (AbGatingManager.isAbGatedFor(context, "ITK_SN_Geo_Check"))
            return true

        if (!checkIfOfflineScanRestricted(context, type))
            return false

        return partNumber.isNullOrEmpty()
    }

    fun isSupportedForTorriLiaDCISetUp(context: Context, system: EnSystem?): Boolean {
        // The gate must be on; a null system then passes, while a known system must support DCI by
        // country.
        if (!AbGatingManager.isAbGatedFor(context, "ITK_TorriLia_DCI")) {
            Timber.i("IQ Relay DCI: Not supported ABGating ITK_Q_RELAY_DCI disabled")
            return false
        }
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
            // Both isPELPercentForPVEnabled and a metered RoW envoy are required;
            // hasSMeteredRowEnvoy returns null for a system without an envoy list, which counts as
            // false.
            val expectedResult = system?.isPELPercentForPVEnabled(context) == true && hasSMeteredRowEnvoy(system, context) == true
            Timber.d("shouldAllowPELConfiguration : returning $expectedResult for other system")
            expectedResult
        }
    }

    fun shouldAllowPelSummary(context: Context?, system: EnSystem?): Boolean {
        // PEL settings are read from the database before the configuration check runs, even when
        // that check fails; the summary also needs the stored enable flag, with a missing row
        // treated as false.
        val pelSettings = if (context != null && system != null) {
            DatabaseHelper.getInstance(context).pelSettingsDao()
                .getPELSettings(system.systemId)
        } else null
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
                    // The alert text names the serial of the first Solrovo in the system.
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

        // An R3 Solrovo, no Solrovo, or an R2 with DER mapping present leaves this false.
        return isRestrictIQ8PVProvision
    }

    /**
     * Compares systemType with the COMMERCIAL owner type's name passed through toLowCase; the
     * comparison itself is exact, and a null system gives false.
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
        // An empty inverter list returns true before the all-check; an inverter whose type is
        // unknown makes the result false.
        if (system?.inverters?.isEmpty() == true) {
            return true
        }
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

        return if (matcher.find()) {
            return matcher.group(0) // Return the matched version number
        } else {
            null // Return null if no match is found
        }
    }

    fun parseEnvJson(context: Context?): ENHOEnvSpecificUrl? {
        try {
            // Reads available() bytes with one read() into a buffer and decodes them with the
            // platform default charset; a null context gives null, and any exception is logged and
            // gives null.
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

    /**
     * Requires Q relays enabled for the system and a category other than ROW.
     */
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

        // Only the first device of a non-empty response is examined; a blank part number, or no
        // device, leaves DEVICE_NOT_FOUND. Without a parent the device's own retired flag decides;
        // with a parent the parent's flag decides and its serial is returned. retired == false
        // gives PART_OF_ACTIVE_DEVICE, while true or null gives VALID.
        response?.takeIf { it.devices.isNotEmpty() }?.devices?.get(0)?.let {
            if (it.partNum.isNullOrEmpty().not()) {
                when (val parent = it.parent) {
                    null -> {
                        status = if (it.retired == false) {
                            EnsembleReplacementValidationResult.PART_OF_ACTIVE_DEVICE
                        } else {
                            EnsembleReplacementValidationResult.VALID
                        }
                    }
                    else -> {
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

    /**
     * Exact, case-sensitive match of country against the supported list in Constants.
     */
    fun shouldPerformEnchargeDischargeTest(country: String?): Boolean =
        Constants.ENCHARGE_DISCHARGE_TEST_SUPPORTED_COUNTRIES.any { it == country }


    /**
     * Checks if Storage CT guidance should be shown for R2 devices
     * @param connectedEnvoySerialNumber Serial number of the currently connected envoy
     * @param system The system associated with the envoy
     * @param context Application context for checking feature flags and database access
     * @return true if Storage CT guidance should be shown for R2 devices, false otherwise
     */
    fun shouldShowStorageCTForR2(
        context: Context?,
        system: EnSystem?,
        connectedEnvoySerialNumber: String?
    ): Boolean {
        if (system == null) {
            return false
        }
        val hasEnchargeR2 = system.hasEnchargeR2(context, connectedEnvoySerialNumber)
        // A site counts as grid-tied when the connected envoy has no Solrovo.
        val isGridTiedSite = !system.isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber)
        val itkPCSAbGatingEnabled = AbGatingManager.isAbGatedFor(context, "ITK_PCS_8_2_1_release")
        // PCS data is read only with a non-null context; without it mpuEnabled is false, so the
        // result is false.
        val pcsData = context?.let {
            DatabaseHelper.getInstance(it).pcsSettingDao()
                .getPcsDetail(system.systemId.toString())
        }
        val mpuEnabled = pcsData?.mainPanelCompatibility?.enabled == true

        Timber.i(
            """
            PCS Improvements: shouldShowStorageCTForR2    
            hasEnchargeR2: $hasEnchargeR2
            isGridTiedSite: $isGridTiedSite
            itkPCSAbGatingEnabled: $itkPCSAbGatingEnabled
            mpuEnabled: $mpuEnabled
            pcsData: $pcsData
        """.trimIndent()
        )

        // All four must hold: an R2 Encharge on the connected envoy, no Solrovo on it, the
        // ITK_PCS_8_2_1_release gate on, and main panel compatibility enabled in the stored PCS
        // settings.
        return hasEnchargeR2 && isGridTiedSite && itkPCSAbGatingEnabled && mpuEnabled
    }

    /**
     * Swaps devices between the unassigned group and the specified envoy.
     *
     * Peer-envoy handling:
     * If another envoy already holds some of the devices, those are preserved and appended at the end.
     *
     * Inverters, NSRs, Batteries and Envoys:
     *   Unassigned devices get RefId = envoyIndex, devices of envoyIndex get RefId = 0,
     *   devices of other envoys keep theirs.
     * Encharges and Enpowers:
     *   All of them are reported by the envoy with RefId = envoyIndex.
     *
     * KPIs:
     * The expected device counts of this envoy and the unassigned group are swapped.
     *
     * Result:
     * Returns the Encharge requests and the Solrovo requests, each holding
     * 1) the envoy with RefId = envoyIndex (all device serials)
     * 2) the unassigned envoy (no devices)
     * and the serial numbers of all envoys.
     */
    fun swapDevices(
        context: Context?,
        system: EnSystem?,
        envoyIndex: Int
    ): Triple<ArrayList<Encharge>, ArrayList<Solrovo>, List<String>?> {
        //Get devices arranged by envoyRefId
        val defaultRefId = 0 // Default envoy reference ID for devices without assigned envoy
        // Each group is a new ArrayList holding the same Inverter objects, so the ref id changes
        // below reach the devices in the system. All three groups must be taken before any ref id
        // changes, or reassigned devices would be picked up by the wrong group.
        val unassignedInverters =
            system?.inverters?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyInverters =
            system?.inverters?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyInverters = system?.inverters?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy inverter devices
        unassignedInverters?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyInverters?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedInverters: ArrayList<Inverter> = arrayListOf<Inverter>().apply {
            // The list is rebuilt as former unassigned, former this-envoy, then others. Example
            // with envoyIndex 3 and inverters A(0), B(3), C(5), D(3): the result is A(3), B(0),
            // D(0), C(5).
            unassignedInverters?.let { addAll(it) }
            thisEnvoyInverters?.let { addAll(it) }
            otherEnvoyInverters?.let { addAll(it) }
        }
        system?.inverters = mergedInverters

        //Get Nsr devices arranged by envoyRefId
        val unassignedNsrs = system?.nsrs?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        // NSRs get the same filter, swap and merge as the inverters, and the system's list is
        // replaced.
        val thisEnvoyNsrs = system?.nsrs?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyNsrs = system?.nsrs?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Nsr devices
        unassignedNsrs?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyNsrs?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedNsrs: ArrayList<TorriLia> = arrayListOf<TorriLia>().apply {
            unassignedNsrs?.let { addAll(it) }
            thisEnvoyNsrs?.let { addAll(it) }
            otherEnvoyNsrs?.let { addAll(it) }
        }
        system?.nsrs = mergedNsrs

        //Get Battery devices arranged by envoyRefId
        val unassignedBatteries =
            system?.batteries?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        // Batteries get the same filter, swap and merge, and the system's list is replaced.
        val thisEnvoyBatteries =
            system?.batteries?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoyBatteries = system?.batteries?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Battery devices
        unassignedBatteries?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyBatteries?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        val mergedBatteries: ArrayList<Battery> = arrayListOf<Battery>().apply {
            unassignedBatteries?.let { addAll(it) }
            thisEnvoyBatteries?.let { addAll(it) }
            otherEnvoyBatteries?.let { addAll(it) }
        }
        system?.batteries = mergedBatteries

        //Get the envoy serial numbers
        val deviceStagedEnvoysIds = system?.envoys?.map { it.serialNumber }
        // Envoy serials are read before the envoys' own ref ids are swapped further down, so
        // unassignedEnvoySerial is the envoy that held ref id 0 and reportingEnvoySerial the one
        // that held envoyIndex; deviceStagedEnvoysIds keeps the original envoy order.
        val unassignedEnvoySerial =
            system?.envoys?.firstOrNull { it.envoyRefId == defaultRefId }?.serialNumber
        val reportingEnvoySerial =
            system?.envoys?.firstOrNull { it.envoyRefId == envoyIndex }?.serialNumber
        //Get device IDs
        val phaseMapForPayload: HashMap<String, Int> = hashMapOf()
        // The phase map is filled only when the system category enables Encharge phases; each
        // Encharge whose phase equals a PhaseTypeString label maps to that entry's value, and
        // phases matching no label are left out.
        val isMonThreePhaseEnabled = system?.isEnchargePhaseEnabledBasedOnSystemCategory(context)
        val deviceIdsToReportingEnvoyList = system?.encharges?.let { encharges ->
            system.let {
                val deviceIds = arrayListOf<String>()
                for (encharge in encharges) {
                    if (isMonThreePhaseEnabled == true) {
                        PhaseTypeString.values().forEach { encState ->
                            if (encState.label == encharge.phase) {
                                phaseMapForPayload[encharge.serialNumber] = encState.value
                            }
                        }
                    }
                    // Every Encharge serial is included, whatever envoy it reported to before.
                    deviceIds.add(encharge.serialNumber)
                }
                deviceIds
            }
        }
        val deviceIdsToGridEnvoyList = system?.solroVo?.let { solroVo ->
            system.let {
                val deviceIds = arrayListOf<String>()
                for (enP in solroVo) {
                    deviceIds.add(enP.serialNumber)
                }
                deviceIds
            }
        }
        //Build the ensemble request lists
        val chargers = arrayListOf<Encharge>()
        val gridDevices = arrayListOf<Solrovo>()

        //Assign reporting envoy serial number to all encharge and solrovo devices
        system?.encharges?.forEach { it.reportingEnvoy = reportingEnvoySerial }
        // Every Encharge and Solrovo on the system is pointed at the reporting envoy's serial,
        // which is null when no envoy held envoyIndex.
        system?.solroVo?.forEach { it.reportingEnvoy = reportingEnvoySerial }

        //Create encharge ensemble request for reporting and unassigned envoy serial number
        val reportingEnvoyChargerRequest = Encharge(
            enchargeSerialNumbers = deviceIdsToReportingEnvoyList,
            envoySerialNumber = reportingEnvoySerial,
            phaseValues = phaseMapForPayload
        )
        // The unassigned envoy's request carries an empty serial list and no phase values.
        val defaultEnvoyChargerRequest = Encharge(
            enchargeSerialNumbers = emptyList(),
            envoySerialNumber = unassignedEnvoySerial
        )
        chargers.add(reportingEnvoyChargerRequest)
        chargers.add(defaultEnvoyChargerRequest)

        //Create solrovo ensemble request for reporting and unassigned envoy serial number
        val reportingEnvoySolrovoRequest = Solrovo(
            solrovoSerialNumbers = deviceIdsToGridEnvoyList,
            envoySerialNumber = reportingEnvoySerial
        )
        val unassignedEnvoySolrovoRequest = Solrovo(
            solrovoSerialNumbers = emptyList(),
            envoySerialNumber = unassignedEnvoySerial
        )
        gridDevices.add(reportingEnvoySolrovoRequest)
        gridDevices.add(unassignedEnvoySolrovoRequest)

        // Envoys get the same swap as the devices, after their serials were captured above.
        val mergedEnvoys: ArrayList<Envoy> = arrayListOf()
        //Get envoy devices arranged by envoyRefId
        val unassignedEnvoys =
            system?.envoys?.filterTo(ArrayList()) { it.envoyRefId == defaultRefId }
        val thisEnvoyEnvoys =
            system?.envoys?.filterTo(ArrayList()) { it.envoyRefId == envoyIndex }
        val otherEnvoys = system?.envoys?.filterTo(ArrayList()) {
            it.envoyRefId != defaultRefId && it.envoyRefId != envoyIndex
        }

        //Swap unassigned and reporting envoy Envoy devices refIds
        unassignedEnvoys?.forEach { it.envoyRefId = envoyIndex }
        thisEnvoyEnvoys?.forEach { it.envoyRefId = defaultRefId }

        //Merge unassigned, reporting and other envoy groups and replace the list
        unassignedEnvoys?.let { mergedEnvoys.addAll(it) }
        thisEnvoyEnvoys?.let { mergedEnvoys.addAll(it) }
        otherEnvoys?.let { mergedEnvoys.addAll(it) }
        system?.envoys = mergedEnvoys

        //Store the deviceCountList for swapping
        val defaultEnvoyKpiData = system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == defaultRefId }
        // Only the expected PCU, AC battery and NSR counts are swapped; the other expected counts
        // of both entries stay as they were.
        val reportingEnvoyKpiData = system?.multiEnvoyDeviceCount?.firstOrNull { it.envoyId == envoyIndex }

        //Get KPI device counts for unassigned group
        val unassignedPcuCount = defaultEnvoyKpiData?.expPcuCount ?: 0
        val unassignedBatteryCount = defaultEnvoyKpiData?.expAcbCount ?: 0
        val unassignedNsrCount = defaultEnvoyKpiData?.expNsrCount ?: 0
        // List position of the reporting envoy's count entry, used to write it back; -1 when
        // absent, and null when the system or list is null.
        val reportingEnvoyKpiRefId = system?.multiEnvoyDeviceCount?.indexOfFirst { it.envoyId == envoyIndex }

        //Get KPI device counts for reporting envoy
        val reportingEnvoyPcuCount = reportingEnvoyKpiData?.expPcuCount ?: 0
        val reportingEnvoyBatteryCount = reportingEnvoyKpiData?.expAcbCount ?: 0
        val reportingEnvoyNsrCount = reportingEnvoyKpiData?.expNsrCount ?: 0

        //Swap the counts of unassigned and reporting envoy for device KPI
        defaultEnvoyKpiData?.expPcuCount = reportingEnvoyPcuCount
        defaultEnvoyKpiData?.expAcbCount = reportingEnvoyBatteryCount
        defaultEnvoyKpiData?.expNsrCount = reportingEnvoyNsrCount
        reportingEnvoyKpiData?.expPcuCount = unassignedPcuCount
        reportingEnvoyKpiData?.expAcbCount = unassignedBatteryCount
        reportingEnvoyKpiData?.expNsrCount = unassignedNsrCount

        // The count list is replaced by a mutable copy holding the swapped entries.
        val kpiList = system?.multiEnvoyDeviceCount?.toMutableList()
        defaultEnvoyKpiData?.let { kpi -> kpiList?.let { list -> list[list.indexOfFirst { it.envoyId == defaultRefId }] = kpi } }

        //Put the reporting envoy KPI data back into deviceCountList
        if (reportingEnvoyKpiRefId != -1) {
            reportingEnvoyKpiData?.let { kpiList?.set(reportingEnvoyKpiRefId!!, it) }
        }
        // The system receives the new count list only when one existed; afterwards swapEnvoyRefIds
        // records the pair (0, envoyIndex).
        if (kpiList != null) system?.multiEnvoyDeviceCount = kpiList
        //Store the swapped envoy ids on the system object
        system?.swapEnvoyRefIds = EnvoyRefIds(defaultRefId, envoyIndex)
        return Triple(chargers, gridDevices, deviceStagedEnvoysIds)
    }

    /**
     * true, if the system has unknown micros
     */
    fun systemHasUnknownMicroInverters(
        context: Context?,
        system: EnSystem?,
        connectedEnvoySerialNumber: String? = null
    ): Boolean {
        // An empty inverter list returns false at once. With a connected serial only inverters
        // carrying that envoy's ref id are checked, ref id 0 if the serial is unknown; otherwise
        // all are. An inverter counts as unknown when its type equals the M215 type from Constants
        // and it was created offline.
        if (system?.inverters?.isEmpty() == true) return false
        var unknownMicroCount = 0
        val connectedEnvoyRefId = system?.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
        (if (connectedEnvoySerialNumber != null) {
            system?.inverters?.filter { inverter ->
                inverter.envoyRefId == connectedEnvoyRefId
            } ?: system?.inverters
        } else system?.inverters)?.forEach { inverter ->
            if (Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                ) == Constants.M215MICROS.m215 && inverter.createdOffline
            ) {
                unknownMicroCount++
            }
        }
        Timber.i("Unknown micros count $unknownMicroCount")
        return unknownMicroCount > 0
    }

    /**
     * Scales value / denominator by 3.36 and caps the result at 100, returned as a Float string.
     * Example: 40 / 1 × 3.36 = 134.4 gives "100.0", and 50 / 10 gives about 16.8. A zero
     * denominator with a positive value gives Infinity and so "100.0".
     */
    fun updatedSocReading(
        value: Float,
        denominator: Float,
    ): String = min(100F, value / denominator * 3.36F).toString()

    fun hasMicroInverter(
        context: Context?,
        type: String,
        serialAndPartNumbers: List<SerialAndPartNumber>
    ): Boolean {
        // Every entry's type must contain type; an entry with an unknown type fails, and an empty
        // list gives false.
        return if (serialAndPartNumbers.isNotEmpty()) {
            serialAndPartNumbers.all { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type) == true
            }
        } else {
            false
        }
    }

    fun hasOtherMicroInverters(
        context: Context?,
        type: String,
        serialAndPartNumbers: List<SerialAndPartNumber>
    ): Boolean {
        // True only when no entry's type contains type, so a single matching entry makes it false;
        // an empty list gives false.
        return if (serialAndPartNumbers.isNotEmpty()) {
            // A part number without a known micro-inverter type counts as another type
            serialAndPartNumbers.all { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type)?.not() != false
            }
        } else {
            false
        }
    }

    fun hasMicroInverterOfType(
        context: Context?,
        type: String,
        system: EnSystem?,
        envoyIndex: Int
    ): Boolean? {
        // Checks only inverters with this envoy ref id and needs one match; when none carry that
        // ref id the result is false, and a null system or inverter list gives null.
        if (system?.inverters?.any { it.envoyRefId == envoyIndex } == true) {
            return system.inverters?.filter { it.envoyRefId == envoyIndex }?.any { inverter ->
                Constants.getMicroinverterTypeFromPartNumber(
                    context,
                    DeviceUtils.getShortPartNumber(inverter.partNumber.orEmpty())
                )?.contains(type) == true
            }
        }
        return if (system?.inverters?.none { it.envoyRefId == envoyIndex } == true) {
            false
        } else null
    }

    fun checkWifiOrEthernetConnected(isWifiConnected: Boolean?, isEthernetConnected: Boolean?): Boolean {
        return isWifiConnected == true || isEthernetConnected == true
    }

    fun getNormalCountForExtender(count: Int): Int = count

    fun getNormalCountForGenerator(isDetected: Boolean): Int =
        if (isDetected) 1 else 0

    /**
     * Reads the AP-mode generator detection flag of the current site in SiteDataManager; no site
     * gives 0.
     */
    fun getNormalCountInAPModeForGenerator(): Int {
        return if (SiteDataManager.instance.site?.generatorDetectedAPMode == true) 1 else 0
    }

    fun isAnyCountPresent(system: EnSystem?): Boolean {
        // True when the expected-count list exists and has at least one entry.
        return system?.multiEnvoyDeviceCount.isNullOrEmpty().not()
    }

    /**
     * A null envoy gives false; an envoy with no part number is checked with an empty string.
     */
    fun isIQEnvoy(envoy: Envoy?, context: Context?): Boolean {
        if (envoy == null) return false
        return Constants.IQEnvoy.getIQEnvoy(context).contains(
            DeviceUtils.getShortPartNumber(
                envoy.partNumber.orEmpty()
            )
        )
    }

    fun isMSeriesEnsembleFirmwareUpdateRequired(
        system: EnSystem?,
        context: Context?
    ): Boolean = false

    fun isMaximumImportLimitingAllowed(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false

        // Needs the country to allow maximum import limiting and at least one expected Encharge; a
        // null system gives false.
        return system.isMaximumImportLimitAvailableByCountry(context) && system.expEnchargeCount > 0
    }

    fun isPCSExportCompatible(context: Context?, system: EnSystem?): Boolean {
        if (system == null) return false

        // Short-circuits in order, so aggregatePelEnabled and its logging run only when the MPU
        // and Encharge oversubscription checks both fail; none of them runs unless
        // isEnsemble3NaByCountry holds.
        return system.isEnsemble3NaByCountry() && (shouldShowMPUAvoidance(
            context,
            system
        ) || isEnchargeOverSubscriptionRequired(context, system) ||
                aggregatePelEnabled(context, system))
    }

    fun isRequiredGeneratorDataAvailable(generator: GeneratorSettings?): Boolean {
        val manufacturerAvailable = generator?.manufacturer
        val generatorType = generator?.generatorType
        // Both manufacturer and generator type must be set; isTokenAssociatedGeneratorAvailable
        // needs the manufacturer without a type, so the two are never true together.
        return manufacturerAvailable != null && generatorType != null
    }

    fun isSingleEnvoy(system: EnSystem?): Boolean {
        // Exactly one envoy; a null system or envoy list gives false.
        return system?.envoys?.size == 1
    }

    fun isSystemActive(status: String?): Boolean {
        return if (status != null) {
            // Any status other than "retired", compared after toUpCase on both sides, counts as
            // active; a null status counts as inactive.
            status.toUpCase() != "retired".toUpCase()
        } else {
            false
        }
    }

    fun isTokenAssociatedGeneratorAvailable(generator: GeneratorSettings?): Boolean {
        val manufacturerAvailable = generator?.manufacturer
        val generatorType = generator?.generatorType
        return manufacturerAvailable != null && generatorType == null
    }

    /**
     * A null version compares as -1 and gives false; otherwise true when the version is at or
     * above the ensemble base version.
     */
    private fun isEnsembleMSeriesOverrideEligible(version: Version?): Boolean {
        return (
                version?.compareTo(
                    Version(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                    )
                ) ?: -1
                ) >= 0
    }
}
