/*
 * Gson fills these fields from the JSON keys name, version, VW and FW. Each is nullable, so a
 * missing key leaves null.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.FW
import com.dalvaza.installer.core.data.envoy.VW
import com.google.gson.annotations.SerializedName

data class EnvoyMSeriesParams(
	@SerializedName("name") val name: String?,
	@SerializedName("version") val version: String?,
	@SerializedName("VW") val vw: VW?,
	@SerializedName("FW") val fw: FW?
)
