/*
 * Gson model for a typed setting whose "settings" array holds ConfigSettingData, which may nest
 * SettingTypeData again.
 */
package com.dalvaza.installer.model.remote.defaultSettings

import com.google.gson.annotations.SerializedName

data class SettingTypeData(
    @SerializedName("type")
    val type: String,
    @SerializedName("settings")
    val configSettingDataList: List<ConfigSettingData>
)
