/*
 * Parcelable holder for the "battery_arrays" list of EnArray, which stays null when the key is
 * absent.
 */
package com.dalvaza.installer.model.remote

import android.os.Parcelable
import com.dalvaza.installer.model.data.devices.EnArray
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
class StorageArraysResponse(
    @SerializedName("battery_arrays")
    val arrays: ArrayList<EnArray>? = null
) : Parcelable
