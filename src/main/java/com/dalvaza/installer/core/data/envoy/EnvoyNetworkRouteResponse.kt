/*
 * Describes one routing table row decoded by Gson. Entry, metric, ref and use become Int, while
 * the other columns stay strings.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Each key equals its property name, so SerializedName keeps the JSON mapping fixed if a property
 * is renamed.
 */
data class EnvoyNetworkRouteResponse(

    @SerializedName("entry")
    val entry: Int,

    @SerializedName("destination")
    val destination: String,

    @SerializedName("gateway")
    val gateway: String,

    @SerializedName("genmask")
    val genmask: String,

    @SerializedName("flags")
    val flags: String,

    @SerializedName("metric")
    val metric: Int,

    @SerializedName("ref")
    val ref: Int,

    @SerializedName("use")
    val use: Int,

    @SerializedName("iface")
    val iface: String
)
