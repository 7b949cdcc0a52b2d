/*
 * Bundles one default-settings row with its country, config and subtype rows, which Room loads by
 * matching settingsId, and flattens them into AppDefaultSettingsData for a given type.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Embedded
import androidx.room.Relation

data class AppDefaultSettingsWithConfig(
    @Embedded val appDefaultSettings: AppDefaultSettings,
    @Relation(
        parentColumn = "settingsId",
        entityColumn = "settingsId"
    )
    val appDefaultConfigCountriesList: List<AppDefaultConfigCountries>,
    @Relation(
        parentColumn = "settingsId",
        entityColumn = "settingsId"
    )
    val appDefaultConfigList: List<AppDefaultConfig>,
    @Relation(
        parentColumn = "settingsId",
        entityColumn = "settingsId"
    )
    val appDefaultSettingsSubTypeList: List<AppDefaultSettingsSubType>?

){
    /**
     * Countries become a plain list; config rows become a keyName-to-value map, where a repeated
     * keyName keeps the last row's value.
     */
    fun convert(type: String) = AppDefaultSettingsData(
        type,
        appDefaultConfigCountriesList.map { it.country },
        appDefaultConfigList.associate { it.keyName to it.value }
    )
}
