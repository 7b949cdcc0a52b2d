/*
 * Stores M-series firmware update requests, one per serialNumber, and lists them by status.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvaza.installer.model.data.MSeriesFirmwareUpdateRequest

@Dao
interface MSeriesUpdateRequestDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(mseriesUpdateRequest: MSeriesFirmwareUpdateRequest)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(mseriesUpdateRequest: MSeriesFirmwareUpdateRequest)

    /**
     * LIKE makes the status match case-insensitive for ASCII, and any % or _ acts as a wildcard.
     */
    @Query("SELECT * FROM mseries_update_request WHERE requestStatus LIKE :requestStatus")
    fun getRequests(requestStatus: String): List<MSeriesFirmwareUpdateRequest>
}
