/*
 * Gson pair of envoy and solrovo version strings, read from snake_case JSON keys.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class EssUpgradeVersion(
    @SerializedName("envoy_version")
    val envoyVersion: String,
    @SerializedName("solrovo_version")
    val solrovoVersion: String
)
