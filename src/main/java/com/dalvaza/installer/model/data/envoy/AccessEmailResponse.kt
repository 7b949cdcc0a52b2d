/*
 * Gson model of a reply that carries a numeric reason code and a text message.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class AccessEmailResponse(
    @SerializedName("reason")
    val reason: Int,
    @SerializedName("message")
    val message: String
)
