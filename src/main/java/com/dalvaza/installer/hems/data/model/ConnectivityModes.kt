/*
 * Groups the ethernet, wifi and cellular entries, each a ConnectivityModeInfo that stays null when
 * its key is absent.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class ConnectivityModes(
  @SerializedName("ethernet") val ethernet: ConnectivityModeInfo? = null,
  @SerializedName("wifi") val wifi: ConnectivityModeInfo? = null,
  @SerializedName("cellular") val cellular: ConnectivityModeInfo? = null
)
