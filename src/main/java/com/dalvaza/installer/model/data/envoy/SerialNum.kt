/*
 * Gson model of one ensemble device entry, with each field bound to its snake_case JSON key. It
 * can be converted into the pairing and connection status model.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.google.gson.annotations.SerializedName

data class SerialNum constructor(@SerializedName("device_type") val deviceType: Int? = null,
                            @SerializedName("serial_num") val serialNum: String?,
                            @SerializedName("state") val state: Int? = -1,
                            @SerializedName("state_str") val stateStr: String? = "unknown",
                            @SerializedName("subghz_address") val subghzAddress: String? = "",
                            @SerializedName("zigbee_address") val zigbeeAddress: String? = "",
                            @SerializedName("phase") var phase: Int = 0,
                            @SerializedName("connected") val connected: Int? = null) {
    /**
     * Equality rests only on serialNum. Entries with the same serial number but a different state
     * or phase are therefore equal and collapse in sets, and two null serial numbers also count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is SerialNum) {
            serialNum == other.serialNum
        } else {
            false
        }
    }

    /**
     * Stays consistent with equals by hashing only serialNum, with 0 for null.
     */
    override fun hashCode() = serialNum?.hashCode() ?: 0

    /**
     * A null state is passed to the EnsemblePairingState lookup as -1.
     */
    fun toEnsembleDeviceStatus() =
        EnsembleDevicesProvisionStatus.EnsembleDeviceConnectionStatus(deviceType, serialNum, EnsemblePairingState[state ?: -1], stateStr, connected, phase)
}
