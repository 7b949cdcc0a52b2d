/*
 * Gson model of the load entry in meter data, shaped like Grid.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Load(
    @SerializedName("agg_p_mw")
    val agg_p_mw: Int,
    @SerializedName("agg_s_mva")
    val agg_s_mva: Int
)
