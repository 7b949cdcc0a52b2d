/*
 * Root table of named settings types; deleting one cascades to its settings rows and their
 * children.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "app_default_settings_type")
data class AppDefaultSettingsType(
    @PrimaryKey(autoGenerate = true)
    var settingsTypeId: Long = 0,
    val settingName: String,
    val settingsType: String
)
