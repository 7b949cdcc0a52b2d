/*
 * Gson reads a numeric response_code and a textual response from the JSON reply.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class UpdateProfileKeyResponse(
    @SerializedName("response_code") val responseCode: Int,
    @SerializedName("response") val response: String
)
