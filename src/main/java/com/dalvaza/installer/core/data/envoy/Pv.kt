/*
 * Gson maps JSON keys agg_p_mw and agg_s_mva to integer fields.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Pv(
    @SerializedName("agg_p_mw") val aggPMw: Int,
    @SerializedName("agg_s_mva") val aggSMva: Int
)
