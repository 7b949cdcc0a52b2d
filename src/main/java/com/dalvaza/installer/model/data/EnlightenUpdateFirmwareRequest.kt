/*
 * Gson request body that names an envoy serial, an email and a version category for a firmware
 * update.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnlightenUpdateFirmwareRequest(
    @SerializedName("envoy_serial_number")
    val serialNumber: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("envoy_version_category")
    val envoyVersionCategory: String,
)
