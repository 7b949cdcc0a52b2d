/*
 * Holds a serial number, its power state and its power value, all nullable and defaulting to null.
 */
package com.dalvaza.installer.core.data.envoy

data class EnchargePowerStatus(
    var serialNum: String? = null,
    var powerState: String? = null,
    var power: Int? = null
){
    override fun toString(): String {
        return "EnchargePowerStatus(serialNum=$serialNum, powerState=$powerState, power=$power)"
    }
}
