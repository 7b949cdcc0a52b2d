/*
 * Holds a production response parsed with Gson. It carries three optional top-level lists:
 * consumption readings, production readings and storage entries. Every property is nullable, so a
 * key missing from the JSON leaves that property null. Callers must null-check before use.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoyProductionResponse(
    @SerializedName("consumption")
    val consumption: List<Reading>?,
    @SerializedName("production")
    val production: List<Reading>?,
    @SerializedName("storage")
    val storage: List<Storage>?
) {
    /**
     * Prints only the three top-level lists. Each nested Reading or Storage renders through its
     * own generated data-class toString.
     */
    override fun toString(): String {
        return "EnvoyProductionResponse(consumption=$consumption, production=$production, storage=$storage)"
    }

    /**
     * One element of the consumption or production array. Each property binds to the JSON key in
     * its annotation. Consumption and production entries share this one shape and differ only by
     * the list that holds them.
     */
    data class Reading(
        @SerializedName("activeCount")
        val activeCount: Int?,
        @SerializedName("apprntPwr")
        val apprntPwr: Double?,
        @SerializedName("measurementType")
        val measurementType: String?,
        @SerializedName("pwrFactor")
        val pwrFactor: Double?,
        @SerializedName("reactPwr")
        val reactPwr: Double?,
        @SerializedName("readingTime")
        val readingTime: Int?,
        @SerializedName("rmsCurrent")
        val rmsCurrent: Double?,
        @SerializedName("rmsVoltage")
        val rmsVoltage: Double?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("vahLifetime")
        val vahLifetime: Double?,
        @SerializedName("vahToday")
        val vahToday: Double?,
        @SerializedName("varhLagLifetime")
        val varhLagLifetime: Double?,
        @SerializedName("varhLagToday")
        val varhLagToday: Double?,
        @SerializedName("varhLeadLifetime")
        val varhLeadLifetime: Double?,
        @SerializedName("varhLeadToday")
        val varhLeadToday: Double?,
        @SerializedName("wNow")
        val wNow: Double?,
        @SerializedName("whLastSevenDays")
        val whLastSevenDays: Double?,
        @SerializedName("whLifetime")
        val whLifetime: Double?,
        @SerializedName("whToday")
        val whToday: Double?
    )

    /**
     * One element of the storage array. It has a smaller field set than Reading, and the same rule
     * applies: absent keys stay null.
     */
    data class Storage(
        @SerializedName("activeCount")
        val activeCount: Int?,
        @SerializedName("readingTime")
        val readingTime: Int?,
        @SerializedName("state")
        val state: String?,
        @SerializedName("type")
        val type: String?,
        @SerializedName("wNow")
        val wNow: Double?,
        @SerializedName("whNow")
        val whNow: Double?
    )
}
