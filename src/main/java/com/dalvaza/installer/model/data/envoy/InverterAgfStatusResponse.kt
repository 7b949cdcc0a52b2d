/*
 * Maps one device's status record from JSON via Gson, keeping the device type as a raw string.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class InverterAgfStatusResponse {

    @SerializedName("device_record_type")
    var deviceRecordType: String? = null
        private set

    @SerializedName("serial_num")
    var serialNumber: String? = null
        private set

    @SerializedName("device_type")
    private var deviceTypeValue: String? = null

    /**
     * Resolved through DeviceType.fromValue on every read.
     */
    val deviceType: DeviceType?
        get() = DeviceType.fromValue(deviceTypeValue)

    /**
     * Stays 0 when absent.
     */
    var status = 0
        private set
}
