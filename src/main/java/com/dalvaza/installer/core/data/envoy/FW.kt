/*
 * Gson fills this read-only model from a JSON object whose keys contain slashes and dots. It holds
 * seven Double magnitudes and one Boolean state value.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Kotlin property names cannot contain "/" or ".", so each SerializedName must match its JSON key
 * exactly for the value to be filled.
 */
data class FW(
    @SerializedName("FW21/FWHZ1.WGra.setMag")
    val fW21FWHZ1WGraSetMag: Double,
    @SerializedName("FW21/FWHZ1.HzStop.setMag")
    val fW21FWHZ1HzStopSetMag: Double,
    @SerializedName("FW21/FWHZ1.HzStr.setMag")
    val fW21FWHZ1HzStrSetMag: Double,
    @SerializedName("FW21/FWHZ1.HzStopWGra.setMag")
    val fW21FWHZ1HzStopWGraSetMag: Double,
    @SerializedName("FW21/FWHZ1.HzStopWGraMin.setMag")
    val fW21FWHZ1HzStopWGraMinSetMag: Double,
    @SerializedName("FW21/FWHZ1.HzStop2.setMag")
    val fW21FWHZ1HzStop2SetMag: Double,
    @SerializedName("FW21/FWHZ1.WCtlHzEna.stVal")
    val fW21FWHZ1WCtlHzEnaStVal: Boolean,
    @SerializedName("FW21/FWHZ1.RmpPT1Tms.setMag")
    val fW21FWHZ1RmpPT1TmsSetMag: Double
)
