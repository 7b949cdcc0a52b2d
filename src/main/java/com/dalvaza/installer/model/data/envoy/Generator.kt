/*
 * Gson model binding the JSON keys agg_p_mw and agg_s_mva to two non-null Int properties.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Generator(
    @SerializedName("agg_p_mw")
    val agg_p_mw: Int,
    @SerializedName("agg_s_mva")
    val agg_s_mva: Int
)
