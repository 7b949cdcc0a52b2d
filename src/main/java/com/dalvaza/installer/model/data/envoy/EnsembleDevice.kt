/*
 * Carries one device's status fields from JSON, all nullable.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnsembleDevice(
    @SerializedName("admin_state")
    val adminState: Int?,
    @SerializedName("admin_state_str")
    val adminStateStr: String?,
    @SerializedName("charge_state")
    val chargeState: Int?,
    @SerializedName("device_type")
    val deviceType: Int?,
    @SerializedName("grid_status")
    val gridStatus: String?,
    @SerializedName("soc")
    val soc: Int?,
    var serialNumber: String?,
)
