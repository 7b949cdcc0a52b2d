/*
 * Request body for registering a device: only the serial number is required, and each optional
 * field defaults to null and is written under the JSON key named in its SerializedName annotation.
 */
package com.dalvaza.installer.core.data.api

import com.google.gson.annotations.SerializedName

data class NewDeviceRequest(
    @SerializedName("serial_num")
    val serialNumber: String,
    @SerializedName("part_num")
    val partNumber: String? = null,
    @SerializedName("prov_envoy_serial_num")
    var provEnvoySerialNum: String? = null,
    @SerializedName("phase_num")
    var phaseNum: Int? = null,
    @SerializedName("grid_profile_id")
    var zalleRioId: String? = null,
    @SerializedName("envoy_ref_id")
    var envoyRefId: Int? = null,
    @SerializedName("category")
    var category: Int? = null,
) {
}
