/*
 * Pairs a scanned device's serial number with its TAN, which may be null.
 */
package com.dalvaza.installer.model.data

data class ScannedDeviceInfo(
    val serialNumber : String,
    val tanNumber : String?
)
