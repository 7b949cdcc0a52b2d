/*
 * Holds an optional location and name read from JSON, and toString prints both fields.
 */
package com.dalvaza.installer.core.data

import com.google.gson.annotations.SerializedName

data class SystemInfo(
    @SerializedName("location")
	val location: String?,
    @SerializedName("name")
	val name: String?
) {
    override fun toString(): String {
        return "SystemInfo(location=${location}, name=${name})"
    }
}
