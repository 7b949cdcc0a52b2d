/*
 * Room access for PCS settings found by serial number, including rows flagged as created or
 * updated offline, with both a blocking and a suspending REPLACE insert.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvaza.installer.model.data.PcsSettingData

@Dao
interface PcsSettingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pcsSetting: PcsSettingData)

    /**
     * LIKE treats % and _ in the argument as wildcards and compares ASCII letters
     * case-insensitively. When several rows match, only one is returned.
     */
    @Query("SELECT * FROM PcsSetting WHERE serialNumber LIKE :serialNumber")
    fun getPcsDetail(serialNumber: String): PcsSettingData?

    @Query("SELECT * FROM PcsSetting WHERE serialNumber LIKE :serialNumber AND (createdOffline = 1 OR updatedOffline = 1)")
    fun fetchPcsDetailBySysIdOffline(serialNumber: String): List<PcsSettingData>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPcs(pcsSetting: PcsSettingData)
}
