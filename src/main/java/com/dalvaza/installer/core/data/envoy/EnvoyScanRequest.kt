/*
 * Builds the JSON body for a discovery scan: expected microinverter, battery and relay counts,
 * scan duration and optional exclusive minutes.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyScanRequest(
    @field:SerializedName("devices-to-be-discovered")
    val microinvertersCount: Int,
    @field:SerializedName("acb-to-be-discovered")
    val batteriesCount: Int,
    @field:SerializedName("nsrb-to-be-discovered")
    var qRelaysCount: Int
) {
    /**
     * Stays 30 unless the secondary constructor overrides it.
     */
    @SerializedName("duration-in-minutes")
    var durationInMinutes: Int = 30

    // Only sent when a positive priority is given
    @SerializedName("exclusive-minutes")
    var priorityDurationInMinutes: String? = null

    /**
     * Duration and priority come first; the three counts pass to the primary constructor in order.
     */
    constructor(
        duration: Int,
        priority: Int,
        microinverters: Int,
        batteries: Int,
        qRelays: Int
    ) : this(microinverters, batteries, qRelays) {
        durationInMinutes = duration
        // Zero or negative priority keeps null, while priority 15 becomes the string "15".
        if (priority > 0) {
            priorityDurationInMinutes = priority.toString()
        }
    }
}
