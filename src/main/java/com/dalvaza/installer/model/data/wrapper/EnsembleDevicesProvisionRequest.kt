/*
 * Turns one pair of serial lists into request types for two transports: the CAN request is built
 * from devices and the Zigbee request from serialNumbers.
 */
package com.dalvaza.installer.model.data.wrapper

import com.dalvaza.installer.model.data.can.CanEnsembleProvisionRequest
import com.dalvaza.installer.model.data.envoy.EnsembleDeviceSerial
import com.dalvaza.installer.model.data.envoy.ZigbeeProvisionRequest

data class EnsembleDevicesProvisionRequest(
    val devices: List<EnsembleDeviceSerial>,
    val serialNumbers: List<EnsembleDeviceSerial>
) {
    fun toCanProvisionRequest(): CanEnsembleProvisionRequest {
        val canSerialNums = ArrayList<CanEnsembleProvisionRequest.CanEnsembleSerialNumber>()
        devices.forEach { canSerialNums.add(it.toCanEnsembleDeviceSerial()) }
        // Only the serial list is filled; the other two constructor arguments are passed as null.
        return CanEnsembleProvisionRequest(canSerialNums, null, null)
    }

    fun toZigbeeProvisionRequest(): ZigbeeProvisionRequest {
        return ZigbeeProvisionRequest(serialNumbers)
    }
}
