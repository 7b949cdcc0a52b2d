/*
 * Parcelable, mutable pair linking an EnsembleDevice to its BLE ScanResult; either may be null.
 */
package com.dalvaza.installer.model.data

import android.bluetooth.le.ScanResult
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiscoveredDevices(var ensembleDevice: EnsembleDevice?, var scanResult: ScanResult?) : Parcelable
