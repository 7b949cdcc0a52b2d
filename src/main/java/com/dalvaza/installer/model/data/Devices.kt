/*
 * Holds one device record read by Gson, with SerializedName binding JSON keys to properties; part
 * number, retired, error messages and parent are nullable.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class Devices(
    @SerializedName("serial_num")
    val serialNum: String,
    @SerializedName("part_num")
    val partNum: String?,
    @SerializedName("device_type_id")
    val deviceTypeId: Int,
    @SerializedName("product")
    val product: String,
    @SerializedName("sku")
    val sku: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("retired")
    val retired: Boolean?,
    @SerializedName("activated_at")
    val activatedAt: Int,
    @SerializedName("errorMessages")
    val errorMessages: String?,
    @SerializedName("parent")
    val parent: Parent?
)
