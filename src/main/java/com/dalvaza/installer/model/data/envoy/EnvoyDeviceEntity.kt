/*
 * Presents a part number and serial pair as a Device of type ENVOY. The serial serves as deviceId,
 * and status, Envoy serial and last-report date are all null.
 */
package com.dalvaza.installer.model.data.envoy

import com.dalvaza.installer.model.data.devices.Device

import java.util.Date

data class EnvoyDeviceEntity(val partNumber : String, val serialNumber : String) : Device() {
    override val currentDeviceType: DeviceType
        get(){
        return DeviceType.ENVOY
    }
    override val PN: String?
        get(){
        return partNumber
    }
    override val deviceId: String
        get(){
        return serialNumber
    }
    override val deviceStatus: String?
        get(){
        return null
    }
    override val envoySerial: String?
        get(){
        return null
    }
    override val lastReportedDetails: Date?
        get(){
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
