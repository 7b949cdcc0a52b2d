/*
 * Gson model pairing two integer aggregates read from the keys agg_p_mw and agg_s_mva.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Load(
    @SerializedName("agg_p_mw")
    val aggPMw: Int,
    @SerializedName("agg_s_mva")
    val aggSMva: Int,
)
