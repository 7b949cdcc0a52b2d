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
     * Returns UNKNOWN for a code with no matching entry, for example 3.
     */
    fun toEnvoyStatus(): FetchWiringTestEnvoyStatus {
        return FetchWiringTestEnvoyStatus.values().firstOrNull { it.code == code }
            ?: FetchWiringTestEnvoyStatus.UNKNOWN
    }
}
