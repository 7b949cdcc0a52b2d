package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.devices.Device

import java.util.Date

/**
 * Serial number doubles as the device id, and the type is always ENVOY.
 */
data class EnvoyDeviceEntity(val partNumber : String, val serialNumber : String) : Device() {
    override fun getCurrentDeviceType(): DeviceType {
        return DeviceType.ENVOY
    }
    override fun getPN(): String? {
        return partNumber
    }
    override fun getDeviceId(): String {
        return serialNumber
    }
    /**
     * Status, parent Envoy serial and last report are never known for this entity, so these return
     * null.
     */
    override fun getDeviceStatus(): String? {
        return null
    }
    override fun getEnvoySerial(): String? {
        return null
    }
    override fun getLastReportedDetails(): Date? {
        return null
    }

    // Override equals
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    // Override hashCode
    override fun hashCode(): Int {
        return super.hashCode()
    }

    // Override toString
    override fun toString(): String {
        return super.toString()
    }

}
