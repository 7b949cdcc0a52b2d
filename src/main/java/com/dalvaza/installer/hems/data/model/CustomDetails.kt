/*
 * Holds one key and value pair of strings, both required and mutable.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class CustomDetails(
  @SerializedName("key") var key: String,
  @SerializedName("value") var value: String
)
