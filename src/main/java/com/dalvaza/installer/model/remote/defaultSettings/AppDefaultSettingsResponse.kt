/*
 * Top-level Gson model whose "data" array holds the AppSettingsData groups.
 */
package com.dalvaza.installer.model.remote.defaultSettings

import com.google.gson.annotations.SerializedName

data class AppDefaultSettingsResponse(
    @SerializedName("data")
    val data: List<AppSettingsData>
)
