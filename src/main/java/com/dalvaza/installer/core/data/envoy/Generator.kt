package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Generator.
 *
 * @property aggPMw Generator aggregate P value.
 * @property aggSMva Generator aggregate S value.
 */
data class Generator (
    @SerializedName("agg_p_mw") val aggPMw: Int,
    @SerializedName("agg_s_mva") val aggSMva: Int
)
