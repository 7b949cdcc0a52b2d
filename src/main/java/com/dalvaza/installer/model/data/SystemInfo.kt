/*
 * Immutable Gson-mapped pair of a system's nullable location and name.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class SystemInfo(
    @SerializedName("location")
    val location: String?,
    @SerializedName("name")
    val name: String?
)
