/*
 * Wraps a serial number as an option, using the serial itself as both title and unique id.
 */
package com.dalvaza.installer.model.data

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class EnvoySn(val serialNumber: String) : Option() {
    override val title: String
        get() = serialNumber
    override val uniqueId: String
        get() = serialNumber
}
