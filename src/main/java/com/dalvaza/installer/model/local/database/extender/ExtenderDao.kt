/*
 * Room data access for the extender table, filtered by system id. Each write comes as a blocking
 * and a suspend pair. Reads separate live rows from rows that carry offline-edit markers.
 */
package com.dalvaza.installer.model.local.database.extender

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface ExtenderDao {

    /**
     * REPLACE deletes any row with the same serial number and writes the new one, rather than
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(extender: ExtenderLocalData)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertThisExtender(extender: ExtenderLocalData)


    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateThisExtender(extender: ExtenderLocalData)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateExtender(extender: ExtenderLocalData)

    @Delete
    suspend fun deleteThisExtender(extender: ExtenderLocalData)

    @Delete
    fun deleteExtender(extender: ExtenderLocalData)


    /**
     * IS also matches null, so the default null returns only rows not deleted offline. Passing an
     * id instead returns the rows deleted from that id.
     */
    @Query("SELECT * FROM extender where sysId = :sysId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchExtenderListById(sysId: Long, fetchDeleted: Long? = null): MutableList<ExtenderLocalData>

    @Query("SELECT * FROM extender where sysId = :sysId")
    fun fetchAllExtendersById(sysId: Long): MutableList<ExtenderLocalData>

    /**
     * Collects rows with pending offline changes: rows created or updated offline, and rows
     * deleted from this same system.
     */
    @Query("SELECT * FROM extender where sysId = :sysId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :sysId)")
    fun fetchExtendersBySysIdOffline(sysId: Long): MutableList<ExtenderLocalData>

    @Query("SELECT * FROM extender where sysId = :sysId  AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchExtendersById(sysId: Long, fetchDeleted: Long? = null): MutableList<ExtenderLocalData>
}
