/*
 * Gson model for the gateway section, holding an integrator flag and the linked devices; both stay
 * null when the JSON omits them.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

import com.google.gson.annotations.SerializedName

data class DerGatewayConfig(
    @Suppress("unused") // Used by Gson (de)serializer
    @SerializedName("gw_integrator") private val gatewayIntegrator: Boolean? = null,
    @SerializedName("devices") val devices: IGLinkedDevices? = null
)
