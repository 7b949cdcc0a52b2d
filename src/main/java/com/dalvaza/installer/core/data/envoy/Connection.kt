package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Connection.kt
 */
data class Connection (
    @SerializedName("mqtt_state") val mqttState: String,
    @SerializedName("prov_state") val provState: String,
    @SerializedName("auth_state") val authState: String,
    @SerializedName("sc_stream") val scStream: String
)
