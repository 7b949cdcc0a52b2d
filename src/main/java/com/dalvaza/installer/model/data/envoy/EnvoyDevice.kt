/*
 * Serializes one device type, as its id, together with its part numbers and their serials.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyDevice(
    deviceType: DeviceType,
    @SerializedName("part_nums") val partNumbers: ArrayList<EnvoyDevicePartNumber>
) {

    @SerializedName("dev_type")
    val type = deviceType.id

    /**
     * DeviceType.fromId may return null when the stored id matches no known type.
     */
    fun getDeviceType() : DeviceType? {
        return DeviceType.fromId(type)
    }
}
