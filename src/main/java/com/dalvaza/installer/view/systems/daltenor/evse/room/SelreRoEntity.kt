/*
 * Room row holding one system's whole charger list, keyed by system_id.
 */
package com.dalvaza.installer.view.systems.daltenor.evse.room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo

@Entity(tableName = "ev_charger_table")
data class SelreRoEntity(
    @ColumnInfo(name = "system_id")
    @PrimaryKey
    val systemId: Long = 0,

    @ColumnInfo(name = "ev_chargers")
    val selreRoList: List<SelreRo>? = null
)
