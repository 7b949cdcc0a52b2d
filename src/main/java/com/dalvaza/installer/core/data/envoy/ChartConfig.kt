/*
 * Gson model wrapping one Plc that holds two Floats read from "f" and "bw".
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class ChartConfig(
    @SerializedName("plc")
    val plc: Plc
) {
    class Plc(
        @SerializedName("f")
        val f: Float,
        @SerializedName("bw")
        val bw: Float
    )
}
