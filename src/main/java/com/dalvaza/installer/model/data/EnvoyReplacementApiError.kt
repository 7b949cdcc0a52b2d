/*
 * Holds the error body of an envoy replacement call as parsed by Gson: a code, its messages, and
 * the old and new envoy details when present.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-arg constructor; Gson can use it, and keys
 * missing from the JSON keep -1, an empty list or null.
 */
data class EnvoyReplacementApiError(
    @SerializedName("errorCode")
    val errorCode: Int = -1,
    @SerializedName("errorMessages")
    val errorMessages: List<String> = emptyList(),
    @SerializedName("old_envoy")
    val oldEnvoy: ReplacementEnvoyInfo? = null,
    @SerializedName("new_envoy")
    val newEnvoy: ReplacementEnvoyInfo? = null,
)
