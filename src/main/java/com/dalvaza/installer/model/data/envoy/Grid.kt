/*
 * Gson model holding the two aggregate readings under the grid key.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Grid(
    @SerializedName("agg_p_mw")
    val agg_p_mw: Int,
    @SerializedName("agg_s_mva")
    val agg_s_mva: Int
)
