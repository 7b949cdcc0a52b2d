/*
 * Holds the hems_gateways object, which is a single gateway entry, not a list.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsActivationConfigData(
  @SerializedName("hems_gateways") val hemsGateways: HemsActivationConfigDataGateway? = null
)
