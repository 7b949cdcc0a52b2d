/*
 * Response body; Gson reads its single message field from key message.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class UpdateFirmwareResponse(
    @SerializedName("message")
    val message: String
)
