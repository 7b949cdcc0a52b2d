/*
 * One battery's phase check row, where the phases are integer codes. isValid defaults to true,
 * which gives a white row.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

data class IQBatteryPhaseValidationStatus(
        val serialNumber: String? = null,
        var phaseSelected: Int? = null,
        var phaseDetected: Int? = null,
        var status: StatusType? = null,
        var isValid : Boolean = true
) {
}
