/*
 * Pairs each inverter state with the lowercase text used for it.
 */
package com.dalvaza.installer.model.data.devices

enum class InverterType constructor(val text: String) {
    ACTIVE("active"),
    RETIRED("retired")
}
