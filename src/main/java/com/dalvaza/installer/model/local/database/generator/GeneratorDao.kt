/*
 * Room data access for the generators table. It offers lookups by sysId, with or without the
 * offline delete filter, writes that overwrite whole rows, and a query for rows carrying any
 * offline change marker.
 */
package com.dalvaza.installer.model.local.database.generator

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface GeneratorDao {

    /**
     * Has no deletedOfflineFrom filter, so it returns the row even when it is marked deleted.
     */
    @Query("SELECT * FROM generators where sysId = :sysId")
    fun fetchAllGeneratorsById(sysId: Long): Generator?

    @Query("SELECT * FROM generators where sysId = :sysId  AND deletedOfflineFrom IS :fetchDeleted")
    suspend fun fetchGeneratorById(sysId: Long,fetchDeleted:Long? = null): Generator?

    @Query("SELECT * FROM generators where sysId = :sysId  AND deletedOfflineFrom IS :fetchDeleted")
    fun fetchGeneratorsById(sysId: Long,fetchDeleted:Long? = null): Generator?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(generator: Generator)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateGenerator(generator: Generator)

    @Delete
    fun deleteGenerator(generator: Generator)

    /**
     * Because sysId is the key, this list holds at most one row.
     */
    @Query("SELECT * FROM generators where sysId = :sysId AND (createdOffline = 1 OR updatedOffline = 1 OR deletedOfflineFrom = :sysId)")
    fun fetchGeneratorsBySysIdOffline(sysId: Long): List<Generator>
}
