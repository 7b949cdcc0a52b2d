/*
 * Keeps one IEEESerialNumbers row per systemId. The row is added or replaced, read back, or
 * updated in place.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvaza.installer.model.data.IEEESerialNumbers

@Dao
interface IEEESerialNumbersDao {
    /**
     * REPLACE deletes a stored row with the same systemId and inserts the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addSerialNumbers(ieeeSerialNumbers: IEEESerialNumbers)

    /**
     * Returns null when the system has no stored row.
     */
    @Query("SELECT * FROM IEEESerialNumbers WHERE systemId = :systemId")
    fun getSerialNumbers(systemId: Long) : IEEESerialNumbers?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateSerialNumbers(ieeeSerialNumbers: IEEESerialNumbers)
}
