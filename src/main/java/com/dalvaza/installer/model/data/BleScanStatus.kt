/*
 * Pairs two scan flags with an optional BLE ScanResult that defaults to null.
 */
package com.dalvaza.installer.model.data

import android.bluetooth.le.ScanResult

data class BleScanStatus(
    val isScanned: Boolean,
    val discovered: Boolean,
    val scanResult: ScanResult? = null,
)
