/*
 * Delivers a nullable, two-level map of string keys to per-device ensemble data.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.ble.EnsembleDeviceData

import java.util.HashMap

interface OnClickEncharge {
    fun onClick(ensembleHashMap: HashMap<String, HashMap<DiscoveredDevices, EnsembleDeviceData>>?)
}
