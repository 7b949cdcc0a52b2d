/*
 * Gson body for a replacement submission: the device type plus two old/new serial pairs, one under
 * product_info and one under rma_device.
 */
package com.dalvaza.installer.view.support.braledex.model

import com.google.gson.annotations.SerializedName

data class EnsembleReplacementRequest(
    @SerializedName("device_type")
    val deviceType: String?,
    @SerializedName("product_info")
    val productInfo: DeviceSerialNumber,
    @SerializedName("rma_device")
    val rmaDevice: DeviceSerialNumber
)
