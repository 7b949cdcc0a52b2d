/*
 * Mutable Gson model of breaker, busbar and export limit settings; with a no-arg constructor, Gson
 * runs the initializers, so absent keys keep these defaults.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class PCSEnvoy {
    @SerializedName("max_back_feed")
    var controlledExportCurrentLimit: Int = 0

    @SerializedName("enchargeBreaker")
    var enchargeBreaker: Int = 0

    @SerializedName("mainCircuitBreaker")
    var mainCircuitBreaker: Int = 0

    @SerializedName("mainPanelBusbar")
    var mainPanelBusbar: Int = 0

    @SerializedName("mainPanelDERBreaker")
    var mainPanelDERBreaker: Float = 0f

    @SerializedName("pvBreaker")
    var pvBreaker: Int = 0

    /**
     * A JSON null here replaces the default three-null offering with null, so the type stays
     * nullable.
     */
    @SerializedName("pcsOffering")
    var pcsOffering: PCSOffering? = PCSOffering(null, null, null)

    @SerializedName("override")
    var override: Boolean? = false

    @SerializedName("consumptionMeterLocation")
    var consumptionMeterLocation: String = ""
}
