/*
 * Scan error body: a nullable integer reason code plus an optional private message.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsScanErrorResponse(
    @SerializedName("reason")
    var reason: Int?,
    @SerializedName("message")
    private var message: String? = null
)
