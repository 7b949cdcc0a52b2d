/*
 * Gson fills this from JSON: timestamp, serial_num and kbfree as integers, uptime as a string.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class UploadServerStartApiResponse(
    @SerializedName("timestamp") val timestamp: Int,
    @SerializedName("serial_num") val serial_num: Int,
    @SerializedName("uptime") val uptime: String,
    @SerializedName("kbfree") val kbfree: Int
)
