/*
 * Gson-mapped validation reply holding a device list and a list of envoy strings.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnsembleDeviceValidationResponse(
    @SerializedName("devices") val devices: List<Devices>,
    @SerializedName("envoys") val envoys: List<String>
)
