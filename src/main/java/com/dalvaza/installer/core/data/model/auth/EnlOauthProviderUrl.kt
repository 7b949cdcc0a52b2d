/*
 * Gson maps each JSON environment key to a provider URL string, and any field may be null.
 */
package com.dalvaza.installer.core.data.model.auth

import com.google.gson.annotations.SerializedName

data class EnlOauthProviderUrl(
    @SerializedName("qa4") val qa4: String?,
    @SerializedName("qa2") val qa2: String?,
    @SerializedName("rel") val rel: String?,
    @SerializedName("preprod") val preprod: String?,
    @SerializedName("prod") val prod: String?
)
