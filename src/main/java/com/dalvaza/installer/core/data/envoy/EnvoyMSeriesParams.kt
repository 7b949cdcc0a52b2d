/*
 * Gson maps the JSON keys name, version, VW and FW onto these nullable properties.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyMSeriesParams(
    @SerializedName("name")
    val name: String?,
    @SerializedName("version")
    val version: String?,
    @SerializedName("VW")
    val vw: VW?,
    @SerializedName("FW")
    val fw: FW?,
)
