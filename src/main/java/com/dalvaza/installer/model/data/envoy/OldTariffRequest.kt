/*
 * Wraps a possibly null Tariff under the JSON key tariff.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.google.gson.annotations.SerializedName

  data class OldTariffRequest(
    @SerializedName("tariff") var tariff: Tariff?
  )
