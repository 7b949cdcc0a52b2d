/*
 * Holds one device record that Gson reads from JSON, with each property bound to its key through
 * SerializedName; only retired and errorMessages may be null.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields reflectively, so a missing JSON key can still leave a non-null String property
 * null.
 */
data class Parent(
    @SerializedName("serial_num") val serialNum: String,
    @SerializedName("part_num") val partNum: String,
    @SerializedName("device_type_id") val deviceTypeId: Int,
    @SerializedName("product") val product: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("retired") val retired: Boolean?,
    @SerializedName("activated_at") val activatedAt: Int,
    @SerializedName("errorMessages") val errorMessages: String?
)
