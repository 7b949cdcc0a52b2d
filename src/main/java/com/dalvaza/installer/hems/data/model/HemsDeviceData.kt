/*
 * Models one device from JSON as a tree: each entry may hold child devices of the same class, plus
 * optional connectivity and required custom details.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsDeviceData(
    @SerializedName("name")
    private var name: String,
    @SerializedName("type")
    var type: Int,
    @SerializedName("serial_number")
    private var serialNumber: String? = null,
    @SerializedName("status")
    private var status: String,
    @SerializedName("make")
    private var make: String? = null,
    @SerializedName("model")
    private var model: String,
    @SerializedName("uid")
    private var uid: String? = null,
    @SerializedName("devices")
    var devices: List<HemsDeviceData>,
    @SerializedName("connectivity")
    var hemsConnectivityData: HemsConnectivityData?,
    @SerializedName("custom_details")
    private var customDetails: CustomDetails
)
