/*
 * Selects inverters whose serial number appears in pvShedMicros; a null list selects none.
 */
package com.dalvaza.installer.utils.system

import com.dalvaza.installer.model.data.devices.Inverter

internal class ExpectedEnchargeCountInverterFilter(private val pvShedMicros: List<String>?) :
    (Inverter) -> Boolean {
    override fun invoke(it: Inverter): Boolean = (pvShedMicros
        ?: emptyList()).contains(it.serialNumber)
}
