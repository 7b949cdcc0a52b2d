/*
 * Stores aggregate PEL settings in AggregatePelSettings, one row per serialNumber. Its blocking
 * and suspending inserts both replace a stored row that has the same key, and its lookups match
 * the serial number with LIKE.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvaza.installer.model.data.AggregatePelSettingsData

@Dao
interface AggregatePelSettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(aggregatePELSettingsData: AggregatePelSettingsData)

    @Query("SELECT * FROM AggregatePelSettings WHERE serialNumber LIKE :serialNumber")
    fun getAggregatePelDetail(serialNumber: String): AggregatePelSettingsData?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAggregatePel(aggregatePELSettingsData: AggregatePelSettingsData)

    /**
     * Returns the row for this serial only when createdOffline or updatedOffline is 1. LIKE
     * matches case-insensitively for ASCII, and any % or _ in the argument acts as a wildcard.
     */
    @Query("SELECT * FROM AggregatePelSettings WHERE serialNumber LIKE :serialNumber AND (createdOffline = 1 OR updatedOffline = 1)")
    fun fetchAggregatePelDetailBySysIdOffline(serialNumber: String): List<AggregatePelSettingsData>
}
