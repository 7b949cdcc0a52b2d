package com.dalvaza.installer.model.remote.defaultSettings

import com.google.gson.annotations.SerializedName

/**
 * One parameter of an app default setting: its name and its value, as the cloud sends them in a
 * ConfigSettingData's "config" list.
 */
data class Config(
    @SerializedName("key")
    val key: String,
    @SerializedName("value")
    val value: String
)
