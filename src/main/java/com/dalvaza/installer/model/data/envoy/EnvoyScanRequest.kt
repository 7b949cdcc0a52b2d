/*
 * Builds a scan request body that Gson serializes into hyphenated JSON keys. It sends three device
 * counts plus duration and exclusive-minutes values, both written as strings.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyScanRequest(
    @SerializedName("devices-to-be-discovered")
    val microinvertersCount: Int,
    @SerializedName("acb-to-be-discovered")
    val batteriesCount: Int,
    @SerializedName("nsrb-to-be-discovered")
    var qRelaysCount: Int
) {

    /**
     * Keeps the value "1000" when only the primary constructor is used.
     */
    @SerializedName("duration-in-minutes")
    var durationInMinutes: String = "1000"

    @SerializedName("exclusive-minutes")
    var priorityDurationInMinutes: String? = null

    constructor(
        durationInMinutes: Int,
        priorityDuration: Int,
        microinvertersCount: Int,
        batteriesCount: Int,
        qRelaysCount: Int
    ) : this(
        microinvertersCount = microinvertersCount,
        batteriesCount = batteriesCount,
        qRelaysCount = qRelaysCount
    ) {
        this.durationInMinutes = durationInMinutes.toString()

        // Zero or a negative value leaves the field null. Gson's default settings then omit that
        // key from the output.
        if (priorityDuration > 0) {
            this.priorityDurationInMinutes = priorityDuration.toString()
        }
    }
}
