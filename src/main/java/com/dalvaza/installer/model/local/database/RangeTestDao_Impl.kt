package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.RangeTestDevice

/**
 * Implementation of RangeTestDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class RangeTestDao_Impl(__db: RoomDatabase) : RangeTestDao {

    private val support = RoomDaoSupport(__db)

    override suspend fun insert(device: RangeTestDevice): Unit = support.async { support.insert(RangeTestDevice::class.java, listOf(device), "REPLACE").let { } }

    override suspend fun getAllRangeTestDevices(): List<RangeTestDevice>? = support.async { support.queryList("SELECT * FROM RangeTestDevice", RangeTestDevice::class.java) }

    override suspend fun update(device: RangeTestDevice): Unit = support.async { support.update(RangeTestDevice::class.java, listOf(device), "ABORT").let { } }

    override suspend fun delete(device: RangeTestDevice): Unit = support.async { support.delete(RangeTestDevice::class.java, listOf(device)).let { } }

    override suspend fun insertAll(devices: List<RangeTestDevice>): Unit = support.async { support.insert(RangeTestDevice::class.java, devices, "REPLACE").let { } }

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
