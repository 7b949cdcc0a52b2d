package com.dalvaza.installer.model.data.state

import android.content.Context

import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.core.data.model.SerialAndPhaseNumber
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.GridConnectionTypeOptions
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import timber.log.Timber

/**
 * Returns currentEnchargesCount
 */
fun EnSystem.getCurrentEnchargesCount(context: Context?, connectedEnvoySerialNumber: String? = null): Int {
    // A null context returns 0 before any device lookup. A null device list also counts as 0.
    if (context == null) return 0
    val enchargeList = getEnchargeDeviceTypes(context, connectedEnvoySerialNumber)?.size ?: 0
    Timber.i("current encharge count: $enchargeList ENCHARGES")
    return enchargeList
}

/**
 * Returns currentEnchargeSize
 */
fun EnSystem.getCurrentEnchargesSize(context: Context?, connectedEnvoySerialNumber: String?): Double {
    if (context == null) return 0.0
    val enchargeList = getEnchargeDeviceTypes(context, connectedEnvoySerialNumber)?.size ?: 0
    // Each Encharge counts as a flat 5.0 whatever its type. For example, 3 Encharges give 15.0. A
    // null context or a null device list gives 0.0.
    val currentEnchargeSize = enchargeList * 5.0
    Timber.i("current encharge size: $currentEnchargeSize for $enchargeList ENCHARGES")
    return currentEnchargeSize
}

fun EnSystem.getMaximumEnchargesSize(context: Context?, connectedEnvoySerialNumber: String?): Double {
    if (context == null) return 0.0
    val maxEnchargesCount = getMaximumEnchargeCount(context, connectedEnvoySerialNumber)
    Timber.i("max encharge count: $maxEnchargesCount")
    // This uses the same flat 5.0 per unit as getCurrentEnchargesSize, so both sizes are
    // comparable. For example, an R3G limit of 8 gives 40.0.
    val maximumEnchargeSize = maxEnchargesCount * 5.0
    Timber.i("max encharge size: $maximumEnchargeSize")
    return maximumEnchargeSize
}

fun EnSystem.getMaximumEnchargeCount(context: Context?, connectedEnvoySerialNumber: String?): Int {
    if (context == null) return 0
    // The limit depends only on the Solrovo type. An Solrovo R3 allows 16 Encharges and an R3G
    // allows 8. R3 is checked first, so a system reporting both gets 16. With neither, the limit
    // is 0, which callers such as shouldShowSystemSizeError treat as "no limit applies".
    val criteria =
        if (hasSolrovoR3(context, connectedEnvoySerialNumber)) 16
        else if (hasSolrovoR3G(context, connectedEnvoySerialNumber)) 8
        else 0
    Timber.i("max encharge count: $criteria")
    return criteria
}

/**
 * Returns true if the system's country is US or PR, false otherwise.
 */
fun EnSystem.isCountryUSorPR(): Boolean = country in Constants.DeviceCountry.NA_COUNTRIES_US_PR

/**
 * Checks whether the system's grid connection type is the net billing tariff
 * @return true if net billing tariff else false
 */
fun EnSystem.isNem3Site(): Boolean = gridConnectionType?.type == GridConnectionTypeOptions.NET_BILLING_TARIFF.type

/**
 * Checks if encharge R35R and R35P exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasAnyEnChargeR3(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean {
    // Both checks always run, even when the first is true, so both values appear in the log.
    val hasEnchargeR35R = hasEnchargeR35R(context, connectedEnvoySerialNumber)
    val hasEnchargeR35P = hasEnchargeR35P(context, connectedEnvoySerialNumber)
    Timber.i("hasEnchargeR35R $hasEnchargeR35R hasEnchargeR35P $hasEnchargeR35P")
    return hasEnchargeR35R || hasEnchargeR35P
}

fun EnSystem.hasAnySolrovoR2(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getSolrovoDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.SOLROVO_R2
        )
    }
        ?: false

fun EnSystem.hasAnySolrovoR1(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getSolrovoDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.SOLROVO_R1
        )
    }
        ?: false

/**
 * @param ensembleDeviceList list of EnsembleDeviceType.
 * @param deviceType type of device needs to be checked.
 *
 * @return true if ensembleDeviceList is not null and deviceType
 *         exists in ensembleDeviceList else false.
 */
fun EnSystem.hasEnsembleDeviceOfType(ensembleDeviceList: List<EnsembleDeviceType?>?, deviceType: EnsembleDeviceType): Boolean =
    ensembleDeviceList?.contains(deviceType) ?: false

/**
 * Checks if encharge R35R exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasEnchargeR35R(context: Context?, connectedEnvoySerialNumber: String?): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getEnchargeDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.ENCHARGE_R3_5R
        )
    } ?: false

/**
 * Checks if encharge R1 exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasEnchargeR1(context: Context?, connectedEnvoySerialNumber: String?): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getEnchargeDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.ENCHARGE_R1
        )
    } ?: false

/**
 * Checks if encharge R35P exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasEnchargeR35P(context: Context?, connectedEnvoySerialNumber: String?): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getEnchargeDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.ENCHARGE_R3_5P
        )
    } ?: false

/**
 * Checks if encharge R2 exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasEnchargeR2(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getEnchargeDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.ENCHARGE_R2
        )
    } ?: false

/**
 * Checks if SolrovoR3 exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasSolrovoR3(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getSolrovoDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.SOLROVO_R3
        )
    } ?: false

/**
 * Checks if SolrovoR3G exists in both ensemble and non ensemble
 * @param context required
 * @param connectedEnvoySerialNumber only required in case of ensemble.
 */
fun EnSystem.hasSolrovoR3G(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    context?.let {
        hasEnsembleDeviceOfType(
            getSolrovoDeviceTypes(it, connectedEnvoySerialNumber),
            EnsembleDeviceType.SOLROVO_R3G
        )
    } ?: false

/**
 * @param context required
 *
 * Returns true if any ensemble device with R3 exists.
 * Returns false if no r3 device exists or context is null.
 */
fun EnSystem.hasAnyR3Device(context: Context?, connectedEnvoySerialNumber: String?): Boolean {
    if (context == null) return false
    val solrovoDeviceTypes = getSolrovoDeviceTypes(context, connectedEnvoySerialNumber)
    val enchargeDeviceTypes = getEnchargeDeviceTypes(context, connectedEnvoySerialNumber)
    val ensemble3EnchargeList = EnsembleDeviceType.ensemble3Encharge
    val ensemble3SolrovoList = EnsembleDeviceType.ensemble3Solrovo
    // A match in either list is enough. The Solrovo list is checked first, so the Encharge list is
    // only built when no R3 Solrovo is found. Null lists count as no match.
    return solrovoDeviceTypes?.any { it in ensemble3SolrovoList } == true || (enchargeDeviceTypes?.any { it in ensemble3EnchargeList } == true)
}

/**
 * Checks if anySolrovoR1orR2 exists in both ensemble and non ensemble
 * @param context required
 */
fun EnSystem.hasAnySolrovoR1orR2(context: Context?): Boolean =
    hasAnySolrovoR1(context) || hasAnySolrovoR2(context)

/**
 * Checks if anySolrovoR2orR3 exists in both ensemble and non ensemble
 * @param context required
 */
fun EnSystem.hasAnySolrovoR2orR3(context: Context?): Boolean =
    hasAnySolrovoR2(context) || hasAnySolrovoR3(context)

/**
 * Checks if any enchargeR2orR3 exists in both ensemble and non ensemble
 * @param context required
 */
fun EnSystem.hasAnyEnChargeR2R3(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean {
    // Both checks always run so that each result is logged. A null context makes both false.
    val hasEnchargeR2 = hasEnchargeR2(context, connectedEnvoySerialNumber)
    val hasAnyEnChargeR3 = hasAnyEnChargeR3(context, connectedEnvoySerialNumber)
    Timber.i("hasEnchargeR2 $hasEnchargeR2 hasEnchargeR3 $hasAnyEnChargeR3")
    return hasEnchargeR2 || hasAnyEnChargeR3
}

/**
 * Checks if any enchargeR1orR2 exists in both ensemble and non ensemble
 * @param context required
 */
fun EnSystem.hasAnyEnChargeR1R2(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean {
    val hasEnchargeR1 = hasEnchargeR1(context, connectedEnvoySerialNumber)
    val hasEnchargeR2 = hasEnchargeR2(context, connectedEnvoySerialNumber)
    Timber.i("hasEnchargeR1 $hasEnchargeR1 hasEnchargeR2 $hasEnchargeR2")
    return hasEnchargeR1 || hasEnchargeR2
}

fun EnSystem.hasProvisionedEnchargeR35R(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean {
    if (context == null) return false
    Timber.i("Enchage Device Type List: ${this.getProvisionedEnchargeDeviceTypes(context, connectedEnvoySerialNumber).toJson()}")
    return this.hasEnsembleDeviceOfType(
        getProvisionedEnchargeDeviceTypes(context, connectedEnvoySerialNumber),
        EnsembleDeviceType.ENCHARGE_R3_5R
    )
}

fun EnSystem.hasProvisionedEnchargeR35P(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean {
    if (context == null) return false
    Timber.i("Enchage Device Type List: ${this.getProvisionedEnchargeDeviceTypes(context, connectedEnvoySerialNumber).toJson()}")
    return this.hasEnsembleDeviceOfType(
        getProvisionedEnchargeDeviceTypes(context, connectedEnvoySerialNumber),
        EnsembleDeviceType.ENCHARGE_R3_5P
    )
}

fun EnSystem.getProvisionedEnchargeDeviceTypes(context: Context, connectedEnvoySerialNumber: String?): List<EnsembleDeviceType?> {
    val validEncharges: MutableList<EnsembleDevice> = mutableListOf()
    encharges?.forEach { item ->
        SiteDataManager.getInstance().provisionedEnchargesSerialNumbers.forEach {
            // An Encharge is kept only when its serial number is in the provisioned serial list. A
            // serial listed twice adds the device twice, so the result can hold duplicates.
            if (item.serialNumber == it) {
                validEncharges.add(item)
            }
        }
    }
    Timber.i("Provisioned Encharge List:")
    // A connected Envoy serial switches the source to that Envoy's Encharges through
    // getEnchargesOfConnectedEnvoy. The provisioned list built above is only used when no serial
    // is given.
    return if (connectedEnvoySerialNumber == null) {
        validEncharges.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.ENCHARGE) }
    } else {
        getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber).map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.ENCHARGE) }
    }
}

fun EnSystem.hasAnyProvisionedEnchargeR3(context: Context?): Boolean {
    return this.hasProvisionedEnchargeR35P(context) || this.hasProvisionedEnchargeR35R(context)
}

fun EnSystem.getSolrovoDeviceTypes(context: Context, connectedEnvoySerialNumber: String?): List<EnsembleDeviceType?>? {
    // The lock is on the system object. The null checks on solroVo or encharges and the mapping
    // then see one consistent state while another thread holds the same lock.
    synchronized(this) {
        return if (connectedEnvoySerialNumber == null) {
            solroVo?.map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber,
                    DeviceType.SOLROVO
                )
            }
        } else {
            getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber).map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber,
                    DeviceType.SOLROVO
                )
            }
        }
    }
}

fun EnSystem.getEnchargeDeviceTypes(context: Context, connectedEnvoySerialNumber: String?): List<EnsembleDeviceType?>? {
    synchronized(this) {
        return if (connectedEnvoySerialNumber == null) {
            encharges?.map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber,
                    DeviceType.ENCHARGE
                )
            }
        } else {
            getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber).map {
                DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
                    context,
                    PreferencesManager.getInstance(context)?.retrieveValue(it.serialNumber) ?: it.partNumber,
                    DeviceType.ENCHARGE
                )
            }
        }
    }
}

/**
 * Returns the enpowers and encharges of the system that are ensemble 3 devices
 * @param context required
 */
fun EnSystem.getEnsemble3Devices(context: Context?): List<EnsembleDevice> {
    if (context == null) return ArrayList()
    val ensemble3Devices = ArrayList<EnsembleDevice>()
    solroVo?.let { devices ->
        ensemble3Devices.addAll(devices.filter {
            // This classifies by the device part number alone and ignores any preference override
            // that getSolrovoDeviceTypes applies. The two can disagree for the same device.
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.SOLROVO) in EnsembleDeviceType.ensemble3Solrovo
        })
    }
    encharges?.let { devices ->
        ensemble3Devices.addAll(devices.filter {
            DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context, it.partNumber, DeviceType.ENCHARGE) in EnsembleDeviceType.ensemble3Encharge
        })
    }
    return ensemble3Devices
}

fun EnSystem.enchargeR35RCount(context: Context?): Int {
    if (context == null) return 0
    return getEnchargeDeviceTypes(context, null)?.count { it == EnsembleDeviceType.ENCHARGE_R3_5R } ?: 0
}

fun EnSystem.enchargeR35PCount(context: Context?): Int {
    return context?.let { c -> getEnchargeDeviceTypes(c, null)?.count { it == EnsembleDeviceType.ENCHARGE_R3_5P } } ?: 0
}

fun EnSystem.shouldAllowEnchargeDer3(context: Context?): Boolean {
    if (context == null) return false
    val enchargeUpgradeCount = enchargeR35PCount(context)
    // For a whole count, ">= 2" and "> 1" accept the same values. So the AB gate result does not
    // change the outcome: two or more R3.5P Encharges are required either way.
    if (AbGatingManager.isAbGatedFor(context, "ITK_DER3_DEV_Option"))
        return (enchargeUpgradeCount >= 2)
    return (enchargeUpgradeCount > 1)
}

fun EnSystem.getEnvoyIndexFromSerialNumber(envoySerialNumber: String?): Int {
    // The return inside apply leaves the whole function with the matching Envoy's envoyRefId. The
    // first match wins when serials repeat.
    this.envoys?.firstOrNull { it.serialNumber  == envoySerialNumber}?.apply {
        return this.envoyRefId
    }
    // When nothing matches, including a null list or a null serial with no null-serial Envoy, the
    // result is 0. That is the same value as a real index 0, which
    // doesNotAllowGeneratorMeter-style callers cannot tell apart.
    return 0
}

fun EnSystem.shouldShowSystemSizeError(context: Context, connectedEnvoySerialNumber: String?): Boolean {
    val maxEnchargeCount = getMaximumEnchargeCount(context, connectedEnvoySerialNumber)
    // A limit of 0 means there is no Solrovo R3 or R3G, or no context. In that case no size rule
    // applies, so any Encharge count passes.
    if(maxEnchargeCount == 0) return false
    Timber.i("system size error check: max encharge count: $maxEnchargeCount")
    val enchargeCount = getEnchargeDeviceTypes(context, connectedEnvoySerialNumber)?.size
    Timber.i("system size error check: enchargeCount: $enchargeCount")
    // The elvis operator binds tighter than the comparison, so this reads as (enchargeCount ?: 0)
    // > maxEnchargeCount. A null device list counts as 0 Encharges and never blocks.
    val shouldBlock = enchargeCount?:0 > maxEnchargeCount
    Timber.i("system size error check: should block: $shouldBlock")
    return shouldBlock
}

fun EnSystem.doesSystemHaveAddedCountForEnsembleDevices(context: Context?): Boolean {
    // Ordered (expected) counts are checked first. Any positive total returns true without looking
    // at scanned devices.
    val enchargesAddedForOrderedSystem = expEnchargeCount
    val enpowersAddedForOrderedSystem = expSolrovoCount
    val generatorsAddedForOrderedSystem = expGeneratorCount
    val lckForOrderedSystem = expQuaviLioCount
    val extendersAddedForOrderedSystem = expExtenderCount
    val countValue = enchargesAddedForOrderedSystem + enpowersAddedForOrderedSystem +
            generatorsAddedForOrderedSystem + lckForOrderedSystem + extendersAddedForOrderedSystem

    // This branch is taken only when the ordered total is zero or negative. In that case, scanned
    // devices, Load Control Kits (ordered or scanned) or a generator decide the result.
    if (countValue <= 0) {
        val enchargesAddedForScannedSystem = encharges?.size ?: 0
        val enpowersAddedForScannedSystem = solroVo?.size ?: 0
        val extendersAddedForScannedSystem = extenders?.size ?: 0
        val devicesAddedFromOrdering = (quaviLio?.ordered?.size ?: 0) + (quaviLio?.scanned?.size ?: 0)
        val scannedSystemCountValue = devicesAddedFromOrdering + enchargesAddedForScannedSystem + enpowersAddedForScannedSystem + extendersAddedForScannedSystem
        if (scannedSystemCountValue <= 0 && !isGeneratorPresent(context)) return false
    }
    return true
}

/**
 * Returns Max PV Size per phase that can be kept
 */
fun EnSystem.getMaxPhaseValue(context: Context?, connectedEnvoySerialNumber: String?, containsNonDalvazaPvs: Boolean): Double {
    // A null serial is passed straight through here. The Encharge list therefore comes from
    // getEnchargesOfConnectedEnvoy in every case.
    val encharges = getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)

    // The capacity of the first matching Encharge type is multiplied by 1.5. With no R3.5
    // Encharge, the fallback is 1.28 * 1.5 = 1.92 per counted Encharge.
    val kWhPvSizeMultiplier = when {
        hasEnchargeR35R(context, connectedEnvoySerialNumber) -> EnsembleDeviceType.ENCHARGE_R3_5R.deviceCapacity
        hasEnchargeR35P(context, connectedEnvoySerialNumber) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
        else -> 1.28
    } * 1.5

    Timber.i(
        """
        availableEncharges: ${encharges.toJson()}
        pvSizeMultiplier: $kWhPvSizeMultiplier
        """.trimIndent()
    )

    val phase1DalvazaCount = encharges.count { it.phase == MeterEnumData.PhaseTypeStringDeviceEncharge.PHASE_ONE.label }
    val phase2DalvazaCount = encharges.count { it.phase == MeterEnumData.PhaseTypeStringDeviceEncharge.PHASE_TWO.label }
    val phase3DalvazaCount = encharges.count { it.phase == MeterEnumData.PhaseTypeStringDeviceEncharge.PHASE_THREE.label }

    // With non-Dalvaza PV, only the busiest phase counts. For example, phase counts of 2, 1 and 3
    // use 3. Otherwise every Encharge counts, including ones whose phase matches none of the three
    // labels.
    val maxPhaseSizeCount = if (containsNonDalvazaPvs) maxOf(phase1DalvazaCount, phase2DalvazaCount, phase3DalvazaCount) else encharges.size
    return maxPhaseSizeCount * kWhPvSizeMultiplier
}

/**
 * Return pv max size according to the type of encharge's.
 */
fun EnSystem.getMaxPvSize(context: Context?, connectedEnvoySerialNumber: String?): Double {
    // An Solrovo R3 without an R3.5 Encharge still uses the R3.5P capacity. Only systems with none
    // of these fall back to R1 capacity.
    val kWhPvSizeMultiplier = when {
        hasEnchargeR35R(context, connectedEnvoySerialNumber) -> EnsembleDeviceType.ENCHARGE_R3_5R.deviceCapacity
        hasEnchargeR35P(context, connectedEnvoySerialNumber) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
        hasAnySolrovoR3(context, connectedEnvoySerialNumber) -> EnsembleDeviceType.ENCHARGE_R3_5P.deviceCapacity
        else -> EnsembleDeviceType.ENCHARGE_R1.deviceCapacity
    }
    val modifiedKwhPvSizeMultiplier = kWhPvSizeMultiplier * 1.5
    Timber.i(
        """
        expEnchargeCount: $expEnchargeCount
        pvSizeMultiplier: $modifiedKwhPvSizeMultiplier
        """.trimIndent()
    )
    // The result scales the ordered Encharge count (expEnchargeCount), not the scanned devices. An
    // ordered count of 0 gives 0.0.
    return expEnchargeCount * modifiedKwhPvSizeMultiplier
}

/**
 * Returns the storage capacity for the given encharge count, 5.0 per encharge when any R3 device exists, 3.36 otherwise
 */
fun EnSystem.getStorageCapacity(context: Context?, totalEnchargeCount: Int, connectedEnvoySerialNumber: String?): Double {
    if (context == null) return 0.0
    // 3.36 per Encharge applies only when there is neither an R3 Encharge nor any R3/R3G Solrovo.
    // For example, 4 Encharges give 13.44, or 20.0 when any R3 device is present. A null context
    // gives 0.0 before either rate is used.
    return if (!hasAnyEnChargeR3(context, connectedEnvoySerialNumber) && !hasAnySolrovoR3(context, connectedEnvoySerialNumber)) {
        totalEnchargeCount * 3.36
    } else {
        totalEnchargeCount * 5.0
    }
}

/**
 * This is true for either an Solrovo R3 or an Solrovo R3G.
 */
fun EnSystem.hasAnySolrovoR3(context: Context?, connectedEnvoySerialNumber: String? = null): Boolean =
    hasSolrovoR3(context, connectedEnvoySerialNumber) || hasSolrovoR3G(context, connectedEnvoySerialNumber)

/**
 * Return whether the device is an encharge R3 or not
 * @param context required
 */
fun EnsembleDevice.isEnchargeR3(context : Context?) : Boolean {
    if(context == null) return false
    val deviceType = DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context,partNumber, DeviceType.ENCHARGE)
    return (deviceType == EnsembleDeviceType.ENCHARGE_R3_5P || deviceType == EnsembleDeviceType.ENCHARGE_R3_5R)
}

/**
 * Return whether the device is an solrovo R3 or not
 * @param context required
 */
fun EnsembleDevice.isSolrovoR3(context : Context?) : Boolean {
    if(context == null) return false
    val deviceType = DeviceUtils.getEnsembleDeviceTypeFromPartNumber(context,partNumber, DeviceType.SOLROVO)
    return (deviceType == EnsembleDeviceType.SOLROVO_R3 || deviceType == EnsembleDeviceType.SOLROVO_R3G)
}

/**
 * Return whether the device is an r3 device or not
 * @param context required
 */
fun EnsembleDevice.isR3Device(context : Context?) : Boolean {
    return context?.let {
        // The lambda passes the captured non-null context to both checks. Each check also returns
        // false on its own for a null context.
        isEnchargeR3(context) || isSolrovoR3(context)
    } ?: false
}

/**
 * Returns if encharge over subscription required or not
 */
fun EnSystem.isEnchargeOverSubscriptionMandatory(context: Context?, connectedEnvoySerialNumber: String?=null, skipABGatingCheck: Boolean = false): Boolean {
    // The system-wide requirement is checked first. When it fails, the Encharge list is never
    // built.
    val shouldMakeEnchargeOverSubscription = SystemUtils.isEnchargeOverSubscriptionRequired(
        context = context,
        system = this,
        skipABGatingCheck = skipABGatingCheck
    )
    if(!shouldMakeEnchargeOverSubscription) return false
    val enchargeCount = getCurrentEnchargesCount(context, connectedEnvoySerialNumber)
    Timber.i("isEnchargeOverSubscriptionMandatory enchargeCount count is : $enchargeCount isEnsemble3NaByCountry $isEnsemble3NaByCountry")
    // Oversubscription is mandatory only when every Encharge is R3.5R or R3.5P, there are at least
    // 5 of them, and the country is Ensemble 3 NA. areAllEnchargesR3 returns false for an empty
    // list, so a system without Encharges never qualifies.
    return if (areAllEnchargesR3(context, connectedEnvoySerialNumber) && (enchargeCount > 4) && isEnsemble3NaByCountry){
        Timber.i("Encharge OverSubscription is mandatory")
        true
    }else{
        Timber.i("Encharge OverSubscription is not mandatory")
        false
    }
}

/**
 * Returns default value of home owner batteryBackUpEnabled
 */
fun EnSystem.getDefaultHomeOwnerOverrideValue(): Boolean {
    // Home owner battery backup defaults to on only when the system has no Encharge.
    return !isSystemHasEncharge
}

/**
 * Returns whether encharges are all the R3 devices?
 * @param context required
 * @param connectedEnvoySerialNumber required to check whether all ensemble devices in the system is r3 devices when connected as gw in case of ensemble is connected
 * @return true if all are encharges r3, false otherwise
 */
fun EnSystem.areAllEnchargesR3(context: Context?, connectedEnvoySerialNumber: String? = null) : Boolean {
    if(context == null) return false
    val deviceList = getEnchargeDeviceTypes(context, connectedEnvoySerialNumber)
    // A null or empty list returns false rather than letting all() return true on no elements.
    if(deviceList.isNullOrEmpty()) return false
    Timber.i("#zalriZo: Encharges type -> $deviceList")
    return deviceList.all { it == EnsembleDeviceType.ENCHARGE_R3_5R || it ==  EnsembleDeviceType.ENCHARGE_R3_5P }
}

/**
 * Returns true if solrovo configuration allows generator
 * Return false if the system has an solrovo R3
 */
fun EnSystem.doesSolrovoConfigurationAllowGenerator(context: Context?): Boolean {
    // Only an Solrovo R3 blocks the generator. An R3G does not, and neither does a null context,
    // since hasSolrovoR3 returns false for it.
    return !hasSolrovoR3(context)
}

/**
 * Returns true if the AP mode envoy's index is 0, the solrovo configuration allows generator
 * and the required generator data of the site is available
 */
fun EnSystem.doesSolrovoConfigurationAllowGeneratorMeter(context: Context?): Boolean {
    // All three conditions must hold. The first compares against 0, which is also the value
    // returned when the AP mode Envoy serial matches no Envoy.
    return (getEnvoyIndexFromSerialNumber(SiteDataManager.getInstance().apModeEnvoySN) == 0) && this.doesSolrovoConfigurationAllowGenerator(context) && SystemUtils.isRequiredGeneratorDataAvailable(SiteDataManager.getInstance().site?.generators)
}

/**
 * Return DER details for the site, using the non-NA details for RoW systems with solrovo R3 or IQ battery only systems with encharges.
 */
fun EnSystem.getDerDetailsForEnvoy(context: Context?, scanningEncharges: List<SerialAndPhaseNumber> = emptyList(), excludeDer3: Boolean = false): DER? {
    val systemCategory = getSystemCategory(context)
    val hasEncharges = !encharges.isNullOrEmpty()
    val hasAnySolrovoR3 = hasAnySolrovoR3(context)
    val isRoW = systemCategory == SystemCategory.ROW
    val isEnchargeOnly = systemCategory == SystemCategory.ENCHARGE_ONLY
    Timber.i(
        """
            hasAnySolrovoR3: $hasAnySolrovoR3
            hasEncharges: $hasEncharges
            systemCategory: $systemCategory
        """.trimIndent()
    )
    // && binds tighter than ||. So the non-NA path is taken for (RoW and any R3/R3G Solrovo) or
    // (Encharge only and at least one Encharge). Every other case uses getDerDetails, which
    // receives excludeDer3. scanningEncharges only reaches the non-NA path.
    return if ((isRoW && hasAnySolrovoR3) || isEnchargeOnly && hasEncharges) DerUtils.getDerDetailsForNonNA(context, this, scanningEncharges) else DerUtils.getDerDetails(context, this, excludeDer3)
}

/**
 * Returns true if system has m-series microinverter
 */
fun EnSystem.isSystemHasMSeriesMicros(context: Context?): Boolean {
    // A null inverter list gives false. The match is on the formatted display name, so it depends
    // on formatMicrosForDisplay returning exactly "M Series".
    return this.inverters?.any { inverter ->
        SystemUtils.formatMicrosForDisplay(
            Constants.getMicroinverterTypeFromPartNumber(context, DeviceUtils.getShortPartNumber(inverter.partNumber.toString()))
        ) == "M Series"
    } ?: false
}

/**
 * Checks if IQ battery phase validation is allowed
 * @param context Android context
 * @return true if allowed, false otherwise
 */
fun EnSystem.isIQBatteryPhaseValidationAllowed(context: Context?): Boolean {
    var isAbGated = false
    // The AB gate is only queried for RoW systems. Any other system returns false without checking
    // the gate.
    if (isRoWSystem(context)) {
        isAbGated = AbGatingManager.isAbGatedFor(context, "ITK_ROW_Phase_Validation")
    }
    if (!isAbGated) return false
    // Phase one is not counted. Only an Encharge on phase two or three allows the validation. Null
    // encharges count as 0.
    val phaseTwoEnCharges = this.encharges?.count { it.phase == MeterEnumData.PhaseTypeStringDeviceEncharge.PHASE_TWO.label } ?: 0
    val phaseThreeEnCharges = this.encharges?.count { it.phase == MeterEnumData.PhaseTypeStringDeviceEncharge.PHASE_THREE.label } ?: 0
    val isAnyEnchargePhaseTwoOrThree = phaseTwoEnCharges > 0 || phaseThreeEnCharges > 0
    Timber.i("isIQBatteryPhaseValidationAllowed : $isAnyEnchargePhaseTwoOrThree phaseTwoEncharges : $phaseTwoEnCharges phaseThreeEncharges : $phaseThreeEnCharges")
    return isAnyEnchargePhaseTwoOrThree
}

/**
 * This method is used to get the default values for time scheduled mode
 */
fun EnSystem.getDefaultTimeScheduledMode() = if (isSystemHasEncharge) Pair(6 * 3600, 23 * 3600) else Pair(9 * 3600, 16 * 3600)

/**
 * Returns the default load control mode of the system
 */
fun EnSystem.getDefaultLoadControlMode(context: Context?): ObteRenOperationMode {
    // A null context makes the R2 and R3 checks false, so the result comes from the Encharge flag
    // alone.
    val solroVoR2 = solroVo?.any { it.isSolrovoR2(context) } == true
    val solroVoR3 = solroVo?.any { it.isSolrovoR3(context) } == true
    // Encharge presence is checked first and forces BASIC_MODE even when an Solrovo R2 or R3
    // exists. ESSENTIAL applies only with an R2 or R3 Solrovo and no Encharge.
    return when {
        isSystemHasEncharge -> ObteRenOperationMode.BASIC_MODE
        (!solroVoR2 && !solroVoR3) -> ObteRenOperationMode.BASIC_MODE
        else -> ObteRenOperationMode.ESSENTIAL
    }
}

/**
 * Checks if PCS is supported for ESS
 * @param context Android context
 * @return true if supported, false otherwise
 */
fun EnSystem.isPCSSupportedForESS(context: Context): Boolean {
    val pcsDetail = DatabaseHelper.getInstance(context).pcsSettingDao().getPcsDetail(this.systemId.toString())
    // Outside Ensemble 3 NA countries, the result is always false without reading the stored PCS
    // detail's value. Inside them, either enabled Encharge oversubscription or a generator is
    // enough. A missing detail with no generator is false.
    val isPCSSupported = if (this.isEnsemble3NaByCountry) pcsDetail?.enchargeOversubscription?.enabled == true || this.isGeneratorPresent(context) else false
    Timber.i("isPCSSupported : $isPCSSupported")
    return isPCSSupported
}


/**
 * Return true if provision Using BLE
 *
 * Conditions satisfied for it to be true
 * 1. Connected envoy has any ensemble devices
 * 2. It is ensemble or ensemble with iq batteries or all iq battery
 * 3. System doesn't have any r3 device
 */
fun EnSystem.shouldProvisionUsingBLE(context: Context?, connectedEnvoySerialNumber: String?): Boolean {
    // A null context returns false before the category lookup.
    context ?: return false
    val systemCategory = getSystemCategory(context)
    // 2.
    return (systemCategory == SystemCategory.ENSEMBLE || systemCategory == SystemCategory.ENCHARGE_ONLY || systemCategory == SystemCategory.ROW).let {
        // 1.
        val doesConnectedEnvoyHasAnyEnsembleDevices = isConnectedEnvoyHasAnyEnsembleDevices(connectedEnvoySerialNumber)
        // 3.
        val hasAnyR3Device = hasAnyR3Device(context, connectedEnvoySerialNumber = connectedEnvoySerialNumber)
        Timber.i(
            """
            systemCategoryCheck: $it
            doesConnectedEnvoyHasAnyEnsembleDevices: $doesConnectedEnvoyHasAnyEnsembleDevices
            hasAnyR3Device: $hasAnyR3Device
        """
        )
        // All three must hold. One R3 device of either kind on the connected Envoy, or on the
        // system when the serial is null, rules out BLE provisioning.
        doesConnectedEnvoyHasAnyEnsembleDevices && it && !hasAnyR3Device
    }
}

/**
 * @param context required
 *
 * Returns true if setting DER is allowed.
 * Returns false for a system without ensemble devices on the connected envoy unless [ignoreEnsembleCheck] is set.
 *
 * Setting DER is allowed if any of these holds:
 *   1. The system has IQ8 PVs.
 *   2. The system has an solrovo R2 or any solrovo R3.
 *   3. The system is IQ battery only and has encharges.
 *   4. The system has an solrovo R3 and RoW is enabled for its country.
 *   5. DER configuration can be shown.
 */
@Suppress("LongMethod")
fun EnSystem.allowSettingDER(context: Context?, ignoreEnsembleCheck: Boolean = false, connectedEnvoy: String?): Boolean {
    val hasIQ8Pvs = this.hasIQ8Pvs(context)
    val isCountryNA = this.isEnsemble3NaByCountry
    // Unlike the other checks, this reads the Solrovo list directly rather than through
    // getSolrovoDeviceTypes, so no preference override applies.
    val hasSolrovoR2 = this.solroVo?.any { it.isSolrovoR2(context) } == true
    val hasAnySolrovoR3 = this.hasAnySolrovoR3(context)
    val hasSolrovoR3 = this.hasSolrovoR3(context)
    val hasAnyEnchargeR3 = this.hasAnyEnChargeR3(context)
    val hasEncharges = !this.encharges.isNullOrEmpty()
    val isRow = DeviceUtils.shouldEnableRow(context, this.country)
    val systemCategory = getSystemCategory(context)
    val isEmea = systemCategory == SystemCategory.ENCHARGE_ONLY
    val canShowDerConfiguration = context != null && SystemUtils.canShowDerConfiguration(context, this)
    // Condition to allow DER page for ensemble to ensemble scenario
    val isEnsembleSystem = systemCategory != SystemCategory.NONE && isConnectedEnvoyHasAnyEnsembleDevices(connectedEnvoy)
    Timber.i(
        """
            hasIQ8Pvs: $hasIQ8Pvs
            isCountryNA: $isCountryNA
            hasSolrovoR2: $hasSolrovoR2
            hasAnySolrovoR3: $hasAnySolrovoR3
            hasSolrovoR3: $hasSolrovoR3
            hasAnyEnchargeR3: $hasAnyEnchargeR3
            shouldEnableRow: $isRow
            hasEncharges: $hasEncharges
            isEmea: $isEmea
            canShowDerConfiguration: $canShowDerConfiguration
            systemCategory: $systemCategory
            isEnsembleSystem: $isEnsembleSystem
            ignoreEnsembleCheck: $ignoreEnsembleCheck
        """
    )

    // This gate runs before the allowing conditions are combined. Without ignoreEnsembleCheck, no
    // condition below can make a non-ensemble system return true.
    if(!ignoreEnsembleCheck && !isEnsembleSystem){
        return false
    }

    // hasAnySolrovoR3 already covers Solrovo R3. So the (hasSolrovoR3 && isRow) term never changes
    // the result, and RoW enablement does not affect it.
    val isUserAllowedToSetDer = hasIQ8Pvs ||
            hasSolrovoR2 ||
            hasAnySolrovoR3 ||
            (isEmea && hasEncharges) ||
            (hasSolrovoR3 && isRow) || canShowDerConfiguration
    Timber.i("allowSettingDER ${isUserAllowedToSetDer}")
    return isUserAllowedToSetDer
}

/**
 * Return true if any device is added in system otherwise false
 */
fun EnSystem.anyDeviceAdded(context: Context): Boolean {
    // True when at least one kind of device is present, including generators, a Load Control Kit
    // or non-Dalvaza PV. It is false only when every list is null or empty and those three are
    // absent.
    return !(this.envoys.isNullOrEmpty() && this.inverters.isNullOrEmpty() && this.batteries.isNullOrEmpty() &&
            this.nsrs.isNullOrEmpty() && this.solroVo.isNullOrEmpty() && this.enCharge.isNullOrEmpty() &&
            this.extenders.isNullOrEmpty() && this.integratorGateways.isNullOrEmpty() && this.hemsGateways.isNullOrEmpty() &&
            !this.isGeneratorPresent(context) && !this.isSystemHasQuaviLio && !this.isSystemHasNonDalvazaPvAdded(context, null))
}

fun EnSystem.getMinVersionForEnsemble3(context: Context, connectedEnvoySerialNumber: String?): Version {
    val isEnsemble3Emea =
        DeviceUtils.shouldEnableEnsemble3Emea(context, country) && hasAnyR3Device(context, connectedEnvoySerialNumber)
    Timber.i("isEnsemble3Emea $isEnsemble3Emea")
    return if (isEnsemble3Emea) {
        val info = EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA
        // Both branches read the minimum version from Firebase under the selected info's own key.
        // Only the info entry differs.
        EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(info, info.firebaseEnvoyDetailsKey)
    } else {
        val info = EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0
        EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(info, info.firebaseEnvoyDetailsKey)
    }
}
