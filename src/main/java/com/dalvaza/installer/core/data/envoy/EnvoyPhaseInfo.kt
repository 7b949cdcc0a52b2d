/*
 * Models phase settings decoded by Gson. Every field is nullable, so a key missing from the JSON
 * is left null rather than given a default. The curve is an optional list of nested entries.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyPhaseInfo(

    @SerializedName("enable")
    val enable: Boolean?,

    @SerializedName("acd_enable")
    val acd_enable: Boolean?,

    @SerializedName("point_of_measurement")
    val point_of_measurement: String?,

    @SerializedName("curve")
    val curve: List<PhaseImbalanceInfo>?,

    @SerializedName("acd_disconnect_sec")
    val acd_disconnect_sec: Double?,

    @SerializedName("deadband")
    val deadband: Double?
) {
    /**
     * One element of the curve list. Both values are nullable, so a partial entry still decodes.
     */
    data class PhaseImbalanceInfo(

        @SerializedName("max_phase_imbalance_va")
        val max_phase_imbalance_va: Int?,

        @SerializedName("meter_avg_sec")
        val meter_avg_sec: Double?
    )
}
