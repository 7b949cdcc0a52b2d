/*
 * Describes activation data that Gson reads from or writes to JSON, with each property tied to an
 * explicit key by @SerializedName, so renaming a Kotlin property does not change the wire format.
 * ActivationData holds the backup type, device lists, expected device counts, completion
 * timestamps and progress flags. The nested Usb class groups a list of UsbInfo records under an
 * envoy serial number. Four flags are var, so they can be changed after parsing, while the other
 * properties are read-only.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * The JSON key, not the property name, decides the mapping: consumptionMonitor reads
 * partial_backup_type and expectedNonDalvazaPvCount reads expected_third_party_pv_count. The
 * lists, backupType and the timestamps are nullable, so callers must handle absent values.
 */
data class ActivationData(
    @SerializedName("backup_type")
    val backupType: Int?,
    @SerializedName("encharge")
    val encharge: List<Encharge>?,
    @SerializedName("solrovo")
    val solrovo: List<Solrovo>?,
    @SerializedName("expected_encharge_count")
    val expectedEnchargeCount: Int = 0,
    @SerializedName("expected_solrovo_count")
    val expectedSolrovoCount: Int = 0,
    @SerializedName("expected_generator_count")
    val expectedGeneratorCount: Int = 0,
    @SerializedName("expected_extender_count")
    val expectedExtenderCount: Int = 0,
    @SerializedName("expected_third_party_pv_count")
    val expectedNonDalvazaPvCount: Int = 0,
    @SerializedName("usb")
    val usb: List<Usb>?,
    @SerializedName("partial_backup_type")
    val consumptionMonitor: Int? = 0,
    @SerializedName("funtional_validation_completed_at")
    val functionalValidationCompletedTime: Long? = 0L,
    @SerializedName("functional_testing_completed_at")
    val functionalTestingCompletedTime: Long? = 0L,
    @SerializedName("generator_meter_configured")
    var isGeneratorMeterEnabled: Boolean = false,
    @SerializedName("home_walk_through_complete")
    var homeWalkthroughComplete: Boolean = false,
    @SerializedName("dc_switch_popup_shown")
    var dcSwitchPopUpShown: Boolean = false,
    @SerializedName("support_third_party_pv")
    var installingNonDalvazaPv: Boolean = false,
    @SerializedName("ensemble_error")
    val ensembleDeviceError: String? = null
) {
    /**
     * Each Usb entry pairs one envoy serial number with the USB devices reported for it, and
     * either may be null.
     */
    data class Usb(
        @SerializedName("envoy_serial_number")
        val envoySerialNumber: String?,
        @SerializedName("usb_info")
        val usbInfo: List<UsbInfo>?
    ) {
        /**
         * Every field is a nullable String, including the slot number and versions, so no numeric
         * parsing happens here.
         */
        data class UsbInfo(
            @SerializedName("device_id")
            val deviceId: String?,
            @SerializedName("device_name")
            val deviceName: String?,
            @SerializedName("driver_name")
            val driverName: String?,
            @SerializedName("hw_version")
            val hwVersion: String?,
            @SerializedName("manu_name")
            val manuName: String?,
            @SerializedName("model_name")
            val modelName: String?,
            @SerializedName("serial_num")
            val serialNum: String?,
            @SerializedName("slot_num")
            val slotNum: String?,
            @SerializedName("usb_spec_version")
            val usbSpecVersion: String?,
            @SerializedName("vendor_id")
            val vendorId: String?,
            @SerializedName("vendor_name")
            val vendorName: String?
        )
    }

}
