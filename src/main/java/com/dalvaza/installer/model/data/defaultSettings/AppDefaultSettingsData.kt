/*
 * In-memory tree of a settings type, its countries, config pairs and sub-types.
 */
package com.dalvaza.installer.model.data.defaultSettings

data class AppDefaultSettingsData(
    val type: String,
    val countriesList: List<String>,
    val configMap: Map<String, String>,
    var subTypeList: List<AppDefaultSettingsData>? = null
)
