/*
 * Carries an integer list and its length under the JSON keys arr and length.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class PowerProductionStateData(
    @SerializedName("arr") var arr: List<Int>?,
    @SerializedName("length") var length: Int? = 1
)
