/*
 * @field puts each annotation on the backing field, where Gson reads it.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Storage(
	@field:SerializedName("agg_p_mw")
	val agg_p_mw: Int,

	@field:SerializedName("agg_s_mva")
	val agg_s_mva: Int
)
