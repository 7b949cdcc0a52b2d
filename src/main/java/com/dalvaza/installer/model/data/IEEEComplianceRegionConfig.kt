/*
 * Gson model pairing a country with the list of states it covers.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class IEEEComplianceRegionConfig(
    @SerializedName("country")
    var country: String,
    @SerializedName("states")
    var states: List<String>
)
