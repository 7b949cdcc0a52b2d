/*
 * Lists the parts that can be replaced. Each part has a string resource that gives its display
 * name. Only the two whole units map to a DeviceType. getType reverses getName by matching the
 * localized text.
 */
package com.dalvaza.installer.view.support.braledex.model

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType

enum class ReplacementDeviceTypes(private val deviceTypeResId: Int) {

    IQ_BATTERY(R.string.iq_battery_full_unit),
    IQ_SYSTEM_CONTROLLER(R.string.iq_controller_full_unit),
    BMCC(R.string.bmcc_battery_controller),
    PCBA(R.string.pcba),
    START_UP_BOARD(R.string.start_up_board),
    POWER_RELAY_BOARD(R.string.power_relay_board);


    val deviceType: DeviceType?
        get() = when (this) {
            IQ_BATTERY -> DeviceType.ENCHARGE
            IQ_SYSTEM_CONTROLLER -> DeviceType.SOLROVO
            BMCC -> null
            PCBA -> null
            START_UP_BOARD -> null
            POWER_RELAY_BOARD -> null
        }

    fun getName(context: Context?) = context?.getString(deviceTypeResId).orEmpty()

    companion object {
        // Compares display text, so the name must come from getName in the same locale; returns
        // null when no entry matches.
        fun getType(name: String, context: Context?): ReplacementDeviceTypes? {
            return entries.find { it.getName(context) == name }
        }
    }
}
