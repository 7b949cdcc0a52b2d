/*
 * Parcelable Gson model of Zigbee state, with client devices, connection and init flags, and two
 * serial numbers.
 */
package com.dalvaza.installer.core.data.envoy

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * The JSON keys contain spaces, so each field needs its explicit SerializedName to map.
 */
@Parcelize
data class ZbState(
    @SerializedName("client_devices")
    val clientDevices: List<ClientDevice?>?,
    @SerializedName("zb is_device_connected")
    val zbIsDeviceConnected: Boolean?,
    @SerializedName("zb is_init_done")
    val zbIsInitDone: Boolean?,
    @SerializedName("zb serial_number")
    val zbSerialNumber: String?,
    @SerializedName("zb dongle_serial_number")
    val zbDongleSerialNumber: String?
) : Parcelable
