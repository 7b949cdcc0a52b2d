/*
 * Pairs each of three states with an integer code; DEFAULT holds -1.
 */
package com.dalvaza.installer.core.data.envoy

enum class EnchargeChargingDischargingStatus(val state: Int) {
    CHARGING(2),
    DISCHARGING(3),
    DEFAULT(-1)
}
