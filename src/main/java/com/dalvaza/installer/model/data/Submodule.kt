/*
 * Gson target holding the integer device_type of a submodule read from JSON.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class Submodule(
    @SerializedName("device_type")
    val deviceType: Int
)
