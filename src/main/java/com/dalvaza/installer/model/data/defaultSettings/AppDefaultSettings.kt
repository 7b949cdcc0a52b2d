/*
 * Ties each settings row to an AppDefaultSettingsType; config, country and sub-type rows hang off
 * its settingsId.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting a type deletes its settings rows, which in turn cascades to their child rows.
 */
@Entity(
    tableName = "app_default_settings",
    foreignKeys = [
        ForeignKey(
            entity = AppDefaultSettingsType::class,
            parentColumns = arrayOf("settingsTypeId"),
            childColumns = arrayOf("settingsTypeId"),
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.CASCADE
        )
    ]
)
data class AppDefaultSettings(
    @PrimaryKey(autoGenerate = true)
    var settingsId: Long = 0,
    val settingsTypeId: Long,
)
