/*
 * Gson-parsed ping reply: pinged address, result lines and the network interface used.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyPingResponse(
    @SerializedName("pingip") val pingAddress: String?,
    @SerializedName("results") val results: List<String>,
    @SerializedName("interface") val networkInterface: String?
)
