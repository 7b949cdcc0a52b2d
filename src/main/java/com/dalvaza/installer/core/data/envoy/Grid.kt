package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Grid.
 *
 * @property aggPMw Grid aggregate P value.
 * @property aggSMva Grid aggregate S value.
 */
data class Grid (
    @SerializedName("agg_p_mw") val aggPMw: Int,
    @SerializedName("agg_s_mva") val aggSMva: Int
)
