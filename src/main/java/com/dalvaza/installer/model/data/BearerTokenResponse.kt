/*
 * Holds the token string that Gson reads from a JSON token field.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class BearerTokenResponse(
    @SerializedName("token")
    val token: String?
)
