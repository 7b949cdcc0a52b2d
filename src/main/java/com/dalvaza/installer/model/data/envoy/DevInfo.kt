/*
 * Describes a device's type, firmware version, hardware assembly and part numbers, as read from
 * JSON.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys contain spaces, so each field needs SerializedName.
 */
data class DevInfo(
    @SerializedName("dev type")
    val devType: Int?,
    @SerializedName("fw ver num")
    val fwVerNum: String?,
    @SerializedName("hw assembly num")
    val hwAssemblyNum: String?,
    @SerializedName("part num")
    val partNum: String?
)
