/*
 * Gson model of a live status reply, with connection, meter, task and counter objects each parsed
 * from its own key.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class LiveStatusResponse(
    @SerializedName("connection")
    val connection: Connection,
    @SerializedName("meters")
    val meters: Meters,
    @SerializedName("tasks")
    val tasks: Tasks,
    @SerializedName("counters")
    val counters: Counters
)
