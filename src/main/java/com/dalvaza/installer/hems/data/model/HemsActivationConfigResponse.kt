/*
 * Pairs a reason string with the activation data, and both stay null when absent.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsActivationConfigResponse(
  @SerializedName("reason") val reason: String? = null,
  @SerializedName("data") val data: HemsActivationConfigData? = null
)
