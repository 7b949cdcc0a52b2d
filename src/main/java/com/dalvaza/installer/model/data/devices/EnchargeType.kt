/*
 * Three plain constants, ENCHARGE_R1 to ENCHARGE_R3, with no fields or behavior.
 */
package com.dalvaza.installer.model.data.devices

enum class EnchargeType {
    ENCHARGE_R1,
    ENCHARGE_R2,
    ENCHARGE_R3
}
