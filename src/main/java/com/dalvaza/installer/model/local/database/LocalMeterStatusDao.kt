/*
 * Reads and writes meter disable flags in localMeterStatus, one row per serialNumber.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvaza.installer.core.data.envoy.LocalMeterStatusObject

@Dao
interface LocalMeterStatusDao {
    /**
     * Returns null when no row exists for the serial number.
     */
    @Query("SELECT * FROM localMeterStatus WHERE serialNumber = :serialNumber")
    fun getLocalMeterStatus(serialNumber: String) : LocalMeterStatusObject?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatus(localMeterStatus: LocalMeterStatusObject)

    @Update
    fun updateStatus(localMeterStatus: LocalMeterStatusObject)
}
