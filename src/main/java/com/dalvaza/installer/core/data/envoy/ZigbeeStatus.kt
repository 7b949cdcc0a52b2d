/*
 * Wraps a Zigbee state reply and converts it into a CommsKitStatus.
 */
package com.dalvaza.installer.core.data.envoy

import com.dalvaza.installer.core.data.wrapper.CommsKitStatus
import com.google.gson.annotations.SerializedName

data class ZigbeeStatus(
    @SerializedName("state")
    val state: ZbState?
) {
    fun toCommsKitStatus(): CommsKitStatus {
        // A missing state or connection flag counts as not connected.
        return CommsKitStatus(state, state?.zbIsDeviceConnected ?: false)
    }
}
