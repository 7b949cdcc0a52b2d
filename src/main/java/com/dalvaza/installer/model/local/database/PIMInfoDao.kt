/*
 * Suspending Room access to the pim_info table: it reads every stored country entry and
 * bulk-writes a list with REPLACE, so rows with conflicting keys are overwritten.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.dalvaza.installer.model.data.PIMCountryInfo

@Dao
interface PIMInfoDao {

    @Query("SELECT * FROM pim_info")
    suspend fun getPIMInfo(): List<PIMCountryInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addPIMInfo(pimInfo: List<PIMCountryInfo>)
}
