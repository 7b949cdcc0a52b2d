/*
 * Gson model pairing an old and a new serial number under snake_case keys, and either one may be
 * null.
 */
package com.dalvaza.installer.view.support.braledex.model

import com.google.gson.annotations.SerializedName

data class DeviceSerialNumber (
    @SerializedName("old_serial_number")
    val oldSerialNumber: String?,

    @SerializedName("new_serial_number")
    val newSerialNumber: String?
)
