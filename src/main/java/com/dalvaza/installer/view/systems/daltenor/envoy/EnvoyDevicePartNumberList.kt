/*
 * Wraps one inverter as a single-entry part-number list; a missing part number becomes an empty
 * string, and the serial number sits in its own one-item list.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.envoy.EnvoyDevicePartNumber

class EnvoyDevicePartNumberList(inverter: Inverter): ArrayList<EnvoyDevicePartNumber>() {
    init {
        add(
            EnvoyDevicePartNumber(inverter.partNumber ?: "", arrayListOf(inverter.serialNumber))
        )
    }
}
