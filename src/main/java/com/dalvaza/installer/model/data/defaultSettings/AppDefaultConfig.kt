/*
 * Stores key/value pairs, one per row, each owned by an AppDefaultSettings row through settingsId.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Deleting the parent settings row removes its pairs, and changing its settingsId updates them.
 */
@Entity(
    tableName = "app_default_config",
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
data class AppDefaultConfig(
    @PrimaryKey(autoGenerate = true)
    var configId: Long = 0,
    val settingsId: Long,
    val keyName: String,
    val value: String
)
