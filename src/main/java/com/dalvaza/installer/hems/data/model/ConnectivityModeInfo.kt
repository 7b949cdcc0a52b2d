/*
 * Carries one connectivity mode's JSON fields; every field is nullable and defaults to null, so a
 * missing key stays null.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class ConnectivityModeInfo(
  @SerializedName("ip")
  val ip: String? = null,
  @SerializedName("ssid")
  val ssid: String? = null,
  @SerializedName("provider")
  val provider: String? = null,
  @SerializedName("signal_strength")
  val signalStrength: Int? = null,
  @SerializedName("status")
  val status: String? = null
)
