/*
 * Lists the countries tied to an AppDefaultSettings row, one country per row, linked through
 * settingsId.
 */
package com.dalvaza.installer.model.data.defaultSettings

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

/**
 * Rows follow their parent: they are removed when it is deleted and rekeyed when its settingsId
 * changes.
 */
@Entity(
    tableName = "app_default_config_countries",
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
data class AppDefaultConfigCountries(
    @PrimaryKey(autoGenerate = true)
    var configCountryId: Long = 0,
    val settingsId: Long,
    val country: String
)
