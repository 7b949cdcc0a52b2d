/*
 * Holds one serial number with its phase and device type, which default to 0 and 13.
 */
package com.dalvaza.installer.core.data.envoy

data class EnchargePhaseSelectionInfo(
    var serial_num: String,
    var phase: Int = 0,
    var device_type: Int = 13
) {
    override fun toString(): String {
        return "EnchargePhaseSelectionInfo(serial_num=$serial_num, phase=$phase, device_type=$device_type)"
    }
}
