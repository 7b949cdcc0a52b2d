/*
 * Gives each device category an integer code, 1 through 6.
 */
package com.dalvaza.installer.hems.data.model

enum class HemsDeviceType(val type: Int) {
    IQ_GATEWAY(1),
    HEMS(2),
    HEAT_PUMP(3),
    EV_CHARGER(4),
    ENERGY_METER(5),
    SG_READY_GATEWAY(6)
}
