/*
 * Groups an optional array with its microinverters and, optionally, the modules for that array.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.Module

class ArrayAndMicrosInfo(
    val array: EnArray?,
    val microInverters: List<Inverter>,
    val microInvertersForArray: List<Module>? = null
)
