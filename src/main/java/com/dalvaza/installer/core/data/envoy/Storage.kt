/*
 * Same JSON shape as Pv: Gson reads agg_p_mw and agg_s_mva integers.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Storage(
    @SerializedName("agg_p_mw") val aggPMw: Int,
    @SerializedName("agg_s_mva") val aggSMva: Int
)
