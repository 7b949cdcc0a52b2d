/*
 * Carries a provisioning request with snake_case JSON keys, where only the discovery count is
 * non-null.
 */
package com.dalvaza.installer.model.data.can

import com.google.gson.annotations.SerializedName

data class CommsKitProvisionRequest(
    @SerializedName("auto_scan")
    val autoScan: Boolean?,
    @SerializedName("devices_to_be_discovered")
    val devicesToBeDiscovered: Int
)
