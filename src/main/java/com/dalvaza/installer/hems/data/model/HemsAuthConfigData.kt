/*
 * Holds the auth config's hems_gateways object as one mutable gateway entry.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsAuthConfigData(
  @SerializedName("hems_gateways") var hemsGateways: HemsAuthConfigDataGateway? = null
)
