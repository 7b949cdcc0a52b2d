/*
 * Gson maps a JSON record describing a transferred file into read-only properties. Each
 * SerializedName equals its property name, so renaming a property keeps the JSON key.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * uptime is read as a String while the other counts are Int.
 */
data class FileEnvoyResponse(
    @SerializedName("serial_num")
    val serial_num: Int,
    @SerializedName("timestamp")
    val timestamp: Int,
    @SerializedName("transfer_time")
    val transfer_time: Int,
    @SerializedName("client")
    val client: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("size")
    val size: Int,
    @SerializedName("md5sum")
    val md5sum: String,
    @SerializedName("uptime")
    val uptime: String,
    @SerializedName("kbfree")
    val kbfree: Int
)
