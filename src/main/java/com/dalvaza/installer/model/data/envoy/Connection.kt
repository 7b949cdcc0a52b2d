/*
 * Carries four connection states as strings, read from JSON by Gson.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Fields are non-null in Kotlin, yet Gson can still leave them null when a key is absent.
 */
data class Connection(
    @SerializedName("mqtt_state")
    val mqtt_state: String,
    @SerializedName("prov_state")
    val prov_state: String,
    @SerializedName("auth_state")
    val auth_state: String,
    @SerializedName("sc_stream")
    val sc_stream: String
)
