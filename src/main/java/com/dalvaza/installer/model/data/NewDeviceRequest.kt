/*
 * Request body for adding a device, written by Gson under snake_case keys; only serialNumber is
 * required, the other fields default to null or zero.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class NewDeviceRequest(@SerializedName("serial_num") val serialNumber: String,
                            @SerializedName("part_num") val partNumber: String? = null,
                            @SerializedName("prov_envoy_serial_num") var provEnvoySerialNum: String? = null,
                            @SerializedName("phase_num") var phase_num: Int? = 0)
