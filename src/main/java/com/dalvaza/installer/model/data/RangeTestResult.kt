/*
 * Room table row holding a serialized test payload per system, plus a sync flag.
 */
package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "RangeTestResult")
data class RangeTestResult (
    @PrimaryKey var systemId:Long,
    var testPayload:String,
    var isSynced:Boolean = false
)
