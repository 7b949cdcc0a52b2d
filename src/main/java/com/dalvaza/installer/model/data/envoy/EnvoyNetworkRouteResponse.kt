/*
 * Gson model of one routing-table row: destination, gateway, genmask, flags, metric, ref, use and
 * interface.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * entry, metric, ref and use are Int, so Gson fails if the JSON holds non-integer text there.
 */
data class EnvoyNetworkRouteResponse(
	@SerializedName("entry") val entry: Int,
	@SerializedName("destination") val destination: String,
	@SerializedName("gateway") val gateway: String,
	@SerializedName("genmask") val genmask: String,
	@SerializedName("flags") val flags: String,
	@SerializedName("metric") val metric: Int,
	@SerializedName("ref") val ref: Int,
	@SerializedName("use") val use: Int,
	@SerializedName("iface") val iface: String
)
