/*
 * Suspending Room access to per-system site preferences, with an upsert built from an update that
 * is followed by a REPLACE insert only when nothing matched.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.dalvaza.installer.model.data.SiteWisePreferenceData

import timber.log.Timber

@Dao
interface SitePreferenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSiteWisePreferenceData(siteWisePreferenceData: SiteWisePreferenceData)

    @Update(entity = SiteWisePreferenceData::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateSiteWisePreferenceData(siteWisePreferenceData: SiteWisePreferenceData) : Int

    @Transaction
    suspend fun updateOrInsert(siteWisePreferenceData: SiteWisePreferenceData) {
        val rowsUpdated = updateSiteWisePreferenceData(siteWisePreferenceData)
        Timber.d("updateOrInsert : rowUpdated - $rowsUpdated")
        // Example: a row with the same primary key exists, the update returns 1, and the method
        // returns. A new key gives 0, and the code falls through to the insert.
        if (rowsUpdated > 0) {
            return
        }
        insertSiteWisePreferenceData(siteWisePreferenceData)
    }

    @Query("SELECT * FROM SiteWisePreference WHERE systemId = :systemId")
    suspend fun fetchSiteWisePreferenceData(systemId: Long): SiteWisePreferenceData?
}
