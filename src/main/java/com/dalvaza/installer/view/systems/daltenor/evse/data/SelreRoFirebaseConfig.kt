/*
 * Gson model for a remote config listing supported countries under "supported_countries".
 */
package com.dalvaza.installer.view.systems.daltenor.evse.data

import com.google.gson.annotations.SerializedName

data class SelreRoFirebaseConfig(
    @SerializedName("supported_countries")
    val countries: List<String>
)
