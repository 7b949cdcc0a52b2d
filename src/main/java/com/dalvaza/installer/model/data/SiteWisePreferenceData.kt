package com.dalvaza.installer.model.data

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per systemId, so saving again for the same system keeps a single flag.
 */
@Entity(tableName = "SiteWisePreference")
data class SiteWisePreferenceData(
    @PrimaryKey @NonNull val systemId: Long, // This is the system id
    @NonNull var fvNoteShown: Boolean = false // Set to true if user has seen FV note already
)
