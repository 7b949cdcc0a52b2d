/*
 * Wraps one DER object read from JSON.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Gson accepts either der or DER as the key.
 */
data class DERDetails(
    @SerializedName(value = "der", alternate = ["DER"])
    val dER: DER
)
