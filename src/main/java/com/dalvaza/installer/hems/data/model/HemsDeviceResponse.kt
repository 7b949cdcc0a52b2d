/*
 * Top-level device reply holding private custom details and the list of device trees.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsDeviceResponse(
    @SerializedName("custom_details")
    private var customDetails: CustomDetails,
    @SerializedName("devices")
    var hemsDeviceDataList: List<HemsDeviceData>,
)
