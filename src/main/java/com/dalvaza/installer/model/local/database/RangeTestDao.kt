/*
 * Suspending Room access for range-test devices: single or bulk insert with REPLACE, update and
 * delete matched by primary key, and a read of the whole table.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalvaza.installer.model.data.RangeTestDevice

@Dao
interface RangeTestDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(device: RangeTestDevice)

    /**
     * Room returns an empty list, not null, when the table has no rows.
     */
    @Query("SELECT * FROM RangeTestDevice")
    suspend fun getAllRangeTestDevices(): List<RangeTestDevice>?

    @Update
    suspend fun update(device: RangeTestDevice)

    @Delete
    suspend fun delete(device: RangeTestDevice)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(devices: List<RangeTestDevice>)
}
