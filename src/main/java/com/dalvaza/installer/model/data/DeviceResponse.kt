/*
 * Describes one device record read from JSON by Gson, with each property bound to its snake_case
 * key through SerializedName.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Key grid_profile fills deviceZalleRio; envoyRefId is the only non-nullable property.
 */
data class DeviceResponse(
    @SerializedName("created_at")
    val createdAt: Int?,
    @SerializedName("device_type")
    val deviceType: Int?,
    @SerializedName("part_num")
    val partNum: String?,
    @SerializedName("serial_num")
    val serialNum: String?,
    @SerializedName("updated_at")
    val updatedAt: Int?,
    @SerializedName("phase_num")
    val phaseNum: Int? = 0,
    @SerializedName("grid_profile")
    val deviceZalleRio : DeviceZalleRio? = null,
    @SerializedName("envoy_ref_id")
    val envoyRefId: Int = 0,
    @SerializedName("category")
    val category : Int? = null,
)
