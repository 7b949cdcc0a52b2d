/*
 * Describes a device's link state read from JSON. The cloud and gateway connection flags, pairing
 * status and optional modes are public, while the gateway serial, signal strength and SSID stay
 * private.
 */
package com.dalvaza.installer.hems.data.model

import com.google.gson.annotations.SerializedName

data class HemsConnectivityData(
    @SerializedName("connected_iq_gateway_serial_number")
    private var connectedIqGatewaySerialNumber: String,

    @SerializedName("connected_to_cloud")
    var connectedToCloud: Boolean,

    @SerializedName("connected_to_iq_gateway")
    var connectedToIqGateway: Boolean,

    @SerializedName("signal_strength")
    private var signalStrength: Int,

    @SerializedName("ssid")
    private var ssid: String,

    @SerializedName("pairing_status")
    var pairingStatus: String,

    @SerializedName("modes")
    var modes: ConnectivityModes?,
)
