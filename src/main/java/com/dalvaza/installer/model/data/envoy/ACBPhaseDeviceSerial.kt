/*
 * Gson model of one device entry: the serial is required, while Kotlin callers get "ACB" type and
 * "ph-unk" phase defaults.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class ACBPhaseDeviceSerial(
        @SerializedName("serial_num")
        val serial_num: String,
        @SerializedName("device_type")
        val device_type: String = "ACB",
        @SerializedName("man_ph_ind")
        val man_ph_ind: String = "ph-unk"
)
