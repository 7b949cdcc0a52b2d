/*
 * Carries the device counts per type and the old and new envoy details returned for an envoy
 * replacement; a count the JSON omits stays 0, an omitted envoy stays null.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Gson maps by the SerializedName strings, not the property names: qRelays is filled from the key
 * nsrs, so renaming a property is harmless but editing an annotation string breaks that field's
 * parsing.
 */
data class EnvoyReplacementApiResponse(
    @SerializedName("microinverters")
    val microinverters: Int = 0,
    @SerializedName("batteries")
    val batteries: Int = 0,
    @SerializedName("nsrs")
    val qRelays: Int = 0,
    @SerializedName("encharges")
    val encharges: Int = 0,
    @SerializedName("enpowers")
    val enpowers: Int = 0,
    @SerializedName("other_devices")
    val otherDevices: Int = 0,
    @SerializedName("old_envoy")
    val oldEnvoy: ReplacementEnvoyInfo? = null,
    @SerializedName("new_envoy")
    val newEnvoy: ReplacementEnvoyInfo? = null,
)
