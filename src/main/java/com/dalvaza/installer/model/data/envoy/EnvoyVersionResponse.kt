/*
 * Holds the pcs field of an Envoy version response, which stays null when absent.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyVersionResponse(
    @SerializedName("pcs") var pcs: String? = null
)
