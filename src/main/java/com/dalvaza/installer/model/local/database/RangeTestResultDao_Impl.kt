package com.dalvaza.installer.model.local.database

import androidx.room.RoomDatabase
import com.dalvaza.installer.model.data.RangeTestResult

/**
 * Implementation of RangeTestResultDao in place of the class Room generates: each method runs the SQL
 * of its annotation through RoomDaoSupport.
 */
class RangeTestResultDao_Impl(__db: RoomDatabase) : RangeTestResultDao {

    private val support = RoomDaoSupport(__db)

    override fun insert(result: RangeTestResult): Unit = support.insert(RangeTestResult::class.java, listOf(result), "REPLACE").let { }

    override fun update(result: RangeTestResult): Unit = support.update(RangeTestResult::class.java, listOf(result), "ABORT").let { }

    override fun delete(result: RangeTestResult): Unit = support.delete(RangeTestResult::class.java, listOf(result)).let { }

    override fun getRangeTestForSystem(systemId: Long): List<RangeTestResult>? = support.queryList("SELECT * FROM RangeTestResult WHERE systemId = :systemId", RangeTestResult::class.java, "systemId" to systemId)

    override fun getUnSyncedRangeTest(): List<RangeTestResult>? = support.queryList("SELECT * FROM RangeTestResult WHERE isSynced IS 0", RangeTestResult::class.java)

    companion object {
        /** No converter of this DAO is supplied from outside (no @ProvidedTypeConverter). */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
