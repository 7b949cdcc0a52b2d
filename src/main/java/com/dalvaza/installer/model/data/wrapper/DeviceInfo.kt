/*
 * Holds one device's details as Gson maps them from snake_case JSON keys; every field is nullable,
 * so an absent key leaves null.
 */
package com.dalvaza.installer.model.data.wrapper

import com.google.gson.annotations.SerializedName

data class DeviceInfo (
    @SerializedName("part_num") val partNumber: String?,
    @SerializedName("device_type") val deviceType: Int?,
    @SerializedName("envoy_ref_id") val envoyIndex: Int?,
    @SerializedName("installable") val installable: Boolean?,
    @SerializedName("orig_type") val origType: Int?,
    @SerializedName("sku") val sku: String?,
)
