/*
 * Models a provisioning request body whose three nullable fields Gson maps to snake_case JSON
 * keys. Each listed device carries a serial number, an integer device type and optional per-device
 * info.
 */
package com.dalvaza.installer.model.data.can

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class CanEnsembleProvisionRequest(
    @SerializedName("devices")
    val devices: List<CanEnsembleSerialNumber>?,
    @SerializedName("auto_scan")
    val autoScan: Boolean?,
    @SerializedName("devices_to_be_discovered")
    val devicesToBeDiscovered: Int?
) {
    /**
     * Both counts default to null, so with Gson's default settings an unset count is left out of
     * the JSON.
     */
    data class DevInfo(
        @SerializedName("der_index")
        val derIndex: Int? = null,
        @SerializedName("num_PCUs")
        val numPCUs: Int? = null
    )

    data class CanEnsembleSerialNumber(
        @SerializedName("serial_number")
        val serialNumber: String,
        @SerializedName("device_type")
        val deviceType: Int,
        @SerializedName("dev_info")
        val devInfo: DevInfo? = null
    )

    // Serializes only the device list
    override fun toString(): String {
        /**
         * A new Gson is built on each call, and a null device list yields the text null.
         */
        return Gson().toJson(devices)
    }
}
