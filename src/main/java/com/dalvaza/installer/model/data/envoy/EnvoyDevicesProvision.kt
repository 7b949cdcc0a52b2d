/*
 * Describes the devices provisioned to one Envoy serial number, grouped by device type.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

class EnvoyDevicesProvision(
    @SerializedName("envoy_sn") val serialNumber: String,
    @SerializedName("dev_types") val devices: ArrayList<EnvoyDevice>
) {


    /**
     * Linear scan where the first matching type wins, so later entries with the same type are
     * never returned. Returns null when no entry matches.
     */
    fun getDevices(deviceType: DeviceType): EnvoyDevice? {
        devices?.forEach { it ->
            if (it.getDeviceType() == deviceType)
                return it
        }
        return null
    }
}
