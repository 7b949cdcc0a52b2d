/*
 * Gson-mapped response holding an integer reason code and its message text.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class AccessEmailResponse(
    @SerializedName("reason")
    val reason: Int,
    @SerializedName("message")
    val message: String
)
