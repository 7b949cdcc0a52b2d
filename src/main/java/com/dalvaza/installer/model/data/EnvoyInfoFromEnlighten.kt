/*
 * Describes, for Gson, the JSON shape of one device record, where each @SerializedName gives the
 * JSON key a property is read from and written to, so Kotlin names can differ from the keys. The
 * nested types mirror nested JSON objects: connection flags with per-interface addresses, a list
 * of named network configurations, a cellular carrier, and meter readings split into lifetime and
 * today figures. The object has no behaviour of its own, and code that parses the response reads
 * its fields directly.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Properties declared with val are fixed after construction, while the var ones, from
 * connectionType onward, can be reassigned by code holding the object. The three defaulted
 * properties take null, null and false only when Kotlin code calls the constructor without them.
 */
data class EnvoyInfoFromEnlighten(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("sku") val sku: String,
    @SerializedName("status") val status: String,
    @SerializedName("statusText") val statusText: String,
    @SerializedName("ip") val ip: String,
    @SerializedName("ap_mode") val apMode: Boolean,
    @SerializedName("envoy_sw_version") val envoySwVersion: String,
    @SerializedName("firmware_last_updated_at") val firmwareLastUpdatedAt: Long,
    @SerializedName("last_report") val lastReport: Long?,
    @SerializedName("last_interval_end_date") val lastIntervalEndDate: String,
    @SerializedName("connection_details") val connectionDetails: ConnectionDetails,
    @SerializedName("network_configuration") val networkConfiguration: List<NetworkConfiguration>,
    @SerializedName("cellular_config") val cellularConfiguration: CellularConfiguration,
    @SerializedName("default_route") val defaultRoute: String,
    @SerializedName("firmware_upgrade_status") val firmwareUpgradeStatus: String,
    @SerializedName("connection_type") var connectionType: String?,
    @SerializedName("envoy_last_report") var envoyLastReport: Int?,
    @SerializedName("part_number") var partNumber: String?,
    @SerializedName("serial_number") var serialNumber: String,
    @SerializedName("sw_version") var version: String?,
    @SerializedName("security_version") var securityVersion: String?,
    @SerializedName("grid_profile_id") var zalleRioId: String? = null,
    @SerializedName("grid_profile_name") var zalleRioName: String? = null,
    @SerializedName("connected") var selroBexStatus: Boolean = false,
    @SerializedName("production") var production: MeterDetails?,
    @SerializedName("consumption") var consumption: MeterDetails?,
    @SerializedName("storage_meter_readings") var storage: MeterDetails?,
    @SerializedName("envoy_ref_id") var envoyRefId: Int

    ) {
        // The three flags are independent Booleans, so more than one link type can be reported at
        // once; interfaceIp carries address strings for wifi and ethernet only.
        data class ConnectionDetails(
            @SerializedName("cellular") val cellular: Boolean,
            @SerializedName("wifi") val wifi: Boolean,
            @SerializedName("ethernet") val ethernet: Boolean,
            @SerializedName("interface_ip") val interfaceIp: InterfaceIp
        )

        // Each list entry pairs an interface name with its details, and the list may hold any
        // number of entries, including none.
        data class NetworkConfiguration(
            @SerializedName("name") val name: String,
            @SerializedName("details") val details: NetworkDetails
        )

        data class InterfaceIp(
            @SerializedName("wifi") val wifi: String,
            @SerializedName("ethernet") val ethernet: String
        )

        // Every field is wrapped in DataValue, so each setting carries its own invalid flag next
        // to its raw string.
        data class NetworkDetails(
            @SerializedName("mac_addr") val macAddr: DataValue,
            @SerializedName("ip_addr") val ipAddr: DataValue,
            @SerializedName("netmask") val netmask: DataValue,
            @SerializedName("bootproto") val bootproto: DataValue,
            @SerializedName("gateway_ip_addr") val gatewayIpAddr: DataValue
        )

        data class DataValue(
            @SerializedName("value") val value: String,
            @SerializedName("invalid") val invalid: Boolean
        )

        data class CellularConfiguration(
            @SerializedName("carrier") val carrier: String
        )

        // Shared by production, consumption and storage; either period may be null, so a reading
        // can have lifetime figures without today's, or the reverse.
        data class MeterDetails(
            @SerializedName("life_time") val lifeTime: MeterDetailsLifeTimeToday?,
            @SerializedName("today") val today: MeterDetailsLifeTimeToday?
        ) {
            /**
             * All three parts are nullable, so a figure can arrive without its precision or units.
             */
            data class MeterDetailsLifeTimeToday(
                @SerializedName("precision") val precision: Double?,
                @SerializedName("units") val units: String?,
                @SerializedName("value") val value: Double?
            )
        }
}
