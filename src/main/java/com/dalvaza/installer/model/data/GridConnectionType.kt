/*
 * Pairs a grid connection type code with its text value. It is read from JSON, parcelable, and
 * stored in the Room table grid_connection_type keyed by type.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "grid_connection_type")
data class GridConnectionType(
        @PrimaryKey
        @SerializedName("type")
        var type: Int? = null,

        @SerializedName("value")
        var value: String? = null
) : Parcelable
