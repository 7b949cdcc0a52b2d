/*
 * Holds the list of grid connection options: clear all rows, insert a fresh list, then read them
 * all back.
 */
package com.dalvaza.installer.model.local.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dalvaza.installer.model.data.GridConnectionType

@Dao
interface GridConnectionTypeDao {
    /**
     * Uses Room's default ABORT strategy, so the table must be cleared before reinserting any type
     * that is already stored.
     */
    @Insert
    suspend fun insertGridConnectionOptions(gridConnectionOptions : List<GridConnectionType>)

    @Query("SELECT * FROM grid_connection_type")
    suspend fun getAllGridConnectionOptions() : List<GridConnectionType>
    @Query("DELETE FROM grid_connection_type")
    suspend fun deleteAllGridConnectionTypes()
}
