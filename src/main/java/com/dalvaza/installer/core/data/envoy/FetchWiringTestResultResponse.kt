package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class FetchWiringTestResultResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("timestamp")
    val timestamp: String
) {
    /**
     * Throws NoSuchElementException when code matches no entry, for example 3; UNKNOWN is returned
     * only when code is -5.
     */
    fun toEnvoyStatus(): FetchWiringTestEnvoyStatus {
        return FetchWiringTestEnvoyStatus.values().first { it.code == code }
    }
}
