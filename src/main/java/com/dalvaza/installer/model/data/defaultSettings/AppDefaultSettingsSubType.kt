/*
 * Links a settings row to a further settings type id, one link per row, with a generated
 * subTypeId.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Only settingsId is a foreign key; Room does not check settingsTypeId against
 * AppDefaultSettingsType.
 */
@Entity(
    tableName = "app_default_settings_sub_type",
    foreignKeys = [
        ForeignKey(
            entity = AppDefaultSettings::class,
            parentColumns = arrayOf("settingsId"),
            childColumns = arrayOf("settingsId"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
data class AppDefaultSettingsSubType(
    @PrimaryKey(autoGenerate = true)
    var subTypeId: Long = 0,
    val settingsId: Long,
    val settingsTypeId: Long
)
