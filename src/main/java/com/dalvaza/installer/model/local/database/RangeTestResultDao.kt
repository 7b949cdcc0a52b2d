/*
 * Blocking Room access to range-test results: REPLACE insert, update and delete by primary key,
 * and reads filtered by system or by sync state.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.dalvaza.installer.model.data.RangeTestResult

@Dao
interface RangeTestResultDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(result: RangeTestResult)

    @Update
    fun update(result: RangeTestResult)

    @Delete
    fun delete(result: RangeTestResult)

    /**
     * Results are matched on systemId, and an empty list comes back when none match.
     */
    @Query("SELECT * FROM RangeTestResult WHERE systemId = :systemId")
    fun getRangeTestForSystem(systemId: Long): List<RangeTestResult>?

    @Query("SELECT * FROM RangeTestResult WHERE isSynced IS 0")
    fun getUnSyncedRangeTest(): List<RangeTestResult>?
}
