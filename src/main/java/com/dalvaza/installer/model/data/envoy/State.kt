/*
 * Nullable model of a client device list and three zb status fields.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

data class State(
    @SerializedName("client_devices")
    val clientDevices: List<ClientDevice>?,
    @SerializedName("zb is_device_connected")
    val zbIsDeviceConnected: Boolean?,
    @SerializedName("zb is_init_done")
    val zbIsInitDone: Boolean?,
    @SerializedName("zb serial_number")
    val zbSerialNumber: String?
)
