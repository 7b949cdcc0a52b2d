/*
 * Picks, for one Envoy, the firmware bucket to recommend and the minimum version that bucket
 * needs, then turns that choice into an update state or a version name. Construction computes
 * device, storage, PV and site-setting flags once, from the system, the database and app
 * singletons. shouldRecommend50 later rewrites isPvOnly and hasPELorFromItaly.
 * getEnvoyUpgradeVersionToRecommend is the main path: it refreshes the M-Series suggestion, runs
 * the shouldRecommend checks in a fixed priority order, and asks getMinimumVersion for each
 * bucket, which builds a config key through getMinimumVersionKeyInfo. An Envoy linked per
 * IntegratorGatewayUtils has its result replaced by getRecommendedIGVersion, and
 * getEnvoyUpdateState and getEnvoyUpgradeVersionNameToRecommend match the result to downloaded
 * packages through getDownloadedFirmwareVersion.
 */
package com.dalvaza.installer.view.systems.provision

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.firmwaredownload.FirmwareVersion
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.AggregatePelSettingsData
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyUpdateState
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.hasAnyProvisionedEnchargeR3
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasEnchargeR1
import com.dalvaza.installer.model.data.state.hasEnchargeR2
import com.dalvaza.installer.model.data.state.isIQBatteryPhaseValidationAllowed
import com.dalvaza.installer.model.data.state.isPCSSupportedForESS
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.getSystemIdString
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.CellModemType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnsembleSystemType
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IQ7GHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import timber.log.Timber

/**
 * Decides which Envoy firmware bucket and minimum version to recommend for one Envoy of a system.
 * Most device flags are computed once, at construction, and scoped by envoyIndex. When envoyIndex
 * is null, the flags describe the Envoy matching connectedEnvoySn. When it is 0, they use the
 * system-wide device lists. Any other index makes every storage and Solrovo flag false, so only
 * PV-based buckets can apply.
 */
@StabilityInferred(parameters = 0)
class EnvoyUpgradeHelper(
    private val context: Context,
    private val system: EnSystem?,
    private val connectedEnvoySn: String?,
    private val isFirmwareUpgradeForPLCScan: Boolean = false,
    private val isIQ8ModelMForPLCScan: Boolean = false,
    private val isIQ8PForPLCScan : Boolean = false,
    private val envoyIndex: Int? = null,
    private val isVoltage208: Boolean = false,
) {

    /**
     * Only shouldRecommend50 sets this, to PEL enabled or country IT, and only
     * getMinimumVersionKeyInfo reads it, for ENVOY_DEFAULT. In the recommendation chain the &&
     * runs shouldRecommend50 before that key is built, so the value is current there. Before any
     * such call it is false.
     */
    private var hasPELorFromItaly = false

    /**
     * Used only by getEnsembleVersionForEssUpgrade. Any dry contact whose mode resolves to
     * ESSENTIAL counts. A null system or a null contact list gives false.
     */
    private fun doesSystemHaveScheduledMode(): Boolean {
        val dryContacts = system?.getSystemDryContacts(context)?.contacts
        Timber.d("doesSystemHaveScheduledMode dryContacts size :  ${dryContacts?.size}")
        val doesSystemHaveScheduledMode =
            dryContacts?.any { ObteRenUtils.getOperationMode(it) == ObteRenOperationMode.ESSENTIAL }
                ?: false
        Timber.d("doesSystemHaveScheduledMode : $doesSystemHaveScheduledMode")
        return doesSystemHaveScheduledMode
    }

    /**
     * Recomputed at the start of every getEnvoyUpgradeVersionToRecommend call and null before the
     * first one. shouldRecommendForMSeries compares against it, so the 7.0, 6.1 and 6.0 checks see
     * an M-Series match only after that refresh.
     */
    private var mSeriesSuggestedVersion: EnvoyFirmwareVersionInfo? = null
    /**
     * This returns ENVOY_ENSEMBLE only for an M-Series part number on an Ensemble Envoy that also
     * has an Solrovo R1 or R2, a generator, main panel compatibility or dry contact mode.
     * Otherwise it returns null.
     */
    private fun getAppropriateFirmwareForMSeriesEnsemble(db: DatabaseHelper?, envoyPartNumber: String): EnvoyFirmwareVersionInfo? {
        val isEnsembleMSeries =
            DeviceUtils.getShortPartNumber(envoyPartNumber) in Constants.MSeriesEnvoy.getMSeriesEnvoy(context)
        Timber.i("Envoy is M-Series: $isEnsembleMSeries")
        if (isEnsembleMSeries && isEnsembleEnvoy) {
            var isPcsEnabled = false
            var isObteRenModeEnabled = false
            // Index 0 is main panel compatibility and index 2 is dry contact mode, from
            // getSiteConfigurationData. Index 1, oversubscription, is not used here.
            getSiteConfigurationData(db).apply {
                isPcsEnabled = get(index = 0)
                isObteRenModeEnabled = get(index = 2)
            }
            return if (hasSolrovoR1 || hasSolrovoR2 || hasGenerator || isPcsEnabled || isObteRenModeEnabled) EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE
            else {
                null
            }

        } else {
            return null
        }
    }

        /**
         * Scoped the same way as hasEncharge. A null index counts the Encharges of the Envoy
         * matching connectedEnvoySn, 0 counts the whole system, and any other index gives false. A
         * null system or list counts as zero.
         */
        private val isConnectedEnvoyHasEncharges =
        when (envoyIndex) {
            null -> (system?.getEnchargesOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
            0 -> (system?.encharges?.size ?: 0) > 0
            else -> false
        }
    /**
     * True only when the system category is ENCHARGE_ONLY and this Envoy has Encharges. It feeds
     * the 7.2 check and the first branch of the non-Ensemble 5.0 check.
     */
    private val isSystemEnchargeOnly =
        system?.getSystemCategory(context) == SystemCategory.ENCHARGE_ONLY && isConnectedEnvoyHasEncharges

    /**
     * With no index the system is asked by serial; with an index it is asked about the associated
     * Envoy at that index. A null system yields false.
     */
    private val isEnsembleEnvoy = if (envoyIndex == null) system?.isConnectedEnvoyEnsembleEnvoy(
        connectedEnvoySn,
        context
    ) == true else system?.isAssociatedEnvoyEnsembleEnvoy(context, envoyIndex) == true

    /**
     * The connected Envoy's Enpowers are counted when the index is null, and the system solroVo
     * list at index 0. A null system or list counts as zero.
     */
    private val hasSolrovo =
        when (envoyIndex) {
            null -> (system?.getEnpowersOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
            0 -> (system?.solroVo?.size ?: 0) > 0
            else -> false
        }
    private val hasEncharge =
        when (envoyIndex) {
            null -> (system?.getEnchargesOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
            0 -> (system?.encharges?.size ?: 0) > 0
            else -> false
        }

    /**
     * The Solrovo type comes from the whole system. The trailing hasSolrovo makes sure this Envoy
     * actually has an Solrovo.
     */
    private val hasSolrovoR1 =
        (envoyIndex == null || envoyIndex == 0) && SystemUtils.getSolrovoTypeFromSystem(
            context,
            system
        ) == SolrovoType.SOLROVO_R1 && hasSolrovo
    private val hasSolrovoR2 =
        (envoyIndex == null || envoyIndex == 0) && SystemUtils.getSolrovoTypeFromSystem(
            context,
            system
        ) == SolrovoType.SOLROVO_R2 && hasSolrovo
    /**
     * R3 is asked of the system through hasAnySolrovoR3, not by comparing the single system
     * Solrovo type as R1 and R2 do. The trailing hasSolrovo still limits it to this Envoy.
     */
    private val hasSolrovoR3 =
        (envoyIndex == null || envoyIndex == 0) && system?.hasAnySolrovoR3(
            context
        ) == true && hasSolrovo

    /**
     * Provisioned R3 Encharges of the system, limited to this Envoy by hasEncharge. Only
     * getEnsembleVersionForEssUpgrade uses it, next to hasSolrovoR3, for the Ensemble 3 types.
     */
    private val hasProvisionedEnchargeR3 =
        (envoyIndex == null || envoyIndex == 0) && system?.hasAnyProvisionedEnchargeR3(
            context
        ) == true && hasEncharge
    /**
     * The R1 and R2 Encharge checks pass connectedEnvoySn to the system, while the R3 checks below
     * take only context. All of them are still gated by hasEncharge for this Envoy.
     */
    private val hasEnchargeR1 =
        (envoyIndex == null || envoyIndex == 0) && system?.hasEnchargeR1(
            context,
            connectedEnvoySn
        ) == true && hasEncharge
    private val hasEnchargeR2 =
        (envoyIndex == null || envoyIndex == 0) && system?.hasEnchargeR2(
            context,
            connectedEnvoySn
        ) == true && hasEncharge

    private val hasEnchargeR3 =
        (envoyIndex == null || envoyIndex == 0) && system?.hasAnyEnChargeR3(context) == true && hasEncharge

    /**
     * Read from the SiteDataManager singleton at construction, not from system. In
     * getEnsembleVersionForEssUpgrade it decides between ENSEMBLE_2 and ENSEMBLE_2_SOLROVO_ONLY.
     */
    private val hasProvisionedEnchargeSerialNums =
        (envoyIndex == null || envoyIndex == 0) && SiteDataManager.getInstance().provisionedEnchargesSerialNumbers.isNotEmpty()

    /**
     * Passes both connectedEnvoySn and envoyIndex, so it is scoped to this Envoy like the PV flags
     * below. It is false when system is null.
     */
    private val isNonDalvazaPvEnabled =
        system != null && system.isSystemHasNonDalvazaPvAdded(
            context,
            connectedEnvoySn,
            envoyIndex
        )
    /**
     * Generator presence is a system-wide query, but it counts only for index null or 0.
     */
    private val hasGenerator =
        (envoyIndex == null || envoyIndex == 0) && (system?.isGeneratorPresent(context) == true)
    /**
     * Asked with context only, so an IQ8 PV anywhere in the system sets it. hasIQ7AMPV and
     * hasIQ8MPV, by contrast, pass the Envoy serial and index.
     */
    private val hasIQ8PV = system?.hasIQ8Pvs(context) == true
    private val hasIQ7AMPV = system?.hasIQ7AMPvs(context, connectedEnvoySn, envoyIndex = envoyIndex) == true
    /**
     * A var. It is computed here from hasEncharge and hasSolrovo, which must already be
     * initialised above, and shouldRecommend50 can later force it to true. Once forced, it stays
     * true for later calls on the same instance.
     */
    private var isPvOnly = isPvOnlyEnvoy()
    private val hasIQ8MPV = system?.hasMicrosOfType(context, "IQ8M", connectedEnvoySn, envoyIndex) == true
    /**
     * Drives shouldRecommend71, and it also raises the IEEE 7.3 minimum in getMinimumVersion to at
     * least the iq8d minimum.
     */
    private val hasIQ8D = IQ8DUtils.hasIQ8D(context, system, connectedEnvoySn, envoyIndex)
    private val hasNonIQ8 = system?.hasNonIQ8Pvs(context, connectedEnvoySn, envoyIndex) == true
    /**
     * This is true only for non-IQ8 PV with no storage and no Solrovo on this Envoy.
     */
    private val isNonIQ8PvOnly = hasNonIQ8 && !hasEncharge && !hasSolrovo
    /**
     * A PV-only Envoy with non-IQ8 micros is treated as IQ8 when shouldEnableIq7 holds for the
     * system country. Many IQ8 conditions below OR this flag in.
     */
    private val shouldConsiderNonIQ8AsIQ8 =
        isNonIQ8PvOnly && DeviceUtils.shouldEnableIq7(context, system?.country)
    /**
     * Must stay declared before isPcsEnabled, isPcsEnabledFor80Bucket, isMpuAvoidanceEnabled and
     * isAggregatePelEnabled. Those run during construction and read this value, and a Boolean
     * property read before its initialiser has run is still false, which would make them all
     * false.
     */
    private val isNASystem = system?.isEnsemble3NaByCountry() ?: false
    /**
     * Reads the PCS and aggregate PEL settings from the database once, at construction. Settings
     * changed afterwards are seen only by a new helper instance.
     */
    private val isPcsEnabled = isPcsEnabled(DatabaseHelper.getInstance(context))
    private val isPcsEnabledFor80Bucket = isPcsEnabledFor80Bucket()
    /**
     * Checked by connected serial only, whatever envoyIndex is.
     */
    private val hasCombiner5 =
        EnvoyHelper.isConnectedEnvoyCombiner5(context, system, connectedEnvoySn)
    /**
     * shouldEnableEnsemble reads system.country without a safe call. The ?. on hasIQ8PPvs skips
     * the whole call, including its arguments, when system is null, so that read only runs with a
     * system.
     */
    private val hasIQ8PPV = system?.hasIQ8PPvs(context,
        connectedEnvoySn,
        envoyIndex = envoyIndex,
        shouldEnableEnsemble = DeviceUtils.shouldEnableEnsemble(context, system.country)
    ) == true

    /**
     * Counts the inverters whose envoyRefId matches this Envoy: envoyIndex, or the index resolved
     * from connectedEnvoySn when envoyIndex is null. Example: envoyIndex 1, with inverters
     * referencing Envoys 0, 1 and 1, counts 2, so the flag is true.
     */
    private val hasPvs = (system?.inverters?.count { inverter ->
        if (envoyIndex == null) inverter.envoyRefId == SystemUtils.getEnvoyIndexFromSerialNumber(
            system,
            connectedEnvoySn)
        else inverter.envoyRefId == envoyIndex

    } ?: 0) > 0

    /**
     * This is true if any R1 or R2 Encharge or Solrovo is present on this Envoy.
     */
    private val is1Dot0Or2Dot0Site = hasEnchargeR1 || hasSolrovoR1 || hasSolrovoR2 || hasEnchargeR2

    /**
     * Used by the combiner_5_pv_208 key and by shouldRecommend80. Unlike isPvOnly, it needs only
     * some inverter on this Envoy, of any type.
     */
    private val isPvOnlySite = !hasSolrovo && !hasEncharge && hasPvs

    /**
     * Counts only main panel compatibility, and only in NA systems. It lets R3 Encharge without
     * Solrovo select the combiner_5_storage key.
     */
    private val isMpuAvoidanceEnabled = isMpuAvoidanceEnabled(DatabaseHelper.getInstance(context))

    /**
     * True only when battery mode is supported and its status is EXPORT_ONLY. It wins first place
     * both in shouldRecommend80 and in the 8.0 key selection.
     */
    private val isExportOnlyForNEM = isExportOnlyForNEM()

    private val isRowCountry = DeviceUtils.shouldEnableRow(context, system?.country)

    /**
     * A ROW country that is also a ROW other country is sent to the ENSEMBLE_3_ROW bucket. A ROW
     * country that is not goes to the 8.0 bucket and its ens3_na_others and row_3_phase keys.
     */
    private val isRowOtherCountry = DeviceUtils.isRowOtherCountry(context, system?.country)

    /**
     * Combines the Envoy-scoped R3 flags. It is distinct from system.hasAnyR3Device, which
     * shouldRecommend80 and shouldRecommendForEnsembleEmea call at decision time.
     */
    private val hasAnyR3Device =
        hasEnchargeR3 || hasSolrovoR3

    /**
     * Declared after isNASystem, which it reads during construction.
     */
    private val isAggregatePelEnabled =
        isAggregatePelEnabled(DatabaseHelper.getInstance(context))

    init {
        // Logged once per instance. The second generator line calls isGeneratorPresent directly,
        // so it shows the system-wide value without the envoyIndex gate that hasGenerator applies.
        Timber.i(
            """
            Has provisioned Encharge Sn: $hasProvisionedEnchargeSerialNums
            Has provisioned Encharge R3 Sn: $hasProvisionedEnchargeR3
            Has Encharge R1: $hasEnchargeR1
            Has Solrovo R1: $hasSolrovoR1
            Has Encharge R2: $hasEnchargeR2
            Has Solrovo R2: $hasSolrovoR2
            Has Solrovo R3: $hasSolrovoR3
            Has Encharge R3: $hasEnchargeR3
            Generator present?: $hasGenerator
            System has Solrovo: $hasSolrovo
            Connected Envoy Sn: $connectedEnvoySn
            Is Non Dalvaza PV Enabled: $isNonDalvazaPvEnabled
            Connected Envoy has Encharge: $isConnectedEnvoyHasEncharges
            System Encharge only?: $isSystemEnchargeOnly
            Connected Envoy is Ensemble Envoy?: $isEnsembleEnvoy
            Generator present?: ${system?.isGeneratorPresent(context) == true}
            Firmware Upgrade for IQ7G PLC scan?: ${isFirmwareUpgradeForPLCScan}
            Has IQ8 Pvs: $hasIQ8PV
            Has IQ8 Model M Pvs: $hasIQ8MPV
            Has Non IQ8 Pvs: $hasNonIQ8
            Should Consider Non IQ8s as IQ8s: $shouldConsiderNonIQ8AsIQ8
            Firmware Upgrade for IQ8 Model M PLC scan?: $isIQ8ModelMForPLCScan
            Firmware Upgrade for IQ8P PLC scan?: $isIQ8PForPLCScan
        """
        )
    }

    /**
     * Maps a bucket plus the cached flags to the config key whose minimum version applies. Buckets
     * not listed fall back to their own firebaseEnvoyDetailsKey. Inside each bucket the branches
     * are tried in order, and the first match wins.
     */
    private fun getMinimumVersionKeyInfo(
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo,
        is2Dot0Site: Boolean,
        is1Dot0Site: Boolean
    ) = when (envoyFirmwareVersionInfo) {
        EnvoyFirmwareVersionInfo.ENVOY_DEFAULT -> {
            if (hasPELorFromItaly) "iq7_pel_italy"
            else "pv_only"
        }

        // Example: with no IQ8P, no PLC scan flag, no Encharge, no Solrovo and hasIQ8PV true, the
        // key is non_ensemble_5_0_no_storage. The same case with hasIQ8PV false, non-IQ8 not
        // treated as IQ8, and isPvOnly true gives pv_only.
        EnvoyFirmwareVersionInfo.ENVOY_5_0 -> {
            if (hasIQ8PPV || isIQ8PForPLCScan) "iq8p_emea_other_contries"
            else if (isFirmwareUpgradeForPLCScan) "non_ensemble_5_0_no_storage"
            else if (!hasEncharge && !hasSolrovo) {
                if(hasIQ8PV || shouldConsiderNonIQ8AsIQ8 || !isPvOnly) "non_ensemble_5_0_no_storage"
                else "pv_only"
            }
            else "iq8_emea"
        }

        EnvoyFirmwareVersionInfo.IQ7AM_5_0 -> {
            // && binds tighter than ||, so an IQ7AM PV alone selects iq7am. Without one, iq7am
            // needs no IQ8 PV, no forced IQ8 and no PLC scan flag; every other case uses
            // iq8_brazil.
            if (hasIQ7AMPV || !hasIQ8PV && !shouldConsiderNonIQ8AsIQ8 && !isFirmwareUpgradeForPLCScan)  "iq7am"
            else "iq8_brazil"
        }

        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE -> {
            // is2Dot0Site is passed only by the 7.0 check in the chain, and is1Dot0Site only by
            // the 6.1 check. The 6.0 check passes neither, so it resolves to ensemble_1_0.
            if (is2Dot0Site) {
                // An R2 Encharge with PCS and no Solrovo, or an R2 Solrovo with aggregate PEL,
                // uses the grid-tied PCS key before any IQ8 key.
                if((isPcsEnabled && hasEnchargeR2 && !hasSolrovo) || (hasSolrovoR2 && isAggregatePelEnabled))
                    "R2_grid_tied_PCS"
                else if (hasIQ8PPV || isIQ8PForPLCScan) "iq8p_na"
                else if (hasEncharge && hasSolrovo) "iq8_solrovo_encharge"
                else if (hasSolrovo) "iq8_solrovo"
                else if ((hasIQ8MPV || isIQ8ModelMForPLCScan) && !hasEncharge) "iq8_model_m_no_solrovo"
                else{
                    // Reached for Ensemble 7.0 without Solrovo, without IQ8P, and not on the IQ8
                    // Model M path. pv_only is chosen only for a PV-only Envoy whose non-IQ8 PV is
                    // not treated as IQ8.
                    if(shouldConsiderNonIQ8AsIQ8 || !isPvOnly) "iq8_no_solrovo_new"
                    else "pv_only"
                }
            }
            else if (is1Dot0Site) {
                // The R2_grid_tied_PCS key is reused here for an R1 Solrovo with aggregate PEL.
                // Other 1.0 sites get ensemble_1_5.
                if((hasSolrovoR1 && isAggregatePelEnabled))
                    "R2_grid_tied_PCS"
                else
                    "ensemble_1_5"
            } else "ensemble_1_0"
        }

        // Every 7.1 recommendation uses the iq8d key. This is the same key getMinimumVersion reads
        // when it raises the IEEE 7.3 minimum for IQ8D.
        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1 -> "iq8d"

        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2 -> {
            if(hasIQ8PPV || isIQ8PForPLCScan) "iq8p_emea"
            else if (isFirmwareUpgradeForPLCScan) "ensemble_7_2_no_storage"
            else if (!hasEncharge && !hasSolrovo) {
                if(hasIQ8PV || shouldConsiderNonIQ8AsIQ8 || !isPvOnly) "ensemble_7_2_no_storage"
                else "pv_only"
            }
            else "grid_tied_emea_support"
        }

        EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3 -> {
            "ieee_compatible"
        }

        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0 -> {
          // The order is priority: NEM export-only first, then the combiner, PCS and IQ8P cases,
          // then R3 by region, then IQ8 in AU or NZ, and finally ensemble_3_0_NA. Example: an NA
          // system with R3 Encharge, no Solrovo, MPU avoidance on, and not export-only, gets
          // combiner_5_storage before the PCS check is reached.
          if(isExportOnlyForNEM){
            "NEM_3_0"
          } else if((isNASystem && hasCombiner5 && is1Dot0Or2Dot0Site) || (isNASystem && hasEnchargeR3 && !hasSolrovo && isMpuAvoidanceEnabled)){
                "combiner_5_storage"
            } else if(isPcsEnabledFor80Bucket) {
                "pcs"
            } else if ((isNASystem && hasIQ8PPV && hasAnyR3Device) || (isNASystem && hasCombiner5 && hasIQ8PPV && !hasEncharge && !hasSolrovo)) {
                "combiner_5_iq8x"
            } else if((isNASystem && hasCombiner5 && (isVoltage208 && isPvOnlySite)))
                "combiner_5_pv_208"
            else if ((system?.isIQBatteryPhaseValidationAllowed(context) == true && hasEnchargeR3 && hasSolrovoR3) && isRowCountry && !isRowOtherCountry)
                "row_3_phase"
            else if (hasAnyR3Device  && isNASystem) {
                "ensemble_3_0_NA"
            }
            else if (hasAnyR3Device  && system?.country == "AU") {
                "ens3_AU"
            }else if (hasAnyR3Device && system?.country == "NZ") {
                "ens3_AU"
            }
            else if (hasAnyR3Device && system?.country == "IN") {
                "ens3_IN"
            }else if (hasAnyR3Device && system?.country == "ZA") {
                "ens3_ZA"
            }else if (hasAnyR3Device && isRowCountry && !isRowOtherCountry) {
                "ens3_na_others"
            }
            else if ((hasIQ8PV || isFirmwareUpgradeForPLCScan) && system?.country == "AU") {
                "iq8_au"
            } else if ((hasIQ8PV || isFirmwareUpgradeForPLCScan) && system?.country == "NZ") {
                "iq8_au"
            }
            else if(shouldConsiderNonIQ8AsIQ8 && system?.country == "AU"){
                "iq8_au"
            }else if(shouldConsiderNonIQ8AsIQ8 && system?.country == "NZ"){
                "iq8_au"
            } else
                "ensemble_3_0_NA"
        }

        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA -> {
            "ens3_emea"
        }
        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW -> {
            // Same regional R3 keys as the 8.0 bucket, but row_3_phase here needs a ROW other
            // country, where 8.0 needs one that is not. Anything unmatched ends at
            // ens3_row_others.
            if((system?.isIQBatteryPhaseValidationAllowed(context) == true && hasEnchargeR3 && hasSolrovoR3) && isRowOtherCountry)
                "row_3_phase"
            else if (hasAnyR3Device && system?.country == "AU") {
                "ens3_AU"
            }else if (hasAnyR3Device && system?.country == "NZ") {
                "ens3_AU"
            }
            else if (hasAnyR3Device && system?.country == "IN") {
                "ens3_IN"
            }else if (hasAnyR3Device && system?.country == "ZA") {
                "ens3_ZA"
            } else if(hasAnyR3Device && isRowCountry) {
                "ens3_row_others"
            }
            else if ((hasIQ8PV || isFirmwareUpgradeForPLCScan) && system?.country == "AU") {
                    // For AU or NZ with IQ8 and no R3 device, iq8_au is used only when the country
                    // is a ROW other country. Otherwise the generic ens3_row_others key applies.
                    if(isRowOtherCountry)  "iq8_au" else "ens3_row_others"
            } else if ((hasIQ8PV || isFirmwareUpgradeForPLCScan) && system?.country == "NZ") {
                    if(isRowOtherCountry)  "iq8_au" else "ens3_row_others"
            } else
                "ens3_row_others"
        }

        else -> envoyFirmwareVersionInfo.firebaseEnvoyDetailsKey
    }

    /**
     * The Firebase path can return null. Callers hand the result to isLessThanMinVersion, which
     * compares a null minimum as an empty version.
     */
    private fun getMinimumVersion(
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo,
        is2Dot0Site: Boolean = false,
        is1Dot0Site: Boolean = false
    ): Version? {
        val versionString = getMinimumVersionKeyInfo(envoyFirmwareVersionInfo, is2Dot0Site, is1Dot0Site)
        // IQ8D on the IEEE bucket takes the larger of the ieee_compatible and iq8d minimums. Each
        // falls back to its bucket's baseVersion when the config map has no parsed entry. Example:
        // an ieee minimum of 7.3 and an iq8d minimum of 7.6 returns 7.6.
        if (envoyFirmwareVersionInfo == EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3 && hasIQ8D){
            val ieeeMinimumVersion = ITKAppConfig.envoyInfoMap["ieee_compatible"]?.parsedVersion
                ?: Version(EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3.baseVersion)
            val iq8dMinimumVersion = ITKAppConfig.envoyInfoMap["iq8d"]?.parsedVersion
                ?: Version(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1.baseVersion)
            Timber.i("ieeeMinimumVersion: $ieeeMinimumVersion iq8dMinimumVersion : $iq8dMinimumVersion")
            return if(!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(ieeeMinimumVersion,iq8dMinimumVersion)) iq8dMinimumVersion else ieeeMinimumVersion
        }
        else if (versionString == "combiner_5_iq8x" && hasAnyR3Device){
            val combiner5iq8xVersion = ITKAppConfig.envoyInfoMap["combiner_5_iq8x"]?.parsedVersion
                ?: Version(
                    EnvoyFirmwareVersionInfo.getDefaultFirebaseMinimumVersion(
                        EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                        "combiner_5_iq8x"
                    )
                )
            val ensemble80DefaultVersion = ITKAppConfig.envoyInfoMap["ensemble_3_0_NA"]?.parsedVersion
                ?: Version(
                    EnvoyFirmwareVersionInfo.getDefaultFirebaseMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                    "ensemble_3_0_NA")
                )
            Timber.i("combiner5iq8xVersion: $combiner5iq8xVersion ensemble80DefaultVersion : $ensemble80DefaultVersion")
            return if(!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(combiner5iq8xVersion,ensemble80DefaultVersion)) ensemble80DefaultVersion else combiner5iq8xVersion
        }else{
            // Every other bucket and key reads its minimum from the Firebase config through the
            // refined key.
            return EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                envoyFirmwareVersionInfo,
                versionString
            )
        }
    }

    /**
     * Runs when no bucket matched. Without ignoreGreaterCondition it reports no recommendation.
     * With it, the enum values are walked from last declared to first, skipping MASTER_PACKAGE.
     * The first bucket whose default-key minimum the current version already meets is returned
     * with that minimum. If none matches, ENVOY_DEFAULT is returned.
     */
    private fun getFirmwareVersionForElseCondition(
        envoyFirmwareVersion: Version?,
        ignoreGreaterCondition: Boolean
    ): Pair<EnvoyFirmwareVersionInfo?, Version?> {
        if (!ignoreGreaterCondition) {
            return Pair(null, null)
        }
        EnvoyFirmwareVersionInfo.values().reversed().forEach {
            if (it==EnvoyFirmwareVersionInfo.MASTER_PACKAGE) {
                Timber.i("Recommending version getFirmwareVersionForElseCondition $it")
                // Acts as continue for the forEach lambda; it does not leave the function.
                return@forEach
            }

            // Uses firebaseEnvoyDetailsKey, not the refined key from getMinimumVersionKeyInfo, so
            // the device flags play no part in this fallback.
            if(EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                    envoyFirmwareVersion,
                    EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(it, it.firebaseEnvoyDetailsKey)
                )) {
                Timber.i("Recommending version getFirmwareVersionForElseCondition $it")
                return Pair(it, EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(it, it.firebaseEnvoyDetailsKey))
            }
        }
        Timber.i("Recommending version getFirmwareVersionForElseCondition EnvoyFirmwareVersionInfo.ENVOY_DEFAULT")
        return Pair(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT, EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT, EnvoyFirmwareVersionInfo.ENVOY_DEFAULT.firebaseEnvoyDetailsKey))
    }

    /**
     * R3 storage or Solrovo on this Envoy in a ROW other country. This is the first check in the
     * recommendation chain.
     */
    private fun shouldRecommendForEnsembleRow(): Boolean {
        val should =
            (hasEnchargeR3 || hasSolrovoR3) && isRowOtherCountry
        Timber.i("Recommending version shouldRecommendEnsembleRow $should")
        return should
    }

    private fun isLessThanMinVersion(
        ignoreGreaterCondition: Boolean,
        envoyFirmwareVersion: Version?,
        minimumVersion: Version?
    ): Boolean {
        // An empty version compares like a missing one: any current version is above it.
        return ignoreGreaterCondition || !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
            envoyFirmwareVersion,
            minimumVersion ?: Version("")
        )
    }

    /**
     * Public, and takes its own context, which shadows the field. R3 presence comes from
     * system.hasAnyR3Device for the connected serial at call time, not from the cached flags, and
     * it counts only for index null or 0.
     */
    fun shouldRecommendForEnsembleEmea(context: Context): Boolean {
        val hasAnyR3DeviceConnected =
            (envoyIndex == 0 || envoyIndex == null) && system?.hasAnyR3Device(
                context,
                connectedEnvoySn
            ) == true
        Timber.i("Connected Envoy has hasAnyR3Device: $hasAnyR3DeviceConnected")
        val isEnsembleEMEASystem = DeviceUtils.shouldEnableEnsemble3Emea(context, system?.country)
        Timber.i("System is isEnsembleEMEASystem?: $isEnsembleEMEASystem")
        val should =  (isEnsembleEMEASystem && hasAnyR3DeviceConnected)
        Timber.i("Recommending version shouldRecommendEnsembleEmea $should")
        return should
    }

    /**
     * The cached value is either ENVOY_ENSEMBLE or null, so only ENVOY_ENSEMBLE can ever match.
     */
    private fun shouldRecommendForMSeries(envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo): Boolean {
        return envoyFirmwareVersionInfo == mSeriesSuggestedVersion
    }

    /**
     * True when any of the listed site shapes holds. They include NA, or a ROW country that is not
     * a ROW other country, with R3 devices; IQ8 or forced IQ8 in AU or NZ; NA PCS for 8.0; ROW
     * three-phase battery validation; several NA combiner 5 cases; and NEM export-only.
     */
    private fun shouldRecommend80(context: Context, db: DatabaseHelper?): Boolean {
        val hasAnyR3DeviceConnected =
            (envoyIndex == 0 || envoyIndex == null) && system?.hasAnyR3Device(
                context,
                connectedEnvoySn
            ) == true
        Timber.i("Connected Envoy has hasAnyR3Device: $hasAnyR3DeviceConnected")
        Timber.i("Is Voltage 208: $isVoltage208")
        Timber.i("Is PV only Site: $isPvOnlySite")
        val should = ((isNASystem || (isRowCountry && !isRowOtherCountry) ) && hasAnyR3DeviceConnected) || ((hasIQ8PV || isFirmwareUpgradeForPLCScan || shouldConsiderNonIQ8AsIQ8) && (system?.country == "AU" || system?.country == "NZ"))
            || isPcsEnabledFor80Bucket
            || (system?.isIQBatteryPhaseValidationAllowed(context) == true && hasEnchargeR3 && hasSolrovoR3 && isRowCountry && !isRowOtherCountry)
            || (isNASystem && is1Dot0Or2Dot0Site && hasCombiner5)
            || (isNASystem && (isPvOnlySite && hasCombiner5 &&isVoltage208))
            || (isNASystem && hasCombiner5 && (hasIQ8PPV || isIQ8PForPLCScan))
            || isExportOnlyForNEM
        Timber.i("Recommending version shouldRecommend80 $should")
        return should
    }

    private fun shouldRecommend70(db: DatabaseHelper?): Boolean {
        val iQ7GMicrosStatusFromLocal =
            PreferencesManager.getInstance(context)?.microsLocalDataQRCodeScan(system)?.first
                ?: false
        val isIQ7GMicroPresentInSystem =
            IQ7GHelper.iQ7GMicrosStatus(
                context,
                system,
                connectedEnvoySn
            ).first
        val isSystemHasIQ8Pv = hasIQ8PV
        // Index 1 of getSiteConfigurationData is Encharge or PV oversubscription. It qualifies
        // only together with a Solrovo.
        val isPcsOn70 = getSiteConfigurationData(db)[1]
        Timber.i("IQ7G Micros Present in Local?: $iQ7GMicrosStatusFromLocal")
        Timber.i("IQ7G Micros Present in System?: $isIQ7GMicroPresentInSystem")
        Timber.i("System has IQ8 PVs?: $hasIQ8PV")
        Timber.i("PV Encharge Oversubscription Enabled?: $isPcsOn70")
        Timber.i("Country: ${system?.country}")
        // The settings and IQ7G status above are gathered and logged first. Any country where
        // Ensemble is not enabled then gets no 7.0 recommendation.
        if (!DeviceUtils.shouldEnableEnsemble(context, system?.country)) return false
        // A true isPvOnly alone qualifies. That includes a value forced by an earlier
        // shouldRecommend50 call on the same instance.
        val should = hasSolrovoR2 || isFirmwareUpgradeForPLCScan || iQ7GMicrosStatusFromLocal
                || isIQ7GMicroPresentInSystem || (isNonDalvazaPvEnabled && hasSolrovoR2)
                || (isSystemHasIQ8Pv && (system?.getSystemCategory(context) == SystemCategory.ENSEMBLE))
                || (isPcsOn70 && hasSolrovo)
                || shouldRecommendForMSeries(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE)
                || shouldConsiderNonIQ8AsIQ8
                || (isPcsEnabled && hasEnchargeR2 && !hasSolrovo)
                || isPvOnly
        Timber.i("Recommending version shouldRecommend70 $should")
        return should
    }

    private fun shouldRecommend71(): Boolean {
        Timber.i("System has IQ8D PVs?: $hasIQ8D")
        return hasIQ8D.also {
            Timber.i("Recommending version shouldRecommend71 $it")
        }
    }

    /**
     * Uses the same Envoy shapes as the first branch of shouldRecommendNonEnsemble50, but is gated
     * on EMEA being enabled and IQ8 not being enabled for the country.
     */
    private fun shouldRecommend72(): Boolean {
        // Extenders are scoped like the storage flags: the connected serial when envoyIndex is
        // null, the whole system at 0, and none for any other index.
        val hasAssociatedExtender =
            when (envoyIndex) {
                null -> (system?.getExtendersOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
                0 -> (system?.extenders?.size ?: 0) > 0
                else -> false
            }
        val isSystemHasIQ8Pv = hasIQ8PV
        Timber.i("Connected Envoy has Associated Extender: $hasAssociatedExtender")
        Timber.i("System has IQ8 PVs?: $isSystemHasIQ8Pv")
        return ((isSystemEnchargeOnly || isSystemHasIQ8Pv || shouldConsiderNonIQ8AsIQ8 || (hasAssociatedExtender && !isEnsembleEnvoy) || isFirmwareUpgradeForPLCScan || isPvOnly) && DeviceUtils.shouldEnableEmea(context, system?.country) && !DeviceUtils.shouldEnableIq8(
            system?.country,
            context
        )).also {
            Timber.i("Recommending version shouldRecommend72 $it")
        }
    }

    /**
     * An Ensemble Envoy with an extender. The chain pairs this check with the fixed 6.1.54 minimum
     * rather than a config lookup.
     */
    private fun shouldRecommend61X(): Boolean {
        val hasAssociatedExtender =
            when (envoyIndex) {
                null -> (system?.getExtendersOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
                0 -> (system?.extenders?.size ?: 0) > 0
                else -> false
            }
        Timber.i("Connected Envoy has Associated Extender: $hasAssociatedExtender isEnsembleEnvoy $isEnsembleEnvoy")
        return (isEnsembleEnvoy && hasAssociatedExtender).also {
            Timber.i("Recommending version shouldRecommend61X $it")
        }
    }

    private fun shouldRecommend61(db: DatabaseHelper?): Boolean {
        // Only ENSEMBLE systems can get a 6.1 recommendation.
        if (system?.getSystemCategory(context) != SystemCategory.ENSEMBLE) {
            return false
        } else {
            var isPcsEnabledInRecommendation = false
            var isObteRenModeEnabled = false
            getSiteConfigurationData(db).apply {
                isPcsEnabledInRecommendation = get(index = 0)
                isObteRenModeEnabled = get(index = 2)
            }
            // An Solrovo whose type cannot be determined counts as R1. Without an Solrovo this is
            // false.
            val isSolrovoR1OrNull =
                if (hasSolrovo) SystemUtils.getSolrovoTypeFromSystem(
                    context,
                    system
                ).let {
                    it == null || it == SolrovoType.SOLROVO_R1
                } else {
                    false
                }

            Timber.i("Main Panel Compatibility Enabled?: $isPcsEnabledInRecommendation")
            Timber.i("Dry Contact Enabled?: $isObteRenModeEnabled")
            Timber.i("isSolrovoR1OrNull: $isSolrovoR1OrNull")
            // Non-Dalvaza PV qualifies only with no Solrovo or an R1-like Solrovo. PCS, dry
            // contact or a generator qualifies only with an Solrovo.
            return ((isNonDalvazaPvEnabled && (!hasSolrovo ||  isSolrovoR1OrNull)) || (((isPcsEnabledInRecommendation || isObteRenModeEnabled || hasGenerator) && hasSolrovo)) ||
                    shouldRecommendForMSeries(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE) || (hasSolrovoR1 && isAggregatePelEnabled)).also {
                Timber.i("Recommending version shouldRecommend61 $it")
            }
        }
    }


    private fun shouldRecommendIq7am50(): Boolean {
        val isIq7amCountry =
            (system?.country == "MX") || system?.country == "BR"
        // The A/B gate applies only to the MX and BR IQ7AM path. BR with IQ8, forced IQ8 or the
        // PLC scan flag qualifies without the gate.
        val iq7AMGates = AbGatingManager.isAbGatedFor(context, "ITK_IQ7AM_Support")
        // Repeats the hasIQ7AMPV query at call time, with the same serial and index.
        val hasIq7am = system?.hasIQ7AMPvs(context,connectedEnvoySn, envoyIndex = envoyIndex) == true
        Timber.i("isIq7amSupportedCountry : $isIq7amCountry")
        Timber.i("IQ7AMABgated : $iq7AMGates")
        Timber.i("hasIQ7AMPV : $hasIq7am")
        return  ((isIq7amCountry && iq7AMGates && hasIq7am) || system?.country =="BR" && (hasIQ8PV || shouldConsiderNonIQ8AsIQ8 || isFirmwareUpgradeForPLCScan)).also {
            Timber.i("Recommending version shouldRecommendIQ7AM $it")
        }
    }

    /**
     * Unlike the 7.2 and 6.1X checks, the extender count here always uses the Envoy matching
     * connectedEnvoySn, whatever envoyIndex is.
     */
    private fun shouldRecommendNonEnsemble50(): Boolean {
        val hasAssociatedExtender =
            (system?.getExtendersOfConnectedEnvoy(connectedEnvoySn)?.size ?: 0) > 0
        Timber.i("Connected Envoy has Associated Extender: $hasAssociatedExtender")
        val isSystemHasIQ8Pv = hasIQ8PV
        Timber.i("System has IQ8 PVs?: $isSystemHasIQ8Pv")
        if ((isSystemEnchargeOnly || isSystemHasIQ8Pv || shouldConsiderNonIQ8AsIQ8 || (hasAssociatedExtender && !isEnsembleEnvoy) || isFirmwareUpgradeForPLCScan || isPvOnly) && DeviceUtils.shouldEnableIq8(
                system?.country,
                context
            )
        ) {
            Timber.i("Recommending version shouldRecommend Non Ensemble 5.0 true")
            return true
        } else {
            // Outside IQ8-enabled countries, only IQ8, forced-IQ8 or PLC-scan cases qualify, and
            // only where shouldEnableIq8InOtherCountries holds.
            val should = (isSystemHasIQ8Pv || shouldConsiderNonIQ8AsIQ8 || isFirmwareUpgradeForPLCScan) && DeviceUtils.shouldEnableIq8InOtherCountries(
                system?.country,
                context
            )
            Timber.i("Recommending version shouldRecommend Non Ensemble 5.0 $should")
            return should
        }
    }

    private fun shouldRecommend60(): Boolean {
        Timber.d("cellModemType : "+SiteDataManager.getInstance().cellModemType)
        // A cell modem of type CELL_MODEM_DALVAZA alone is enough to select 6.0, even on a
        // non-Ensemble Envoy.
        val should = (isEnsembleEnvoy || shouldRecommendForMSeries(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE) || SiteDataManager.getInstance().cellModemType == CellModemType.CELL_MODEM_DALVAZA)
        Timber.i("Recommending version shouldRecommend60 $should")
        return should
    }

    /**
     * Besides its result, this writes hasPELorFromItaly and may force isPvOnly.
     * getMinimumVersionKeyInfo reads the first, and later calls' 7.0, 7.2 and 5.0 checks read the
     * second. A null db makes PEL count as disabled.
     */
    private fun shouldRecommend50(db: DatabaseHelper?): Boolean {
        val isPelEnabled = db?.let {
            system?.isPELPercentForPVEnabled(context) == true && (system?.systemId.let {
                db.pelSettingsDao()?.getPELSettings(it!!)
            })?.enable == true
        } == true

        val isSystemInItaly =  system?.country == "IT"
        hasPELorFromItaly = isPelEnabled || isSystemInItaly
        // This uses the whole system's lists, not this Envoy's. With no Encharge, no Solrovo, and
        // IQ7 or M micros anywhere, isPvOnly is forced to true.
        if(system?.encharges?.isEmpty() == true && system.solroVo?.isEmpty() == true &&
            (SystemUtils.hasMicroInverterOfType(context,"IQ7",system) == true ||
                    SystemUtils.hasMicroInverterOfType(context,"M",system) == true)) isPvOnly = true

        Timber.i("PEL Enabled?: $isPelEnabled")
        Timber.i("Is System in Italy?: $isSystemInItaly")
        Timber.i("Is PV Only in EMEA: $isPvOnly")
        return (isPelEnabled || isSystemInItaly || isPvOnly).also {
            Timber.i("Recommending version shouldRecommendDefault $it")
        }
    }

    /**
     * An Envoy with no storage and no Solrovo is PV-only when it has IQ6, IQ7 or M micros. The
     * micro types are checked for the Envoy index, which is resolved from the serial when
     * envoyIndex is null.
     */
    private fun isPvOnlyEnvoy():Boolean{
        var isPVOnlyEnvoy  = false
        if((!hasEncharge && !hasSolrovo)){
            // Example: with envoyIndex null and connectedEnvoySn resolving to index 1, only Envoy
            // 1's micros are checked for the IQ6, IQ7 and M types.
            val index = envoyIndex ?: SystemUtils.getEnvoyIndexFromSerialNumber(system, connectedEnvoySn)
            isPVOnlyEnvoy = (SystemUtils.hasMicroInverterOfType(context,"IQ6",system, index) == true ||
                    SystemUtils.hasMicroInverterOfType(context,"IQ7",system, index) == true ||
                    SystemUtils.hasMicroInverterOfType(context,"M",system, index) == true)
        }
        Timber.i("isPvOnlyEnvoy : $isPVOnlyEnvoy")
        return isPVOnlyEnvoy
    }

    /**
     * A null part number gives (null, null). Otherwise each bucket needs its shouldRecommend check
     * to hold and, unless ignoreGreaterCondition is true, the current version to be below that
     * bucket's minimum. Checks run only until the first match, so side effects of later checks,
     * such as those of shouldRecommend50, happen only when every earlier bucket fails.
     */
    fun getEnvoyUpgradeVersionToRecommend(
        envoyFirmwareVersion: Version?,
        envoyPartNumber: String?,
        ignoreGreaterCondition: Boolean,
    ): Pair<EnvoyFirmwareVersionInfo?, Version?> {
        if (envoyPartNumber == null) return Pair(null, null)
        val databaseHelper = DatabaseHelper.getInstance(context)
        // Must run before the when, because shouldRecommend70, 61 and 60 consult this value.
        mSeriesSuggestedVersion = getAppropriateFirmwareForMSeriesEnsemble(databaseHelper, envoyPartNumber)
        Timber.i(
            """
            Envoy Firmware Version: $envoyFirmwareVersion
            Envoy part number: $envoyPartNumber
            ignoreGreaterCondition: $ignoreGreaterCondition
        """
        )
        // First bucket whose condition holds and whose minimum version is not yet reached
        val recommendedBucket = when {
            // Example: R3 Encharge in a ROW other country, a current version of 8.1 and a 3 ROW
            // minimum of 8.2 select ENVOY_ENSEMBLE_3_ROW. At 8.2 or above, the chain moves on to
            // the EMEA check.
            shouldRecommendForEnsembleRow() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW,
                getMinimumVersion( EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW)
            )

            shouldRecommendForEnsembleEmea(context) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA,
                getMinimumVersion( EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA)
            )

            // shouldRecommend80 is evaluated even when an earlier regional check held but its
            // minimum was already met.
            shouldRecommend80(context, databaseHelper) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0,
                getMinimumVersion( EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0)
            )

            shouldRecommendIeeeCompliance73(envoyPartNumber) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3,
                getMinimumVersion(EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3)
            )

            shouldRecommend72() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2)
            )

            shouldRecommend71() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1)
            )

            // The 7.0 bucket builds its key with is2Dot0Site, so the R2, IQ8 and pv_only keys
            // apply.
            shouldRecommend70(databaseHelper) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                    is2Dot0Site = true
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE, is2Dot0Site = true)
            )

            // A fixed minimum, with no config lookup. A current version at or above it moves the
            // chain on to the 6.1 check.
            shouldRecommend61X() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                Version("6.1.54")
            ) -> Pair(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,Version("6.1.54"))

            // The 6.1 bucket builds its key with is1Dot0Site, giving R2_grid_tied_PCS or
            // ensemble_1_5.
            shouldRecommend61(databaseHelper) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(
                    EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                    is1Dot0Site = true
                )
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE, is1Dot0Site = true)
            )

            // 6.0 passes neither site flag, so ENVOY_ENSEMBLE resolves to the ensemble_1_0 key.
            shouldRecommend60() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE)
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE)
            )

            shouldRecommendNonEnsemble50() && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_5_0)
            ) -> Pair(
                EnvoyFirmwareVersionInfo.ENVOY_5_0,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_5_0)
            )

            shouldRecommendIq7am50() && isLessThanMinVersion(ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(EnvoyFirmwareVersionInfo.IQ7AM_5_0)
            ) -> Pair(
                EnvoyFirmwareVersionInfo.IQ7AM_5_0,
                getMinimumVersion(EnvoyFirmwareVersionInfo.IQ7AM_5_0)
            )

            // Evaluating shouldRecommend50 here sets hasPELorFromItaly just before
            // getMinimumVersion builds the ENVOY_DEFAULT key that reads it.
            shouldRecommend50(databaseHelper) && isLessThanMinVersion(
                ignoreGreaterCondition,
                envoyFirmwareVersion,
                getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT)
            ) -> Pair(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT, getMinimumVersion(EnvoyFirmwareVersionInfo.ENVOY_DEFAULT))

            else -> {
                getFirmwareVersionForElseCondition(envoyFirmwareVersion, ignoreGreaterCondition)
            }
        }

        // Envoys linked per IntegratorGatewayUtils always go through getRecommendedIGVersion, even
        // when no bucket matched.
        return if (IntegratorGatewayUtils.isConnectedEnvoyLinkedToIG(context, system, connectedEnvoySn)){
            getRecommendedIGVersion(recommendedBucket,envoyFirmwareVersion,ignoreGreaterCondition)
        }else{
            recommendedBucket
        }
    }

    /**
     * Combines the bucket minimum with the IEEE 7.3 minimum through maxOfVersions and always
     * reports IEEE_COMPLIANCE_7_3. Example: if maxOfVersions gives 8.0 and the IEEE minimum is
     * 7.3, a current 8.1 meets both and, without ignoreGreaterCondition, yields (null, null). A
     * current 7.5 yields (IEEE_COMPLIANCE_7_3, 8.0).
     */
    private fun getRecommendedIGVersion(
        recommendedBucket: Pair<EnvoyFirmwareVersionInfo?, Version?>,
        envoyFirmwareVersion: Version?,
        ignoreGreaterCondition: Boolean
    ):  Pair<EnvoyFirmwareVersionInfo?, Version?> {
        Timber.i("getRecommendedIGVersion recommendedBucket : $recommendedBucket")
        val igMinimumVersion = recommendedBucket.second
        val ieeeMinimumVersion = EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3,"ieee_compatible")
        val maxVersion = EnvoyFirmwareVersion.maxOfVersions(igMinimumVersion,ieeeMinimumVersion)
        Timber.i("getRecommendedIGVersion: maxVersion: $maxVersion")
        // With no combined minimum there is no recommendation, even when ignoreGreaterCondition is
        // true.
        if (maxVersion==null) return Pair(null,null)
        val isMinSatisfied =
            EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(envoyFirmwareVersion, maxVersion)
        val isIEEEMinSatisfied=
            EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(envoyFirmwareVersion, ieeeMinimumVersion)
        val debugMessage=
            """
                getRecommendedIGVersion:
                envoyFirmwareVersion: $envoyFirmwareVersion
                isMinSatisfied: $isMinSatisfied
                isIEEEMinSatisfied: $isIEEEMinSatisfied
                ignoreGreaterCondition: $ignoreGreaterCondition
            """.trimIndent()
        Timber.i(debugMessage)
        val integratorGatewayMinVersion = Pair(EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3,maxVersion)
        // With ignoreGreaterCondition the IEEE bucket is returned even if the current version
        // already meets it.
        return if (ignoreGreaterCondition) integratorGatewayMinVersion
        else if (isMinSatisfied && isIEEEMinSatisfied) Pair(null,null)
        else integratorGatewayMinVersion
    }

    /**
     * NA systems only. A null system, id or db leaves the data null, and the result is false. Only
     * the PEL flag inside pelSettings counts.
     */
    private fun isAggregatePelEnabled(db: DatabaseHelper?): Boolean {
        Timber.i("PCS Improvements: is NA: $isNASystem")
        if (isNASystem) {
            var data: AggregatePelSettingsData? = null
            if (system != null) {
                val id = getSystemIdString(system)
                if (id != null && db != null) {
                    data = db.aggregatePelSettingDao()?.getAggregatePelDetail(id)
                }
            }
            Timber.i("PCS Improvements: aggregatePelData: $data")
            return data?.pelSettings?.let {
                it.PEL == true
            } ?: false
        } else {
            return false
        }
    }

    /**
     * db is non-null here; the let only scopes the lookup. Only main panel compatibility counts,
     * and a missing row gives false.
     */
    private fun isMpuAvoidanceEnabled(db: DatabaseHelper): Boolean {
        Timber.i("PCS Improvements: is NA: $isNASystem")
        if (isNASystem) {
            var data: PcsSettingData? = null
            db.let {
                val id =
                    system?.let { it1 -> getSystemIdString(it1) }
                if (id != null) {
                    data = db.pcsSettingDao()?.getPcsDetail(id)
                }
            }
            Timber.i("PCS Improvements: pcsData: $data")
            return when (data) {
                is PcsSettingData -> data!!.mainPanelCompatibility?.let {
                    it.enabled == true
                } ?: false
                else -> false
            }
        } else {
            return false
        }
    }

    private fun isExportOnlyForNEM(): Boolean {
        return SystemUtils.isBatteryModeSupported(context, system) && (Utility.getBatteryModeStatus(
            system?.batteryMode
        ) == Constants.BatteryModeStatus.EXPORT_ONLY)
    }

    /**
     * With an Solrovo, this needs an R3 Solrovo plus PCS or a generator. Without one, it needs R3
     * Encharge, or IQ8 PV with no Encharge, plus PCS. It is always false outside North America.
     */
    private fun isPcsEnabledFor80Bucket(): Boolean {
        Timber.i("PCS Improvements: is NA: $isNASystem")
        if (isNASystem) {
            return if (hasSolrovo) {
                hasSolrovoR3 && (isPcsEnabled || hasGenerator)
            } else {
                (hasEnchargeR3 || (hasIQ8PV && !hasEncharge)) && isPcsEnabled
            }
        } else {
            return false
        }
    }

    /**
     * PCS counts as enabled when any of Encharge oversubscription, PV oversubscription, main panel
     * compatibility or aggregate PEL is on. Both lookups use the id from getSystemIdString, and a
     * missing row adds nothing.
     */
    private fun isPcsEnabled(db: DatabaseHelper): Boolean {
        Timber.i("PCS Improvements: is NA: $isNASystem")
        if (isNASystem) {
            var aggregatePelData: AggregatePelSettingsData? = null
            var pcsData: PcsSettingData? = null
            db.let {
                val id =
                    system?.let { it1 -> getSystemIdString(it1) }
                if (id != null) {
                    pcsData = db.pcsSettingDao().getPcsDetail(id)
                }
                if (system != null){
                    val aggregateId =
                        getSystemIdString(system)
                    if (aggregateId != null) {
                        aggregatePelData = db.aggregatePelSettingDao().getAggregatePelDetail(aggregateId)
                    }
                }
            }
            val PcsEnabled= pcsData?.enchargeOversubscription?.enabled == true ||
                    pcsData?.pvOversubscription?.enabled == true ||
                    pcsData?.mainPanelCompatibility?.enabled == true ||
                    aggregatePelData?.pelSettings?.PEL == true

            Timber.i("PCS Improvements: pcs data: $pcsData aggregatePelData: $aggregatePelData pcs enabled: $PcsEnabled")
            return PcsEnabled
        } else {
            return false
        }
    }

    // [main panel compatibility, encharge or PV oversubscription, dry contact mode]
    private fun getSiteConfigurationData(db: DatabaseHelper?): List<Boolean> {
        // Looked up by systemId.toString(), where the other PCS readers use getSystemIdString.
        val pcsSettingsDao = db?.pcsSettingDao()
        val pcsData = pcsSettingsDao?.getPcsDetail(system?.systemId.toString())

        var dryContacts = system?.obteRen
        val isPcsEnabledInRecommendation =  pcsData?.mainPanelCompatibility?.let {
            it.enabled == true
        } ?: false
        val isPcsEnabledFor70 = (pcsData?.enchargeOversubscription?.enabled == true) ||
                (pcsData?.pvOversubscription?.enabled == true)

        // When there is a system, the stored dry contacts replace system.obteRen. If the db has
        // no entry, the value becomes null.
        system?.let { dryContacts = db?.dryContactdao()?.fetchObteRenDetails(it.systemId.toString())?.contacts }
        val isObteRenModeEnabled = ObteRenUtils.isObteRenEnabled(dryContacts)
        return listOf(
            isPcsEnabledInRecommendation,
            isPcsEnabledFor70,
            isObteRenModeEnabled
        )
    }

    /**
     * An IG connection alone qualifies. An IEEE-listed short part number qualifies only without
     * IQ8P PV. A null part number or a missing config list makes the list check false.
     */
    private fun shouldRecommendIeeeCompliance73(envoyPartNumber: String?): Boolean {
        val shortPartNumber = envoyPartNumber?.let { DeviceUtils.getShortPartNumber(it) }
        val isOneOfIeeeCompatibleEnvoy = shortPartNumber?.let { ITKAppConfig.createInstance(context)?.ieeeCompatibleEnvoy?.contains(it) } == true
        val isConnectedToIG = IntegratorGatewayUtils.isConnectedToIG(context,system, connectedEnvoySn)

        val debugMessage = """
                shouldRecommend IEEE:
                shortPartNumber: $shortPartNumber
                envoyPartNumber: $envoyPartNumber
                isOneOfIeeeCompatibleEnvoy: $isOneOfIeeeCompatibleEnvoy
                isConnectedToIG: $isConnectedToIG
            """.trimIndent()
        Timber.i(debugMessage)
        val should = (isOneOfIeeeCompatibleEnvoy && !hasIQ8PPV) || isConnectedToIG

        Timber.i("Recommending version shouldRecommendIeee73 $should")

        return should
    }

    /**
     * A null current version gives None. No bucket gives NoUpdate. A bucket whose package is not
     * downloaded gives NoFirmwareFiles with the expected version name. Otherwise the result is
     * NeedUpdate with the downloaded package.
     */
    fun getEnvoyUpdateState(
        envoyFirmwareVersion: Version?,
        envoyPartNumber: String?,
        ignoreGreaterCondition: Boolean
    ): EnvoyUpdateState {
        val envoyUpdateState =
            if (envoyFirmwareVersion == null) {
                EnvoyUpdateState.None
            } else {
                val firmwareVersionToUse =
                    getEnvoyUpgradeVersionToRecommend(
                        envoyFirmwareVersion,
                        envoyPartNumber,
                        ignoreGreaterCondition
                    ).first
                if (firmwareVersionToUse == null) {
                    EnvoyUpdateState.NoUpdate(envoyFirmwareVersion)
                } else {
                    val downloadedFirmwareVersion = getDownloadedFirmwareVersion(context, firmwareVersionToUse.directory)
                    Timber.i("Firmware Version to Upgrade: ${firmwareVersionToUse.directory}")
                    Timber.i("downloadedFirmwareVersion : ${downloadedFirmwareVersion?.versionName}")

                    if (downloadedFirmwareVersion == null)
                        EnvoyUpdateState.NoFirmwareFiles(
                            envoyFirmwareVersion,
                            FirmwareVersions.getInstance(context)?.getFirmwareVersionFromInfo(firmwareVersionToUse)?.versionName ?: run {
                                Timber.i("getting minimum version from firebase")
                                EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(firmwareVersionToUse, firmwareVersionToUse.firebaseEnvoyDetailsKey).version
                            }
                        )
                    else EnvoyUpdateState.NeedUpdate(
                        envoyFirmwareVersion,
                        downloadedFirmwareVersion
                    )
                }
            }

        Timber.i("envoyUpdateState: $envoyUpdateState")
        return envoyUpdateState
    }

    /**
     * The returned name is taken from the downloaded package first. Next comes the Enlighten map
     * entry for the bucket, and last the chosen minimum's version string. Buckets not listed give
     * a null name, and the second element is always the chosen minimum.
     */
    fun getEnvoyUpgradeVersionNameToRecommend(
        envoyFirmwareVersion: Version?,
        envoyPartNumber: String?,
        ignoreGreaterCondition: Boolean
    ): Pair<String?, Version?> {
        val firmwareVersionsMap =
            PreferencesManager.getInstance(context)?.getEnlightenEnvoyFirmwareVersions()
        val versionToRecommend =
            getEnvoyUpgradeVersionToRecommend(envoyFirmwareVersion, envoyPartNumber, ignoreGreaterCondition)
        Timber.i("versionToRecommend: ${versionToRecommend.first}")
        val defaultFirmwareVersion = versionToRecommend.second?.version
        Timber.i("defaultFirmwareVersion: $defaultFirmwareVersion")
        val downloadedVersion = versionToRecommend.first?.directory?.let { getDownloadedFirmwareVersion(context, it) }
        Timber.i("downloadedVersion: $downloadedVersion")
        return Pair(
            downloadedVersion?.versionName ?: when (versionToRecommend.first) {
                EnvoyFirmwareVersionInfo.ENVOY_DEFAULT -> firmwareVersionsMap?.default?.versionName
                    ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.ENVOY_5_0 -> firmwareVersionsMap?.envoy50?.versionName
                    ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.IQ7AM_5_0 -> firmwareVersionsMap?.iq7am50?.versionName
                    ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE -> firmwareVersionsMap?.ensemble?.versionName
                    ?: defaultFirmwareVersion

                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1 -> firmwareVersionsMap?.ensemble71?.versionName
                    ?: defaultFirmwareVersion

                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2 -> firmwareVersionsMap?.ensemble72?.versionName
                    ?: defaultFirmwareVersion

                EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3 -> firmwareVersionsMap?.ieeeCompliance73?.versionName
                    ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0 -> firmwareVersionsMap?.ensemble80?.versionName ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA -> firmwareVersionsMap?.ensemble3Emea?.versionName ?: defaultFirmwareVersion
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW -> firmwareVersionsMap?.ensemble3Row?.versionName ?: defaultFirmwareVersion
                else -> {
                    null
                }
            },
            versionToRecommend.second
        )
    }

    /**
     * The developer override applies only to ENSEMBLE_3 with the override flag on, and then
     * returns the stored value even if it is null. Otherwise the first config entry with a
     * matching SystemType supplies solrovoVersion, and no match gives null.
     */
    fun getMinSolrovoVersion(
        ensembleSystemType: String,
    ): String? {
        val overrideR3MinSoftwareEnabled = DevPreferencesManager.getInstance(context)?.overrideMinSoftwareEnable
        Timber.i(
            """ensembleSystemType : $ensembleSystemType 
                overrideR3MinSoftwareEnabled : $overrideR3MinSoftwareEnabled
                """.trimIndent()
        )
        if (ensembleSystemType == EnsembleSystemType.ENSEMBLE_3.type && overrideR3MinSoftwareEnabled == true) {
            val minSoftwareOverrideVersion = DevPreferencesManager.getInstance(context)?.minSoftwareOverride
            Timber.i("minSoftwareR3OverrideVersion : $minSoftwareOverrideVersion")
            return minSoftwareOverrideVersion
        }
        val SolrovoMinVersionFromFirebase =
            ITKAppConfig.createInstance(context)?.ensembleMinVersions?.firstOrNull { it.SystemType == ensembleSystemType }?.solrovoVersion
        Timber.i("SolrovoMinVersionFromFirebase: $SolrovoMinVersionFromFirebase")
        return SolrovoMinVersionFromFirebase
    }


    /**
     * The branches are tried in order. Battery phase validation wins over everything. PCS support
     * for ESS matters only with R3 hardware. An R2 Solrovo is split first by scheduled mode and
     * then by provisioned Encharge serials. Anything left with a Solrovo and PCS, dry contact, a
     * generator or non-Dalvaza PV gets ENSEMBLE_1_5.
     */
    fun getEnsembleVersionForEssUpgrade(): EnsembleSystemType {
        var isPcsOn = false
        var doesHaveObteRenModeEnabled = false
        getSiteConfigurationData(DatabaseHelper.getInstance(context)).apply {
            isPcsOn = get(index = 0)
            doesHaveObteRenModeEnabled = get(index = 2)
        }
        val ensembleVersion = when {
            system?.isIQBatteryPhaseValidationAllowed(context) == true -> {
                EnsembleSystemType.ENSEMBLE_3_ROW_PHASE
            }

            system?.isPCSSupportedForESS(context) == true && (hasSolrovoR3 || hasProvisionedEnchargeR3) -> {
                EnsembleSystemType.ENSEMBLE_3_PCS
            }

            // or evaluates both sides. Both are cached vals with no side effects, so the result is
            // the same as with ||.
            hasSolrovoR3 or hasProvisionedEnchargeR3 -> EnsembleSystemType.ENSEMBLE_3
            hasSolrovoR2 && doesSystemHaveScheduledMode() -> EnsembleSystemType.ENSEMBLE_2_SCHEDULED_MODE
            hasSolrovoR2 && hasProvisionedEnchargeSerialNums -> EnsembleSystemType.ENSEMBLE_2
            hasSolrovoR2 && !hasProvisionedEnchargeSerialNums -> EnsembleSystemType.ENSEMBLE_2_SOLROVO_ONLY
            (isPcsOn || doesHaveObteRenModeEnabled || hasGenerator || isNonDalvazaPvEnabled) && hasSolrovo -> EnsembleSystemType.ENSEMBLE_1_5
            else -> EnsembleSystemType.ENSEMBLE_1
        }
        val debugMessage = """
            PCS or Main Panel Compatibility Enabled?: $isPcsOn
            Dry Contact Enabled?: $doesHaveObteRenModeEnabled
            EnsembleSystemType: $ensembleVersion
        """.trimIndent()
        Timber.i(debugMessage)
        return ensembleVersion
    }

    /**
     * With the developer master override on, the requested path is ignored and the MASTER_PACKAGE
     * directory is read instead, so every bucket resolves to the same package. No package response
     * gives null.
     */
    fun getDownloadedFirmwareVersion(context: Context, path: String): FirmwareVersion? {
        val isMasterOverride = DevPreferencesManager.getInstance(context)?.overrideMasterUrl == true
        val finalPath = if (isMasterOverride)
            EnvoyFirmwareVersionInfo.MASTER_PACKAGE.directory
        else
            path
        Timber.i("Is master override: $isMasterOverride")
        val packageVersionsResponse = EnvoyFirmwareVersion.createEnvoyPackageVersionsResponseInstance(context, finalPath)

        return if (packageVersionsResponse != null ) {
            Timber.i("Package versions is not null: ${packageVersionsResponse.buildId}")
            EnvoyFirmwareVersion.getFirmwareVersion(
                packageVersionsResponse,
                finalPath
            )
        } else {
            null
        }

    }
}
