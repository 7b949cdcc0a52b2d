/*
 * Holds two optional curve settings that Gson fills from the JSON keys max_phase_imbalance_va and
 * meter_avg_sec.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class CurveInfo(@SerializedName("max_phase_imbalance_va")var maxPhaseImbalance : Int?,
                     @SerializedName("meter_avg_sec")var meterAvgSec : Double?)
