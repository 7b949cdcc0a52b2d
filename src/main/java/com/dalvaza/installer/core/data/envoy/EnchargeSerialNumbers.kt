/*
 * Wraps a list of phase-selection entries, and toString prints each entry through its own
 * toString.
 */
package com.dalvaza.installer.core.data.envoy

data class EnchargeSerialNumbers(
    var serial_nums: ArrayList<EnchargePhaseSelectionInfo>
) {
    override fun toString(): String {
        return "EnchargeSerialNumbers(serial_nums=${serial_nums})"
    }
}
