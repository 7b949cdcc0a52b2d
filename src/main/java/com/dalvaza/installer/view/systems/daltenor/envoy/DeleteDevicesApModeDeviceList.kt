package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.envoy.EnvoyDevicePartNumber

/**
 * List holding a single part number with one serial number.
 */
class DeleteDevicesApModeDeviceList(partNumber: String, serialNumber: String) :
    ArrayList<EnvoyDevicePartNumber>() {
    init {
        // The list always starts with exactly one part number that holds one serial number.
        add(EnvoyDevicePartNumber(partNumber, arrayListOf(serialNumber)))
    }
}
