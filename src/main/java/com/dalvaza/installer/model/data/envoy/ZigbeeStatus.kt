/*
 * Wraps a nullable State read from the state key.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class ZigbeeStatus(
    @SerializedName("state")
    val state: State?
)
