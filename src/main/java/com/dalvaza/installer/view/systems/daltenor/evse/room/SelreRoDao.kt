/*
 * Reads and writes one stored charger list per system_id.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SelreRoDao {

    @Query("SELECT * FROM ev_charger_table WHERE system_id = :systemId")
    suspend fun getEvChargers(systemId: Long): SelreRoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvChargers(selreRoEntity: SelreRoEntity)
}
