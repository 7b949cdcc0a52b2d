/*
 * Gson-mapped response for the current limit: whether it is enabled, the country, the limit value
 * and whether it applies per phase.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class LimitEnchargePowerResponse(
    @SerializedName("enable") var enable: Boolean,
    @SerializedName("country") var country: String,
    @SerializedName("current_limit") var current_limit: Int,
    @SerializedName("per_phase") var per_phase: Boolean
)
