/*
 * Gson model of an API version reply, holding a timestamp, a serial number and the API version and
 * implementation strings.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class XApiVersionResponse(
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("serial_num")
    val serial_num: Long,
    @SerializedName("api_version")
    val api_version: String,
    @SerializedName("api_implementation")
    val api_implementation: String
)
