/*
 * Read-only mapping of an upload files list reply, with the same five status fields named after
 * their snake_case JSON keys.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyUploadFilesListResponse(
    @field:SerializedName("status_code") val status_code: Int,
    @field:SerializedName("reason_code") val reason_code: Int,
    @field:SerializedName("message_key") val message_key: String,
    @field:SerializedName("timestamp") val timestamp: Int,
    @field:SerializedName("serial_num") val serial_num: Int
)
