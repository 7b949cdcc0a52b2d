/*
 * Holds one module record that Gson reads from snake_case JSON keys, Room stores in the module
 * table keyed by id, and Parcelize passes between Android components.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * All parameters have defaults, so a no-argument constructor exists and keys missing from JSON
 * keep these zero or empty values.
 */
@Parcelize
@Entity(tableName = "module")
data class Module(
        @SerializedName("id")
        @PrimaryKey
        var id: Int? = 0,
        @SerializedName("left")
        var left: Double? = 0.0,
        @SerializedName("module_id")
        var moduleId: Int? = 0,
        @SerializedName("serial_num")
        var serialNum: String? = "",
        @SerializedName("top")
        var top: Double? = 0.0
) : Parcelable
