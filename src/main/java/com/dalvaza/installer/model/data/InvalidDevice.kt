/*
 * Gson-mapped record for one device that failed validation. Every field is nullable, so a JSON key
 * that is missing is read as null instead of failing.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Property names do not always match the JSON keys; for example, envoyIndex is read from
 * envoy_ref_id.
 */
data class InvalidDevice(
    @SerializedName("serial_num") val serialNum: String?,
    @SerializedName("part_num") val partNumber: String?,
    @SerializedName("sku") val sku: String?,
    @SerializedName("device_type") val deviceType: Int?,
    @SerializedName("reason") val reason: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("is_valid") val isValid: Boolean?,
    @SerializedName("envoy_ref_id") val envoyIndex: Int?,
    @SerializedName("errorCode") val errorCode: Int?,
    @SerializedName("installable") val installable: Boolean?
)
