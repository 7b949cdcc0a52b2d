/*
 * Request body whose serial number list Gson writes under "device_serial_numbers".
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EnsembleDeviceValidationRequest(
    @SerializedName("device_serial_numbers") var deviceSerialNumbers: ArrayList<String> = arrayListOf()
)
