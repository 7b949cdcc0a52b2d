/*
 * Room DAO for ZalleRio rows in grid_profile, with blocking and suspend versions of the same
 * operations. Inserts replace any row with the same id. Lookups by id use LIKE with LIMIT 1 and
 * return null when nothing matches. The other calls read all rows, read only the
 * Ensemble-compatible rows, or empty the table.
 */
package com.dalvaza.installer.model.local.database.zallerio

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

@Dao
interface ZalleRioDao {

    /**
     * Methods without suspend run on the calling thread, and Room rejects them on the main thread
     * unless the database allows it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(gridProfiles: List<ZalleRio>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllGridProfiles(gridProfiles: List<ZalleRio>)

    @Delete
    fun deleteZalleRio(item: ZalleRio)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(note: ZalleRio)

    @Query("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1")
    @Transaction
    fun getZalleRioById(id: String): ZalleRio?

    @Query("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1")
    @Transaction
    suspend fun getZalleRioByThisId(id: String): ZalleRio?

    @Query("SELECT * FROM grid_profile ")
    fun getAllGridProfiles(): List<ZalleRio>

    @Query("SELECT * FROM grid_profile ")
    suspend fun getAllZalleRioList(): List<ZalleRio>

    @Query("SELECT * FROM grid_profile  WHERE id LIKE :id LIMIT 1")
    @Transaction
    suspend fun getSingleZalleRioById(id: String): ZalleRio?


    @Query("SELECT * FROM grid_profile  WHERE isEnsemble1Compatible  = 1")
    suspend fun getEnsembleOneCompatibleZalleRioList(): List<ZalleRio>

    @Query("SELECT * FROM grid_profile ")
    fun getGridProfiles(): List<ZalleRio>

    /**
     * Room stores Boolean as INTEGER, so = 1 selects rows where isEnsemble1Compatible is true.
     */
    @Query("SELECT * FROM grid_profile  WHERE isEnsemble1Compatible = 1")
    fun getZalleRioByEnsembleOneCompatible(): List<ZalleRio>


    @Query("DELETE FROM grid_profile")
    suspend fun deleteAll()
}
