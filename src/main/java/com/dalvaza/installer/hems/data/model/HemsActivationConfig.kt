/*
 * Wraps the activation config response under its JSON root key hems_activation_config.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsActivationConfig(
  @SerializedName("hems_activation_config") val response: HemsActivationConfigResponse? = null
)
