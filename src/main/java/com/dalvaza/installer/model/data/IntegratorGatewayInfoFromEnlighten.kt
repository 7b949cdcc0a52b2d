/*
 * Holds a gateway's details as Gson reads them from JSON, matching each field to the snake_case
 * key in its @SerializedName. The top-level class nests holders for connection flags,
 * per-interface network settings, the cellular carrier, production and consumption meter readings,
 * and associated envoys. None of the classes hold logic. Fields declared var can be reassigned
 * after parsing.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so there is no no-argument constructor, and Gson builds
 * instances without calling this one. A missing key then leaves the field at 0, false or null, not
 * at the Kotlin default such as category = 1, even where the type is non-null.
 */
data class IntegratorGatewayInfoFromEnlighten(
    @SerializedName("category")
    val category: Int = 1,
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("sku")
    val sku: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("statusText")
    val statusText: String,
    @SerializedName("ip")
    val ip: String,
    @SerializedName("ap_mode")
    val apMode: Boolean,
    @SerializedName("envoy_sw_version")
    val envoySwVersion: String,
    @SerializedName("firmware_last_updated_at")
    val firmwareLastUpdatedAt: Long,
    @SerializedName("last_report")
    val lastReport: String?,
    @SerializedName("last_interval_end_date")
    val lastIntervalEndDate: String,
    @SerializedName("connection_details")
    val connectionDetails: ConnectionDetails,
    @SerializedName("network_configuration")
    val networkConfiguration: List<NetworkConfiguration>,
    @SerializedName("cellular_config")
    val cellularConfiguration: CellularConfiguration,
    @SerializedName("default_route")
    val defaultRoute: String,
    @SerializedName("firmware_upgrade_status")
    val firmwareUpgradeStatus: String,
    @SerializedName("connection_type")
    var connectionType: String?,
    @SerializedName("envoy_last_report")
    var envoyLastReport: Int?,
    @SerializedName("part_number")
    var partNumber: String?,
    @SerializedName("serial_number")
    var serialNumber: String,
    @SerializedName("sw_version")
    var version: String?,
    @SerializedName("security_version")
    var securityVersion: String?,
    @SerializedName("grid_profile_id")
    var zalleRioId: String? = null,
    @SerializedName("grid_profile_name")
    var zalleRioName: String? = null,
    @SerializedName("connected")
    var selroBexStatus: Boolean = false,
    @SerializedName("production")
    var production: MeterDetails?,
    @SerializedName("consumption")
    var consumption: MeterDetails?,
    @SerializedName("assoc_envoys")
    var associatedEnvoys: List<AssociatedEnvoy>? = null
) {
    // Three flags report which links are present, while interfaceIp holds the address of the wifi
    // and ethernet links as strings.
    data class ConnectionDetails(
        @SerializedName("cellular")
        val cellular: Boolean,
        @SerializedName("wifi")
        val wifi: Boolean,
        @SerializedName("ethernet")
        val ethernet: Boolean,
        @SerializedName("interface_ip")
        val interfaceIp: InterfaceIp
    )

    // One entry of the network_configuration list, pairing an interface name with its settings.
    data class NetworkConfiguration(
        @SerializedName("name")
        val name: String,
        @SerializedName("details")
        val details: NetworkDetails
    )

    data class InterfaceIp(
        @SerializedName("wifi")
        val wifi: String,
        @SerializedName("ethernet")
        val ethernet: String
    )

    // Every setting is wrapped in a DataValue, so each one carries its own invalid flag next to
    // its text value.
    data class NetworkDetails(
        @SerializedName("mac_addr")
        val macAddr: DataValue,
        @SerializedName("ip_addr")
        val ipAddr: DataValue,
        @SerializedName("netmask")
        val netmask: DataValue,
        @SerializedName("bootproto")
        val bootproto: DataValue,
        @SerializedName("gateway_ip_addr")
        val gatewayIpAddr: DataValue
    )

    // Nothing here reads invalid, so whoever uses value has to check the flag.
    data class DataValue(
        @SerializedName("value")
        val value: String,
        @SerializedName("invalid")
        val invalid: Boolean
    )

    data class CellularConfiguration(
        @SerializedName("carrier")
        val carrier: String
    )

    // Both periods are nullable, so a reading may hold only lifetime data, only today's data, or
    // neither.
    data class MeterDetails(
        @SerializedName("life_time")
        val lifeTime: MeterDetailsLifeTimeToday?,
        @SerializedName("today")
        val today: MeterDetailsLifeTimeToday?
    ) {
        /**
         * All three parts are nullable, so a partial reading still parses and callers must handle
         * each null.
         */
        data class MeterDetailsLifeTimeToday(
            @SerializedName("precision")
            val precision: Double?,
            @SerializedName("units")
            val units: String?,
            @SerializedName("value")
            val value: Double?
        )
    }

    // isEnsemble has no @SerializedName, so Gson's default naming uses the field name itself as
    // its key. The defaults of false and null only take effect when this constructor is called
    // directly.
    data class AssociatedEnvoy(
        @SerializedName("serial_number")
        val serialNumber: String,
        @SerializedName("site_id")
        val siteId: Long? = null,
        @SerializedName("grid_profile_id")
        val zalleRioId: String? = null,
        @SerializedName("grid_profile_name")
        val zalleRioName: String? = null,
        @SerializedName("sw_version")
        val swVersion: String? = null,
        @SerializedName("communication")
        val communication: String,
        @SerializedName("discovered")
        val discovered: Boolean,
        @SerializedName("part_number")
        val partNumber: String? = null,
        var isEnsemble: Boolean = false
    )
}
