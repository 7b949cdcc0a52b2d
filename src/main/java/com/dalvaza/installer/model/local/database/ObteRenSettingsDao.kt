/*
 * Reads and writes dry_contact_info rows, one per serialNumber. The same insert and lookup come as
 * a blocking and a suspending pair, and a separate query finds rows changed offline.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse

@Dao
interface ObteRenSettingsDao {

    /**
     * REPLACE deletes a stored row with the same serialNumber and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obteRenConfig: ObteRenConfigDataResponse)

    /**
     * LIKE matches case-insensitively for ASCII, with % and _ as wildcards. Returns null when no
     * row matches.
     */
    @Query("SELECT * FROM dry_contact_info WHERE serialNumber LIKE :serialNumber")
    fun fetchObteRenDetails(serialNumber: String): ObteRenConfigDataResponse?

    @Query("SELECT * FROM dry_contact_info WHERE serialNumber LIKE :serialNumber")
    suspend fun fetchObteRen(serialNumber: String): ObteRenConfigDataResponse?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertObteRen(obteRenConfig: ObteRenConfigDataResponse)

    /**
     * Returns the serial's row only when createdOffline or updatedOffline is 1. Both columns are
     * nullable INTEGER, so a row with null in both is left out.
     */
    @Query("SELECT * FROM dry_contact_info WHERE serialNumber LIKE :serialNumber AND (createdOffline = 1 OR updatedOffline = 1)")
    fun fetchObteRenDetailBySysIdOffline(serialNumber: String): List<ObteRenConfigDataResponse>
}
