/*
 * Top-level Gson model wrapping the gateway config; every nested level is nullable, so readers
 * must null-check each step.
 */
package com.dalvaza.installer.view.systems.provision.integratedgateway.models

import com.google.gson.annotations.SerializedName

data class IGProvisionConfig(
    @SerializedName("der_gw_cfg") val derGatewayConfig: DerGatewayConfig? = null
)
