/*
 * Room access for PEL settings: a REPLACE insert overwrites a conflicting row, and the lookup by
 * systemId returns null when no row matches.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvaza.installer.model.data.PELSettings

@Dao
interface PELSettingsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pelSetting: PELSettings)

    @Query("SELECT * FROM PelSettings WHERE systemId = :systemId")
    fun getPELSettings(systemId: Long): PELSettings?
}
