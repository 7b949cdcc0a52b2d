/*
 * Holds the supported_countries list parsed from a JSON configuration.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsFirebaseConfig(
    @SerializedName("supported_countries")
    var countries: List<String>
)
