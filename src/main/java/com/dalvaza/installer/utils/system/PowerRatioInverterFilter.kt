/*
 * Accepts an inverter only when its serial number is listed in pvShedMicros; null matches nothing.
 */
package com.dalvaza.installer.utils.system

import com.dalvaza.installer.model.data.devices.Inverter

internal class PowerRatioInverterFilter(private val pvShedMicros: List<String>?): (Inverter) -> Boolean {
    override fun invoke(it: Inverter): Boolean = (pvShedMicros ?: emptyList()).contains(it.serialNumber)

}
