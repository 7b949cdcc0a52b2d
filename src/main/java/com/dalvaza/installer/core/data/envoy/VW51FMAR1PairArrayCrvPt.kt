/*
 * Gson model of one curve point, where any field missing from the JSON stays null.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class VW51FMAR1PairArrayCrvPt(
    @SerializedName("x")
    val x: Int? = null,
    @SerializedName("y")
    val y: Double? = null,
    @SerializedName("z")
    private val z: Int? = null
)
