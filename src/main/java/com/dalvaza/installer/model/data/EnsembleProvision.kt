/*
 * Maps a JSON object whose serial_nums array lists entries, each holding a serial number plus
 * Zigbee CRC, IC and serial values, all nullable.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnsembleProvision(
    @SerializedName("serial_nums") val serialNums: List<SerialNum>?
) {
    data class SerialNum(
        @SerializedName("serial_num") val serialNum: String?,
        @SerializedName("zigbee_crc") val zigbeeCrc: String?,
        @SerializedName("zigbee_ic") val zigbeeIc: String?,
        @SerializedName("zigbee_sn") val zigbeeSn: String?
    )
}
