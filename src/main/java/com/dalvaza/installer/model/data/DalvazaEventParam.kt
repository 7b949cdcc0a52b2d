package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.system.PermitDetails
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The "data" object of one logged event (EventLog.data). Each event fills only the fields it
 * needs; toString gives the JSON that is stored in dalvaza_events.eventParam and from reads it
 * back. Null fields are left out of the JSON.
 */
data class DalvazaEventParam(
    var status: String? = null,
    var model: String? = null,
    var result: String? = null,
    var response: String? = null,
    var description: String? = null,
    var errorMessage: String? = null,
    var errorType: String? = null,
    var exception: String? = null,
    var error: String? = null,
    var step: String? = null,
    var testingStatus: String? = null,
    var eventStatus: String? = null,
    var eventResult: String? = null,
    var eventResultStatus: String? = null,
    var actionResult: String? = null,
    @SerializedName("action_status") var action_status: String? = null,
    var serialNumber: String? = null,
    var serialNum: String? = null,
    var softwareVer: String? = null,
    var essimgVer: String? = null,
    var screenName: String? = null,
    var popupName: String? = null,
    var buttonName: String? = null,
    var displayedDisablingManualOverrideSystemStartupMessage: Boolean? = null,
    var position: String? = null,
    var selection: String? = null,
    var clickType: String? = null,
    var value: String? = null,
    var state: String? = null,
    var success: String? = null,
    var finish: String? = null,
    var event: String? = null,
    var eventAction: String? = null,
    var source: String? = null,
    var mode: Any? = null,
    var usage: Any? = null,
    var percentage: Any? = null,
    var count: Any? = null,
    var from: Any? = null,
    var connectTo: Any? = null,
    var connectedNetworkType: String? = null,
    var networkChange: String? = null,
    var cellModemConnectivity: Any? = null,
    var commsKitDetected: Any? = null,
    var countryCode: String? = null,
    var currentPower: String? = null,
    var currentPowerRatio: Any? = null,
    var powerRatio: Any? = null,
    @SerializedName("power_ratio") var power_ratio: Any? = null,
    @SerializedName("powerratio_status") var powerratio_status: String? = null,
    var essPvRatio: Any? = null,
    var deviceId: String? = null,
    var deviceType: String? = null,
    @SerializedName("array_id") var array_id: String? = null,
    @SerializedName("eib_count") var eib_count: Int? = null,
    var enCount: Any? = null,
    var availableEnchargeCount: Any? = null,
    @SerializedName("available_encharges") var available_encharges: Any? = null,
    var expectedEnchargeCount: Any? = null,
    @SerializedName("expected_encharges") var expected_encharges: Any? = null,
    var enchargeDiscoveredCount: String? = null,
    var enchargeExpectedCount: String? = null,
    var solrovoDiscoveredCount: String? = null,
    var solrovoExpectedCount: String? = null,
    @SerializedName("encharges_sn") var encharges_sn: Any? = null,
    @SerializedName("encharge_health_test_mode") var encharge_health_test_mode: String? = null,
    @SerializedName("encharge_health_test_status") var encharge_health_test_status: String? = null,
    var envoyCurrentVersion: String? = null,
    var envoyFwVersion: String? = null,
    var envoySerialNumber: String? = null,
    var envoyUpdateVersion: String? = null,
    var initialEssimgVersion: String? = null,
    var finalEssimgVersion: String? = null,
    var gatewaySerialNo: String? = null,
    var generatorSerial: String? = null,
    var newEnvoySerialNumber: String? = null,
    var oldEnvoySerialNumber: String? = null,
    var parentEnvoySerialNumber: String? = null,
    var targetId: String? = null,
    @SerializedName("microinvertermac_address") var microinvertermac_address: String? = null,
    @SerializedName("iq_relay_serial_num") var iq_relay_serial_num: String? = null,
    @SerializedName("iq_relay_status") var iq_relay_status: Any? = null,
    @SerializedName("grid_profile_id") var grid_profile_id: String? = null,
    @SerializedName("selected_grid_profile_id") var selected_grid_profile_id: String? = null,
    var zalleRio: String? = null,
    var systemName: String? = null,
    var systemReference: String? = null,
    var systemType: String? = null,
    var permitDetails: PermitDetails? = null,
    var installationDetailsAdded: Any? = null,
    var isDynamicExportLimitEnabled: Any? = null,
    var isPcsExportLimitEnabled: Any? = null,
    var pcsEnabled: Boolean? = null,
    var isenable: String? = null,
    var meterConfigUpdate: String? = null,
    var meterEnablingMode: String? = null,
    var conMeterLocationSet: String? = null,
    var loadServed: String? = null,
    @SerializedName("consumption_ct_location_selected") var consumption_ct_location_selected: Any? = null,
    var phase: Any? = null,
    var phaseAEncharge: List<String>? = null,
    var phaseBEncharge: List<String>? = null,
    var phaseCEncharge: List<String>? = null,
    var obteRenName: String? = null,
    var eventParamForObteRen: Any? = null,
    var storageSettingsForLog: String? = null,
    @SerializedName("solrovo_backup_type_selected") var solrovo_backup_type_selected: Any? = null,
    @SerializedName("swap_iq_gateway_visible") var swap_iq_gateway_visible: String? = null,
    @SerializedName("updated_fields") var updated_fields: String? = null,
    var connectivity: Boolean? = null,
    var severityLevel: Int? = null,
    var apMode: String? = null,
    var modelName: String? = null,
    var osVersion: String? = null,
    var distanceFromSite: Float? = null,
) {
    override fun toString(): String = Gson().toJson(this)

    companion object {
        /**
         * Reads a stored parameter (the JSON that toString wrote) back; any other object is
         * carried over field by field through its JSON form. Null gives null.
         */
        @JvmStatic
        fun from(value: Any?): DalvazaEventParam? = when (value) {
            null -> null
            is DalvazaEventParam -> value
            is String -> runCatching { Gson().fromJson(value, DalvazaEventParam::class.java) }.getOrNull()
            else -> Gson().let { it.fromJson(it.toJsonTree(value), DalvazaEventParam::class.java) }
        }
    }
}
