/*
 * Stores, reads and deletes rows of hems_device_table by system_id.
 */
package com.dalvaza.installer.hems.data.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HemsDeviceDao {
    /**
     * REPLACE makes a second insert with the same system_id overwrite the earlier row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHemsDevices(hemsDeviceEntity: HemsDeviceEntity)

    /**
     * Both lookups return null when no row matches; the non-suspending one blocks its caller.
     */
    @Query("SELECT * FROM hems_device_table WHERE system_id = :systemId")
    suspend fun getLocalHemsDeviceData(systemId: Long): HemsDeviceEntity?

    @Query("SELECT * FROM hems_device_table WHERE system_id = :systemId")
    fun getHemsDeviceData(systemId: Long): HemsDeviceEntity?

    @Query("DELETE FROM hems_device_table WHERE system_id = :systemId")
    fun deleteHemsDevices(systemId: Long)

}
