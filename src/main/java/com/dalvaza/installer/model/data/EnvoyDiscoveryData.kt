/*
 * Pairs a discovered device's IP address with its serial number.
 */
package com.dalvaza.installer.model.data

data class EnvoyDiscoveryData(
    val envoyIP: String,
    val serialNumber: String,
)
