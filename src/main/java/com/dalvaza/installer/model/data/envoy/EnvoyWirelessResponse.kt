/*
 * Maps an Envoy wireless response: a nullable current network and a list of sites.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyWirelessResponse(
    @SerializedName("current_network") var currentNetwork: CurrentNetwork?,
    @SerializedName("sites") var sites: List<Site>
)
