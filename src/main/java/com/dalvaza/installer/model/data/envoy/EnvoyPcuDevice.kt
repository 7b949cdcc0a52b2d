/*
 * Maps a JSON object, through Gson field names, from serial-number keys to per-entry metadata and
 * nested submodule devices. Callers read pcuDeviceList to get those submodules as PcuDevice
 * objects tagged with their own map keys.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.PcuDevice
import com.google.gson.annotations.SerializedName

data class EnvoyPcuDevice(
    @SerializedName("serial_nums")
    val serialNums: Map<String, MapValue> = emptyMap()
) {
    data class MapValue(
        @SerializedName("admin_state")
        val adminState: Int? = null,
        @SerializedName("admin_state_str")
        val adminStateStr: String? = null,
        @SerializedName("assembly_number")
        val assemblyNumber:  String? = null,
        @SerializedName("device_type")
        val deviceType:  Int? = null,
        @SerializedName("msg_retry_count")
        val msgRetryCount: Int? = null,
        @SerializedName("part_number")
        val partNumber: String? = null,
        @SerializedName("submodule_count")
        val submoduleCount: Int? = null,
        @SerializedName("submodules")
        var submodules: Map<String, PcuDevice> = emptyMap()
    ) {

        // Always rebuilt from submodules, stamping each device with its map key as serial number.
        var pcuDeviceList: List<PcuDevice> = emptyList()
            get() = submodules.map { (serialNumber, device) ->
                device.serialNumber = serialNumber
                // The returned elements are the same PcuDevice instances held in submodules, so
                // the serial number set here stays on them. Any value assigned to pcuDeviceList is
                // never read back.
                device
            }
    }
}
