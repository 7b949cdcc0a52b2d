/*
 * Wraps a gateway authorization reply: a private reason text and the data payload, either possibly
 * null.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsAuthConfigResponse(
    @SerializedName("reason")
    private var reason: String? = null,
    @SerializedName("data")
    var data: HemsAuthConfigData? = null
)
