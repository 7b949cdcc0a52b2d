/*
 * Holds a level and num pair that Gson fills from JSON.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class Acb(
    @SerializedName("level")
    var level: Int,
    @SerializedName("num")
    var num: Int,
)
