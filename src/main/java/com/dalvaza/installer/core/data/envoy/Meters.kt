/*
 * Gson model of a meter snapshot, with scalar ints beside nested Pv, Storage, Grid, Load and
 * Generator objects, each mapped from its snake_case JSON key by SerializedName.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class Meters(
    @SerializedName("last_update")
    val lastUpdate: Int,
    @SerializedName("soc")
    val soc: Int,
    @SerializedName("main_relay_state")
    val mainRelayState: Int,
    @SerializedName("pv")
    val pv: Pv,
    @SerializedName("storage")
    val storage: Storage,
    @SerializedName("grid")
    val grid: Grid,
    @SerializedName("load")
    val load: Load,
    @SerializedName("generator")
    val generator: Generator,
    @SerializedName("gen_relay_state")
    val genRelayState: Int,
)
