/*
 * Pairs a nullable integer list from key arr with a length count.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class PowerProductionStateData(
    @SerializedName("arr")
    var arr: List<Int>?,
    @SerializedName("length") var length: Int? = 1,
)
