/*
 * Production report for one device read from JSON; devType maps to deviceType, other fields by
 * name.
 */
package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

class ProductionStatusResponse {

    @SerializedName("devType")
    val deviceType = 0

    val serialNumber: String? = null

    var lastReportWatts: Int? = 0
    var lastReportDate: Int? = 0

}
