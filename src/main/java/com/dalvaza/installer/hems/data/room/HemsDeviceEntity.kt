/*
 * Defines the Room row holding one system's device list, with system_id as primary key, so each
 * system has at most one row.
 */
package com.dalvaza.installer.hems.data.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.hems.data.model.HemsDeviceData

@Entity(tableName = "hems_device_table")
data class HemsDeviceEntity(
    @PrimaryKey
    @ColumnInfo(name = "system_id")
    var systemId: Long = 0,
    @ColumnInfo(name = "hems_devices")
    var hemsDeviceDataList: List<HemsDeviceData>? = null
)
