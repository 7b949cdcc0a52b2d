/*
 * Describes a JSON reply that Gson maps through each SerializedName key into consumption,
 * production and storage lists. Consumption and production entries share the Reading shape, while
 * storage entries use the smaller Storage shape. Every field is nullable, so a missing key reads
 * as null.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * A null list means the key was absent, unlike an empty list from an empty array.
 */
data class EnvoyProductionResponse(
    @SerializedName("consumption") val consumption: List<Reading>?,
    @SerializedName("production") val production: List<Reading>?,
    @SerializedName("storage") val storage: List<Storage>?
) {
    /**
     * Property names may change freely, but each SerializedName key must match the JSON exactly.
     */
    data class Reading(
        @SerializedName("activeCount") val activeCount: Int?,
        @SerializedName("apprntPwr") val apprntPwr: Double?,
        @SerializedName("measurementType") val measurementType: String?,
        @SerializedName("pwrFactor") val pwrFactor: Double?,
        @SerializedName("reactPwr") val reactPwr: Double?,
        @SerializedName("readingTime") val readingTime: Int?,
        @SerializedName("rmsCurrent") val rmsCurrent: Double?,
        @SerializedName("rmsVoltage") val rmsVoltage: Double?,
        @SerializedName("type") val type: String?,
        @SerializedName("vahLifetime") val vahLifetime: Double?,
        @SerializedName("vahToday") val vahToday: Double?,
        @SerializedName("varhLagLifetime") val varhLagLifetime: Double?,
        @SerializedName("varhLagToday") val varhLagToday: Double?,
        @SerializedName("varhLeadLifetime") val varhLeadLifetime: Double?,
        @SerializedName("varhLeadToday") val varhLeadToday: Double?,
        @SerializedName("wNow") val wNow: Double?,
        @SerializedName("whLastSevenDays") val whLastSevenDays: Double?,
        @SerializedName("whLifetime") val whLifetime: Double?,
        @SerializedName("whToday") val whToday: Double?
    )

    /**
     * readingTime is an Int here too, so a JSON number beyond Int range fails to parse.
     */
    data class Storage(
        @SerializedName("activeCount") val activeCount: Int?,
        @SerializedName("readingTime") val readingTime: Int?,
        @SerializedName("state") val state: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("wNow") val wNow: Double?,
        @SerializedName("whNow") val whNow: Double?
    )
}
