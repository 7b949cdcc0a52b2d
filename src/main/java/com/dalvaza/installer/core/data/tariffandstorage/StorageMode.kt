/*
 * Parcelable storage mode record holding a name and three Gson-mapped flags for whether the mode,
 * its battery and its profile are set.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class StorageMode(
    @SerializedName("storage_mode_name")
    var name: String? = null,
    @SerializedName("set")
    var set: Boolean = false,
    @SerializedName("is_battery_set")
    var isBatterySet: Boolean = false,
    @SerializedName("is_profile_set")
    var isProfileSet: Boolean = false
) : Parcelable
