/*
 * Describes a Gson-parsed payload holding a nullable list of devices and a nullable type string.
 */
package com.dalvaza.installer.model.data.devices

import com.google.gson.annotations.SerializedName

data class NonEnsembleResponse(
    @SerializedName("devices") val devices: List<Device>?,
    @SerializedName("type") val type: String?
)
