/*
 * Gson-mapped model of a JSON summary response: consumption and production totals, each split into
 * lifetime and today readings with value, units and precision, plus a last-report timestamp and a
 * list of per-device records. The nested types mirror the JSON nesting, and SerializedName binds
 * each snake_case JSON key to its Kotlin property. Every property is nullable, so a key missing
 * from the JSON leaves its field null, and readers must null-check at each level.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class EnvoySummery(
    @SerializedName("consumption")
    val consumption: Consumption?,
    @SerializedName("envoy_last_report")
    val envoyLastReport: Long?,
    @SerializedName("production")
    val production: Production?,
    @SerializedName("envoy_info")
    val envoyInfo: List<EnvoyInfo>?
) {
    /**
     * LifeTime and Today share one shape but are distinct types, so a Consumption reading cannot
     * be passed where a Production one is expected.
     */
    data class Consumption(
        @SerializedName("life_time")
        val lifeTime: LifeTime?,
        @SerializedName("today")
        val today: Today?
    ) {
        data class LifeTime(
            @SerializedName("precision")
            val precision: Double?,
            @SerializedName("units")
            val units: String?,
            @SerializedName("value")
            val value: Double?
        )

        data class Today(
            @SerializedName("precision")
            val precision: Double?,
            @SerializedName("units")
            val units: String?,
            @SerializedName("value")
            val value: Double?
        )
    }

    data class Production(
        @SerializedName("life_time")
        val lifeTime: LifeTime?,
        @SerializedName("today")
        val today: Today?
    ) {
        data class LifeTime(
            @SerializedName("precision")
            val precision: Double?,
            @SerializedName("units")
            val units: String?,
            @SerializedName("value")
            val value: Double?
        )

        data class Today(
            @SerializedName("precision")
            val precision: Double?,
            @SerializedName("units")
            val units: String?,
            @SerializedName("value")
            val value: Double?
        )
    }

    /**
     * Reuses the outer Consumption and Production types, but its properties are mutable vars,
     * unlike the read-only outer ones.
     */
    data class EnvoyInfo(
        @SerializedName("connection_type")
        var connectionType: String?,
        @SerializedName("consumption")
        var consumption: Consumption?,
        @SerializedName("envoy_last_report")
        var envoyLastReport: Int?,
        @SerializedName("part_number")
        var partNumber: String?,
        @SerializedName("production")
        var production: Production?,
        @SerializedName("serial_number")
        var serialNumber: String?,
        @SerializedName("sw_version")
        var version: String?
    )
}
