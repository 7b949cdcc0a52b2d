/*
 * Gson model of a curve, given as a point count and a list of points.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class VW(
    @SerializedName("VW51/FMAR1.PairArray.numPts")
    val vW51FMAR1PairArrayNumPts: Int?,
    @SerializedName("VW51/FMAR1.PairArray.crvPts")
    val vW51FMAR1PairArrayCrvPts: List<VW51FMAR1PairArrayCrvPt>?
)
