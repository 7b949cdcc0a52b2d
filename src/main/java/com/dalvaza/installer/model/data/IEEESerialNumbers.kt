/*
 * Room table row keyed by systemId that stores that system's list of serial numbers, both fields
 * marked LocalField.
 */
package com.dalvaza.installer.model.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dalvaza.installer.core.data.utils.gson.LocalField

@Entity(tableName = "IEEESerialNumbers")
data class IEEESerialNumbers(
    @LocalField
    @PrimaryKey
    val systemId: Long,
    @LocalField
    var serialNumbers: List<String> = ArrayList()
)
