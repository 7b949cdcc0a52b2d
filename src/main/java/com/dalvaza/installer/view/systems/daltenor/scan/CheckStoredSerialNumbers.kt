/*
 * Turns the stored serial-number list from the local lookup into two maps keyed by serial number
 * string, one to the stored entry and one to its list position, and passes both to the fragment's
 * checkStatus. A null list still reaches checkStatus, with both maps empty.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.devices.SerialNumber
import java.util.HashMap

internal fun checkStoredSerialNumbers(
    fragment: AddDeviceSerialNumbersFragment,
    serialNumList: List<SerialNumber>?
) {
    val savedSerialNumberAddStatuses: HashMap<String, SerialNumber> = HashMap()
    val savedSerialNumberIndices: HashMap<String, Int> = HashMap()

    if (serialNumList != null) {
        // If a serial number appears more than once, the later entry and its index replace the
        // earlier ones.
        for ((index, serialNumberAddStatus) in serialNumList.withIndex()) {
            savedSerialNumberAddStatuses[serialNumberAddStatus.serialNumber] =
                serialNumberAddStatus
            savedSerialNumberIndices[serialNumberAddStatus.serialNumber] = index
        }
    }
    if (fragment.type == DeviceType.LOAD_CONTROL_KIT) {
        if (serialNumList != null) {
            for (serialNumberAddStatus in serialNumList) {
                savedSerialNumberAddStatuses[serialNumberAddStatus.serialNumber] =
                    serialNumberAddStatus
            }
        }
    }

    fragment.checkStatus(savedSerialNumberAddStatuses, savedSerialNumberIndices)
}
