/*
 * Request body; Gson writes the serial number under key envoy_serial_number.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class UpdateFirmwareRequest(
    @SerializedName("envoy_serial_number")
    val serialNumber: String
)
