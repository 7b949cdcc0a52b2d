package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Live status response.
 *
 * @property connection Envoy connection.
 * @property meters Envoy meters.
 * @property tasks Envoy tasks.
 * @property counters Envoy counters.
 */
data class LiveStatusResponse (
    @SerializedName("connection") val connection: Connection,
    @SerializedName("meters") val meters: Meters,
    @SerializedName("tasks") val tasks: Tasks,
    @SerializedName("counters") val counters: Counters
)
