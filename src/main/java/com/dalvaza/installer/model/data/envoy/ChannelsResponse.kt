/*
 * Gson model of a format string plus string lists under the keys pcu, pcu2, pmu, rgm, eim, acb and
 * nsrb.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class ChannelsResponse(
    @SerializedName("format")
    var format: String? = null,
    @SerializedName("pcu")
    var pcu: ArrayList<String> = arrayListOf(),
    @SerializedName("pcu2")
    var pcu2: ArrayList<String> = arrayListOf(),
    @SerializedName("pmu")
    var pmu: ArrayList<String> = arrayListOf(),
    @SerializedName("rgm")
    var rgm: ArrayList<String> = arrayListOf(),
    @SerializedName("eim")
    var eim: ArrayList<String> = arrayListOf(),
    @SerializedName("acb")
    var acb: ArrayList<String> = arrayListOf(),
    @SerializedName("nsrb")
    var nsrb: ArrayList<String> = arrayListOf()
)
