package com.dalvaza.installer.model.data

import android.content.Context
import com.dalvaza.installer.model.data.state.enchargeR35PCount
import com.dalvaza.installer.model.data.state.enchargeR35RCount
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.utils.system.SystemUtils
import timber.log.Timber

/**
 * When both counts are positive, the R35R result replaces the R35P one. A null system or zero
 * counts give 0. For example, 6 R35P units give 2.
 */
fun EnSystem?.getDER3EnchargeCount(context: Context?): Int {
    val r35PCount = this?.enchargeR35PCount(context)
    val r35RCount = this?.enchargeR35RCount(context)

    var result = 0

    if (r35PCount != null && r35PCount > 0) {
        result = r35PCount - 4
    }

    if (r35RCount != null && r35RCount > 0) {
        result = r35RCount - 8
    }

    return result
}

/**
 * A serial number takes precedence over the index. Only a null index falls back to envoy 0. A
 * missing envoy entry gives 0.
 */
fun EnSystem?.getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber : String? , index: Int? = 0): Int {
    when {
        connectedSerialNumber != null -> {
            val index = SystemUtils.getEnvoyIndexFromSerialNumber(this, connectedSerialNumber)
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == index }?.expThirdPartyPvCount ?: 0
        }
        index != null -> {
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == index }?.expThirdPartyPvCount ?: 0
        }
        else -> {
            return this?.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expThirdPartyPvCount ?: 0
        }
    }
}

/**
 * Returns false without a context or an envoy serial. It needs both the RoW check and an R3 device
 * to be true.
 */
fun EnSystem?.isEnsemble3ROW(context: Context?, envoySN: String?): Boolean {
    return if (context == null || envoySN == null) {
        false
    } else {
        val isRowSystem = this?.isRoWSystem(context)
        val isEnsemble3System = this?.hasAnyR3Device(context, envoySN)
        Timber.d("isRowSystem $isRowSystem isEnsemble3System $isEnsemble3System")
        isRowSystem == true && isEnsemble3System == true
    }
}

fun EnSystem.isSystemHasNonDalvazaPvAdded(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
) : Boolean =
        this.isNonDalvazaPvEnabled(context)  && getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber,index) > 0

fun EnSystem.isSystemHasNonDalvazaPvAddedInEmeaRegion(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
): Boolean =
        this.isNonDalvazaPvEnabledEMEA(context)  && getEnvoyLevelStringInverterExpectedCount(connectedSerialNumber,index) > 0

/**
 * The connected serial is forwarded but the index is not, so the "added" check uses the default
 * index 0.
 */
fun EnSystem.isSystemHasNonDalvazaPvScanned(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
) : Boolean =
        (this.isSystemHasNonDalvazaPvAdded(context, connectedSerialNumber)) && getEnvoyLevelStringInverterScannedCount(index) > 0

fun EnSystem.isSystemHasNonDalvazaPvScannedInEmeaRegion(
        context: Context?,
        connectedSerialNumber: String?,
        index: Int? = 0
): Boolean =
        (this.isSystemHasNonDalvazaPvAddedInEmeaRegion(context, connectedSerialNumber)) && getEnvoyLevelStringInverterScannedCount(index) > 0

/**
 * Sections are hidden only for a RoW system whose envoy 0 expects Solrovo units but no Encharge
 * units.
 */
fun EnSystem.shouldShowSectionsForSystemControllerWithoutBattery(context: Context?): Boolean {
    val energyCountOfMasterEnvoy = this.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expSolrovoCount ?: 0
    val enchargeCountOfMasterEnvoy = this.multiEnvoyDeviceCount?.find { it.envoyId == 0 }?.expEnchargeCount ?: 0
    var sectionsCanShow = energyCountOfMasterEnvoy > 0 && enchargeCountOfMasterEnvoy == 0
            && this.getSystemCategory(context) == SystemCategory.ROW
    return !sectionsCanShow
}

/**
 * Only envoy 0 counts scanned third-party PV. Every other index, and null, gives 0.
 */
fun EnSystem?.getEnvoyLevelStringInverterScannedCount(envoyIndex: Int?, ): Int {
    var count = 0
    if (envoyIndex!= null &&  envoyIndex == 0) {
        count = this?.nonDalvazaPvs?.size ?: 0
    }
    return count
}
