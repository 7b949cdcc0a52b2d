/*
 * Gson model pairing the battery and profile services with their per-environment URLs.
 */
package com.dalvaza.installer.view.systems.bribetro.model

import com.google.gson.annotations.SerializedName

data class ServiceUrlMapping(
    @SerializedName("battery")
    val battery: EnvUrl,
    @SerializedName("profile")
    val profile: EnvUrl,
)
