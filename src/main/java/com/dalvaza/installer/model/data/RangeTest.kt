/*
 * Maps one range test's source, destination, rssi and per from JSON, keeping each as a nullable
 * string.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class RangeTest(
    @SerializedName("source")
    var source: String?,
    @SerializedName("destination")
    var destination: String?,
    @SerializedName("rssi")
    var rssi: String?,
    @SerializedName("per")
    var per: String?
)
