/*
 * Mutable Gson model of breaker and busbar ratings plus a PCSOffering. Since the class has a
 * no-argument constructor, keys absent from the JSON keep the defaults declared below.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

class PCSEnvoy {
  @SerializedName("pcsOffering")
  var pcsOffering: PCSOffering = PCSOffering(null, null, null)

  @SerializedName("mainCircuitBreaker")
  var mainCircuitBreaker: Double = 0.0

  @SerializedName("mainPanelBusbar")
  var mainPanelBusbar: Double = 0.0

  @SerializedName("mainPanelDERBreaker")
  var mainPanelDERBreaker: Double = 0.0

  /**
   * The property name differs from its JSON key, max_back_feed.
   */
  @SerializedName("max_back_feed")
  var controlledExportCurrentLimit: Double = 0.0

  @SerializedName("override")
  var override: Boolean? = false

  @SerializedName("pvBreaker")
  var pvBreaker: Double = 0.0

  /**
   * Nullable with a null default, so a missing rating stays distinguishable from 0.0, unlike the
   * non-null Double fields above.
   */
  @SerializedName("enchargeBreaker")
  var enchargeBreaker: Double? = null

  @SerializedName("der3Breaker")
  var der3Breaker: Double? = null

  @SerializedName("consumptionMeterLocation")
  var consumptionMeterLocation: String = ""

  /**
   * Written by hand because this is not a data class, and it wraps the location in single quotes.
   */
  override fun toString(): String {
    return "PCSEnvoy(pcsOffering=$pcsOffering, " +
        "mainCircuitBreaker=$mainCircuitBreaker, " +
        "mainPanelBusbar=$mainPanelBusbar, " +
        "mainPanelDERBreaker=$mainPanelDERBreaker, " +
        "controlledExportCurrentLimit=$controlledExportCurrentLimit, " +
        "override=$override, " +
        "pvBreaker=$pvBreaker, " +
        "enchargeBreaker=$enchargeBreaker, " +
        "der3Breaker=$der3Breaker, " +
        "consumptionMeterLocation='$consumptionMeterLocation')"
  }
}
