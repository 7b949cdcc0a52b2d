/*
 * Bundles SSID, pass key and serial number, all defaulting empty.
 */
package com.dalvaza.installer.ble.device

data class Transport(
    val ssid: String = "",
    val passKey: String = "",
    val serialNumber: String = "",
)
