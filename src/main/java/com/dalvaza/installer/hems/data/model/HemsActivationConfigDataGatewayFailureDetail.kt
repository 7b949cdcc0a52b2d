/*
 * Names one activation failure and its reason; both default to an empty string.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsActivationConfigDataGatewayFailureDetail(
  @SerializedName("name") val name: String? = "",
  @SerializedName("reason") val reason: String? = ""
)
