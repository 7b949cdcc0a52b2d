package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this from the "status" and "code" keys; only code decides the mapped enum.
 */
data class StartWiringTestResultResponse(@SerializedName("status") val status: String,
                                         @SerializedName("code") val code: Int): StartWiringTestResponse() {

    /**
     * Returns UNKNOWN for a code with no matching entry, such as -3.
     */
    fun toEnvoyStatus(): StartWiringTestEnvoyStatus {
        return StartWiringTestEnvoyStatus.values().firstOrNull { it.code == code }
            ?: StartWiringTestEnvoyStatus.UNKNOWN
    }
}
