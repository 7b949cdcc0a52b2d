/*
 * Maps an EnsembleDevice's part number to an EnsembleDeviceType through DeviceUtils and answers
 * whether the device is a given R3 variant. Each Boolean check returns false at once for a null
 * context, otherwise it compares the looked-up type with one constant. The combined R3 checks OR
 * two such checks. A null receiver is allowed and passes a null part number on.
 */
package com.dalvaza.installer.model.data.state

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceType
import com.dalvaza.installer.utils.DeviceUtils

/**
 * Encharge lookups pass DeviceType.ENCHARGE, so the same part number can map differently here than
 * in the Solrovo lookup.
 */
fun EnsembleDevice?.getEnchargeDeviceType(context: Context): EnsembleDeviceType? {
    return DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
        context,
        this?.partNumber,
        DeviceType.ENCHARGE
    )
}

fun EnsembleDevice?.getSolrovoDeviceType(context: Context): EnsembleDeviceType? {
    return DeviceUtils.getEnsembleDeviceTypeFromPartNumber(
        context,
        this?.partNumber,
        DeviceType.SOLROVO
    )
}

fun EnsembleDevice?.isEnchargeR35RDevice(context: Context?): Boolean {
    // The null check short-circuits, so no lookup runs without a context.
    return context != null && getEnchargeDeviceType(context) == EnsembleDeviceType.ENCHARGE_R3_5R
}

fun EnsembleDevice?.isEnchargeR35PDevice(context: Context?): Boolean {
    return context != null && getEnchargeDeviceType(context) == EnsembleDeviceType.ENCHARGE_R3_5P
}

fun EnsembleDevice?.isEnchargeR3(context: Context?): Boolean {
    // Each branch repeats the part-number lookup, so a device that is neither variant costs two
    // lookups.
    return context != null && (isEnchargeR35RDevice(context) || isEnchargeR35PDevice(context))
}

/**
 * The Solrovo checks map the part number with DeviceType.SOLROVO, while the Encharge checks use
 * DeviceType.ENCHARGE.
 */
fun EnsembleDevice?.isSolrovoR3GDevice(context: Context?): Boolean {
    return context != null && getSolrovoDeviceType(context) == EnsembleDeviceType.SOLROVO_R3G
}

fun EnsembleDevice?.isSolrovoR3Device(context: Context?): Boolean {
    return context != null && getSolrovoDeviceType(context) == EnsembleDeviceType.SOLROVO_R3
}

/**
 * True for either the R3G or the R3 Solrovo type; a null context gives false.
 */
fun EnsembleDevice?.isSolrovoR3(context: Context?): Boolean {
    return context != null && (isSolrovoR3GDevice(context) || isSolrovoR3Device(context))
}
