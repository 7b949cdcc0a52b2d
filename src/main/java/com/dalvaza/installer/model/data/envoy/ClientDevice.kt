/*
 * Holds one client device entry read from JSON by Gson, with its nested device info and Zigbee
 * link readings.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * JSON keys containing spaces map through SerializedName, and every field is nullable, so a
 * missing key leaves it null.
 */
data class ClientDevice(
    @SerializedName("ClientID")
    val clientID: Int?,
    @SerializedName("dev info")
    val devInfo: DevInfo?,
    @SerializedName("is_zb_selected_for_tx")
    val isZbSelectedForTx: Boolean?,
    @SerializedName("serial num")
    val serialNum: String?,
    @SerializedName("zigbee address")
    val zigbeeAddress: String?,

    @SerializedName("zigbee_rssi")
    val zigbeeRssi: String? = null,
    @SerializedName("zigbee_lqi")
    val zigbeeLqi: String? = null

)
