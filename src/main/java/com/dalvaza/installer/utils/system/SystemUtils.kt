package com.dalvaza.installer.utils.system

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.model.SerialAndPartNumber
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.state.areAllEnchargesR3
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR1R2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR1orR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasEnchargeR2
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.view.systems.bribetro.model.EnvUrl
import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter
import java.util.Locale

import timber.log.Timber

object SystemUtils {
    private fun <T : Device> getDeviceNormalCount(
        deviceList: List<T>, isApMode: Boolean
    ): Int {
        // AP mode uses its own counting routine. The non-AP path still passes isApMode, which is
        // always false at that point.
        return if (isApMode) getNormalCountInAPMode(deviceList)
        else getNormalCount(deviceList, isApMode)
    }

    private fun getEnvForService(context: Context, service: String): EnvUrl? {
        var envUrl: EnvUrl? = null
        // Only "battery" and "profile" have URL mappings. Any other service is logged and returns
        // null, and a failed env JSON parse also gives null.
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
     * The keys must match the raw ESS update state strings exactly, including case and spaces. An
     * unknown state has no entry, so a lookup returns null.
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

    private fun getExtenderNormalCount(countInNonAp: Int, isApMode: Boolean): Int {
        return if (isApMode) {
            getNormalCountInAPModeForExtender()
        } else {
            getNormalCountForExtender(countInNonAp)
        }
    }

    private fun getHomeOwnerWalkThroughItemsForEnsembleNonGridTied(
        isSunlightBackupSystem: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
        val walkThroughItems = ArrayList<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem>()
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

        // The live status, battery mode and storm guard items are lettered a–c sub-items under
        // step 3 and take no step number, so the next numbered step stays 4.
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_live_status, isNonNumberedStep = false, unorderedListChar = 'a', isUL = true
            )
        )

        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_battery_mode, isNonNumberedStep = false, unorderedListChar = 'b', isUL = true
            )
        )

        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_ensemble_storm_guard, isNonNumberedStep = false, unorderedListChar = 'c', isUL = true
            )
        )

        // 4) Installer and Support or Support and Community
        val list = HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
            R.string.walkthrough_installer_support, stepNumber++, isUL = false, learnMoreText = R.string.walkthrough_community
        )
        walkThroughItems.add(list)

        // The sunlight backup item reuses the already-incremented stepNumber (5), so it follows
        // step 4 without taking a number of its own.
        if (isSunlightBackupSystem) {
            walkThroughItems.add(
                HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                    R.string.walkthrough_ensemble_sunlight_backup, stepNumber, isUL = false, learnMoreText = R.string.walkthrough_ensemble_sunlight_backup
                )
            )
        }

        return walkThroughItems
    }

    private fun getHomeOwnerWalkThroughItemsForNonEnsembleOrGridTied(
        isSelreRoOnlySite: Boolean
    ): List<HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem> {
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
                    R.string.walkthrough_enlighten_overview, stepNumber++, isUL = true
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
        // stepNumber is not incremented here because this is the last numbered item. It is 3
        // normally and 2 when the overview step is skipped for EV-charger-only sites.
        walkThroughItems.add(
            HomeOwnerWalkThroughAdapter.HomeOwnerWalkThroughItem(
                R.string.walkthrough_installer_support_non_ensemble, stepNumber, isUL = false, learnMoreText = learnMoreTxtId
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

    private fun hasAnyMicroInverter(
        context: Context, microANSICodeList: String, inverters: List<SerialAndPartNumber>
    ): Boolean {
        // An empty list returns false right away, before any part number lookup runs.
        if (inverters.isEmpty()) {
            return false
        }
        inverters.forEach { inverter ->
            val microName = Constants.getMicroinverterTypeFromPartNumber(
                context, DeviceUtils.getShortPartNumber(inverter.partNumber ?: "")
            )
            // This is a substring match against the resolved micro name, so a short code matches
            // every name that contains it. It stops at the first inverter that matches.
            if (microName != null && microName.contains(microANSICodeList)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null when the system or its envoy list is null, so callers can tell "unknown" apart
     * from "no S-metered ROW envoy" (false).
     */
    private fun hasSMeteredRowEnvoy(system: EnSystem?, context: Context): Boolean? {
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
        context: Context, system: EnSystem?
    ): Boolean {
        // A null system reports false, as if not every Encharge were R3, rather than failing.
        var areAllEnchargesIsR3 = false
        if (system != null) {
            areAllEnchargesIsR3 = system.areAllEnchargesR3(context, null)
        }
        Timber.i("#zalriZo: are all encharges R3? - $areAllEnchargesIsR3")
        return areAllEnchargesIsR3
    }

    /**
     * A null part number counts as S-metered ROW, so hasSMeteredRowEnvoy returns true for any
     * envoy whose part number is missing.
     */
    private fun isSMeteredRowEnvoy(envoyPartNumber: String?, context: Context): Boolean {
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
        context: Context, system: EnSystem?
    ): Boolean {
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
        // Branch order matters: the gating and IQ8 check runs first, so every later branch also
        // needs ITK_Agg_PCS_Limit on and IQ8 PVs present. Moving it down would let R3 or PV-only
        // systems show PEL with gating off.
        when {
            !aggAbGating || !hasIQ8Pvs -> {
                //aggregate gating is off or no IQ8 PVs are present
                Timber.i("ITK_Agg_PCS_Limit is (allowPEL). is installing iq8 - (system.installingIQ8PV). Do not show aggregate pel option")
                return false
            }

            isPVOnlySystem -> {
                Timber.i("system is iq 8 pv only. show pel")
                return true
            }

            hasAnySolrovoR1orR2 && allowPEL -> {
                //pcs 8.2.1 - solrovo R1 or R2 and iq8 is present
                Timber.i("system has solrovo R1 or R2 with encharge R1 or R2 and ITK_PCS_8_2_1_release is enabled, iq8 pv present. Show pel")
                return true
            }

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

    fun anyUnassociatedDevicesPresent(system: EnSystem?): Boolean {
        // envoyRefId == -1 marks a device with no envoy. A null system or a null device list
        // counts as zero unassociated devices, so a null system returns false.
        val unassociatedInverters = system?.inverters?.filter { it.envoyRefId == -1}
        val unassociatedBatteries = system?.batteries?.filter { it. envoyRefId == -1}
        val unassociatedNsrs = system?.nsrs?.filter { it.envoyRefId == -1}
        return if ((unassociatedInverters?.size ?: 0) > 0 || (unassociatedBatteries?.size ?: 0) > 0 || (unassociatedNsrs?.size ?: 0) > 0) {
            true
        } else {
            false
        }
    }

    fun canShowDerConfiguration(context: Context, system: EnSystem?): Boolean {
        // A null system makes all three flags false, and allowDer3Config gates the whole result,
        // so DER configuration is never shown for a null system.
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
}
