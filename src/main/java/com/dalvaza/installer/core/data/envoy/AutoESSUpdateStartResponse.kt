/*
 * Gson-mapped response with five string fields, each read from its own JSON key, which mix
 * capitalised and hyphenated names.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves its field null.
 */
data class AutoESSUpdateStartResponse(
    @SerializedName("commission_only")
    var commissionOnly: String?,
    @SerializedName("Command")
    var command: String?,
    @SerializedName("Status")
    var status: String?,
    @SerializedName("Offgrid-Check")
    var offgridCheck: String?,
    @SerializedName("SOC-check")
    var socCheck: String?,
)
