/*
 * Gson target for an error body with an optional code, a reason, two message lists, a serial
 * number and SystemInfo; every field is nullable.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnlightenError(
    @SerializedName("errorCode")
    val errorCode: Int?,
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("errorMessages")
    val errorMessages: List<String>?,
    @SerializedName("message")
    val message: List<String>?,
    @SerializedName("serial_num")
    val serialNum: String?,
    @SerializedName("system")
    val system: SystemInfo?
)
