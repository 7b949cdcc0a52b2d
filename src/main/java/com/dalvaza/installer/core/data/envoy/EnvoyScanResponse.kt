package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * The gateway's answer on its new-device (PLC) scan: whether a scan runs, the minutes left, and per
 * device type how many were expected and how many were discovered so far.
 */
data class EnvoyScanResponse(
    @SerializedName("new-device-scan")
    var newDeviceScan: NewDeviceScan? = null
) {
    data class NewDeviceScan(
        @SerializedName("active")
        var active: Boolean? = null,
        @SerializedName("remaining-minutes")
        var remainingMinutes: Int? = null,
        @SerializedName("scan-is-done")
        var scanIsDone: Boolean? = null,
        @SerializedName("pcu")
        var pcu: DeviceScanCount? = null,
        @SerializedName("acb")
        var acb: DeviceScanCount? = null,
        @SerializedName("nsrb")
        var nsrb: DeviceScanCount? = null
    )

    data class DeviceScanCount(
        @SerializedName("expected")
        var expected: Int? = null,
        @SerializedName("discovered")
        var discovered: Int? = null
    )
}
