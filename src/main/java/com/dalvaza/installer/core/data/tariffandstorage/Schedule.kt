/*
 * Gson-mapped schedule entry holding a start, a duration, system and add-on modes, and set-point
 * and limit values, all nullable, so JSON keys that are absent stay null.
 */
package com.dalvaza.installer.core.data.tariffandstorage

import com.google.gson.annotations.SerializedName

data class Schedule(
    @SerializedName("start") val start: Int?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("system_mode") val systemMode : String?,
    @SerializedName("add_on_mode") val addOnMode : String?,
    @SerializedName("max_pv_setpoint") val maxPvSetPoint : Int?,
    @SerializedName("max_charge_set_point") val maxChargeSetPoint : Int?,
    @SerializedName("max_discharge_set_point") val maxDisChargeSetPoint : Int?,
    @SerializedName("charge_limit") val chargeLimit : Int?,
    @SerializedName("discharge_limit") val dischargeLimit : Int?
)
