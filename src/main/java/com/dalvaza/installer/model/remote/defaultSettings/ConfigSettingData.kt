/*
 * Gson model pairing countries with config entries; the optional "sub-types" array nests more
 * SettingTypeData, so the structure can recurse.
 */
package com.dalvaza.installer.model.remote.defaultSettings

import com.google.gson.annotations.SerializedName

data class ConfigSettingData(
    @SerializedName("countries")
    val countries: List<String>,
    @SerializedName("config")
    val config: List<Config>,
    @SerializedName("sub-types")
    val subTypesLIst: List<SettingTypeData>?
)
