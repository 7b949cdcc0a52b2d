/*
 * Gson model of a ping reply. Address and interface may be null, and results is a list of strings.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyPingResponse(
	@SerializedName("pingip") val pingAddress: String?,
	@SerializedName("results") val results: List<String>,
	@SerializedName("interface") val networkInterface: String?
)
