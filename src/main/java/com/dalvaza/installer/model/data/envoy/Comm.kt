/*
 * Gson model that nests Acb, Nsrb and Pcu objects beside its own level and num values.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Comm(
    @SerializedName("acb")
    var acb: Acb,
    @SerializedName("level")
    var level: Int,
    @SerializedName("nsrb")
    var nsrb: Nsrb,
    @SerializedName("num")
    var num: Int,
    @SerializedName("pcu")
    var pcu: Pcu
)
