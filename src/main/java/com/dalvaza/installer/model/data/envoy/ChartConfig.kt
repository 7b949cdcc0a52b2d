/*
 * Gson model of chart settings that holds one plc block with two float values, f and bw.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class ChartConfig (
        @SerializedName("plc")
        val plc: Plc
){
    class Plc(
            @SerializedName("f")
            val f: Float,
            @SerializedName("bw")
            val bw: Float
    )
}
