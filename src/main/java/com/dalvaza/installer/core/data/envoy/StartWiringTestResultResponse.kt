package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this from the "status" and "code" keys; only code decides the mapped enum.
 */
data class StartWiringTestResultResponse(@SerializedName("status") val status: String,
                                         @SerializedName("code") val code: Int): StartWiringTestResponse() {

    /**
     * Throws NoSuchElementException for a code with no matching entry, such as -3; it never falls
     * back to UNKNOWN.
     */
    fun toEnvoyStatus(): StartWiringTestEnvoyStatus {
        return StartWiringTestEnvoyStatus.values().first { it.code == code }
    }
}
