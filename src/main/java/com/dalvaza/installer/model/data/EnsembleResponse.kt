/*
 * Gson-mapped reply whose device list and type may each be null.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnsembleResponse(
    @SerializedName("devices") val devices: List<EnsembleDevice>?,
    @SerializedName("type") val type: String?
)
