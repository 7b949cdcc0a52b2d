/*
 * Gson model holding a single string read from the sc_stream key.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class LiveStatusEnableResponse (
    @SerializedName("sc_stream")
    val sc_stream: String,
)
