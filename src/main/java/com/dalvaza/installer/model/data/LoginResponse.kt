/*
 * Gson-mapped login reply with a consumer flag and optional manager token, message and session id.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("is_consumer")
    val isConsumer: Boolean,
    @SerializedName("manager_token")
    val managerToken: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("session_id")
    val sessionId: String?
)
