/*
 * Wraps a Gson-parsed inventory map keyed by serial and finds its entries by device type or by
 * serial.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnsembleStatusResponse(@SerializedName("inventory") val inventory: Inventory) {
    /**
     * Returns the first match in map iteration order, or null if none matches.
     */
    fun getDeviceInfoByType(deviceType: Int): GridModeInfo? {
        for (info in inventory.serialNums.values) {
            if (info.deviceType == deviceType) {
                return info
            }
        }
        return null
    }

    /**
     * Unknown serials are skipped, and the result follows the map's order.
     */
    fun getDeviceInfoListBySerialNos(serialNumber: List<String>): List<GridModeInfo> {
        return inventory.serialNums.filter { it.key in serialNumber }.values.toList()
    }
}
