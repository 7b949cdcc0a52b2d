/*
 * Gson model of the meters section of a live status reply, nesting models for pv, storage, grid,
 * load and generator.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.Pv
import com.google.gson.annotations.SerializedName

data class Meters(
    @SerializedName("last_update")
    val last_update: Int,
    @SerializedName("soc")
    val soc: Int,
    @SerializedName("main_relay_state")
    val main_relay_state: Int,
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
    val genRelayState: Int
)
