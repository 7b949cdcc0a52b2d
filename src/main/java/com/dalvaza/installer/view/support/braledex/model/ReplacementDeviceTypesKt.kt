/*
 * Gives each replacement part a numeric id; both whole units share 0, and both boards share 20, so
 * ids are not unique.
 */
@file:JvmName("ReplacementDeviceTypesKt")

package com.dalvaza.installer.view.support.braledex.model

val ReplacementDeviceTypes.id: Int
    get() = when (this) {
        ReplacementDeviceTypes.IQ_BATTERY -> 0
        ReplacementDeviceTypes.IQ_SYSTEM_CONTROLLER -> 0
        ReplacementDeviceTypes.BMCC -> 15
        ReplacementDeviceTypes.PCBA -> 18
        ReplacementDeviceTypes.START_UP_BOARD -> 20
        ReplacementDeviceTypes.POWER_RELAY_BOARD -> 20
    }
