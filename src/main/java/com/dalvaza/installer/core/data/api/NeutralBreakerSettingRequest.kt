package com.dalvaza.installer.core.data.api

import com.google.gson.annotations.SerializedName

/**
 * Request class for Setting neutral breaker value (size) API.
 */
data class NeutralBreakerSettingRequest(
    @SerializedName("settings")
    val settings: List<NeutralBreakerSettings>? = null,
)
