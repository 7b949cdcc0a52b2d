/*
 * Gson model for one settings group: its "type" and a "settings" array of SettingTypeData.
 */
package com.dalvaza.installer.model.remote.defaultSettings

import com.google.gson.annotations.SerializedName

data class AppSettingsData(
    @SerializedName("type")
    val type: String,
    @SerializedName("settings")
    val settingTypeDataList: List<SettingTypeData>
)
