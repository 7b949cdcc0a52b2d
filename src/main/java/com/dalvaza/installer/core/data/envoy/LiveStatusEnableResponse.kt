package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Live status enable response.
 *
 * @property scStream Status.
 */
data class LiveStatusEnableResponse (
    @SerializedName("sc_stream") val scStream: String
)
