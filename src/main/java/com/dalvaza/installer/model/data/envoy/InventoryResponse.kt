/*
 * Maps an inventory response from JSON via Gson: one type string shared by a list of devices.
 * Devices carry no type of their own. Reading devices copies the response's type into each device,
 * whose currentDeviceType then resolves it through DeviceType.fromValue. A device's type is
 * therefore only available after it has been fetched through devices.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.data.devices.Device
import com.google.gson.annotations.SerializedName
import java.util.Date

class InventoryResponse {
    private var type: String? = null
    var devices: ArrayList<InventoryDevice>? = null
        get() = field?.onEach { it.responseType = type }
        private set

    val deviceType: DeviceType?
        get() = DeviceType.fromValue(type)

    /**
     * Each device reports the device type of the response that contains it;
     * the type is handed to the device when it is read through devices.
     */
    class InventoryDevice : Device() {
        @Transient
        internal var responseType: String? = null
        var phase: String? = null

        @SerializedName("device_status")
        var deviceStatusList: ArrayList<String>? = null
            private set
        @SerializedName("part_num")
        var partNumber: String? = null
            private set
        @SerializedName("serial_num")
        var serialNumber: String? = null
            private set
        @SerializedName("producing")
        var isProducing: Boolean? = null
            private set
        @SerializedName("communicating")
        var isCommunicating: Boolean? = null
            private set
        @SerializedName("provisioned")
        var isProvisioned: Boolean? = null
            private set
        @SerializedName("operating")
        var isOperating: Boolean? = null
            private set
        @SerializedName("last_rpt_date")
        var lastReportDate: Date? = null
            private set
        @SerializedName("img_pnum_running")
        var firmware: String? = null
            private set
        @SerializedName("ptpn")
        var parameterTable: String? = null
            private set
        @SerializedName("relay")
        var relay: String? = null
            private set
        @SerializedName("admin_state")
        var adminStateInt: Int = 0
            private set

        // admin_state values start at 1; a missing or unknown admin_state gives null
        val adminState: AdminStateNonEnsemble?
            get() = AdminStateNonEnsemble.values().getOrNull(adminStateInt - 1)
        var percentFull: Int? = null
            private set
        var production: ProductionStatusResponse? = null
        var chaneid: Long = 0L
            private set
        @SerializedName("device_control")
        var deviceControl: ArrayList<DeviceControl> = arrayListOf()

        var agf: InverterAgfStatusResponse? = null

        // An absent part_num gives an empty string rather than null.
        override val PN: String
            get() = partNumber ?: ""
        override val currentDeviceType: DeviceType?
            get() = DeviceType.fromValue(responseType)
        // The serial number serves as the device id.
        override val deviceId: String?
            get() = serialNumber
        // deviceStatus and envoySerial both always report null here; the raw statuses remain in
        // deviceStatusList.
        override val deviceStatus: String?
            get() = null
        override val lastReportedDetails: Date?
            get() = lastReportDate
        override val envoySerial: String?
            get() = null

    }

    /**
     * As an inner class, each instance belongs to an enclosing InventoryResponse.
     */
    inner class DeviceControl {
        /**
         * It has no annotation, so Gson matches it by its field name; it stays false unless set,
         * and hasGfiCondition reports it.
         */
        private var gficlearset: Boolean = false

        fun hasGfiCondition(): Boolean = gficlearset

    }
}
