/*
 * Holds level and num integers mapped from JSON keys.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

  data class Pcu(
    @SerializedName("level") var level: Int,
    @SerializedName("num") var num: Int
  )
