/*
 * Gson model of access-point mode: whether it is enabled, its ip and name, and time_remaining read
 * into timeRemaining.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class ApMode(
    @SerializedName("enabled")
    var enabled: Boolean,
    @SerializedName("ip")
    var ip: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("time_remaining")
    var timeRemaining: Int,
)
