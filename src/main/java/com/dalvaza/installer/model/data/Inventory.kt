/*
 * Gson-mapped map from each device serial number to its GridModeInfo. Two lookups use it: one
 * searches a device's submodules by type, and one checks the device's reported grid state.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.view.support.braledex.model.ReplacementDeviceTypes
import com.dalvaza.installer.view.support.braledex.model.id
import com.google.gson.annotations.SerializedName
import timber.log.Timber

data class Inventory(
    @SerializedName("serial_nums") val serialNums: HashMap<String, GridModeInfo>
) {
    /**
     * Finds a submodule key whose deviceType equals deviceType.id. For example, serial "A" with
     * submodules {"S1": type 3, "S2": type 5} and an id of 5 gives "S2". It returns null if either
     * argument is null, the serial is absent or no submodule matches.
     */
    fun getEnsembleSubDeviceSerialNo(serialNumber: String?, deviceType: ReplacementDeviceTypes?): String? {
        var subDeviceSerialNumber: String? = null
        if (serialNumber != null && deviceType != null) {
            serialNums
                .filter {
                    it.key == serialNumber
                }
                .let { returnListForOnGrid ->
                    if (returnListForOnGrid.isEmpty())
                        // Non-local return: it leaves the whole function with null and skips the
                        // log.
                        return null
                    returnListForOnGrid.entries
                        .forEach { deviceSubmodule ->
                            val listOfAllSubmodule = deviceSubmodule.value.submodules
                            listOfAllSubmodule.filter {
                                it.value.deviceType == deviceType.id
                            }.let {
                                if (it.isNotEmpty()) {
                                    // Map keys are unique, so at most one entry passes the serial
                                    // filter. Of that entry's matching submodules, the first key
                                    // in iteration order is used.
                                    subDeviceSerialNumber = it.keys.first()
                                }
                            }
                        }
                    Timber.d("DeviceType : $deviceType Serial No : $subDeviceSerialNumber")
                }
        }
        return subDeviceSerialNumber
    }

    /**
     * Returns true if no device in `serial_nums` matches [serialNumber],
     * or if every matching device reports `multimode-ongrid` as its grid state.
     */
    fun isDeviceHasMultiModeOnGrid(serialNumber: String?): Boolean {
        val returnListForOnGrid = serialNums.filter { it.key == serialNumber }
        if (returnListForOnGrid.isEmpty()) return true

        // At most one entry can match the serial, so this only tests that one device's state
        // string.
        return returnListForOnGrid.entries.all { deviceSubmodule ->
            deviceSubmodule.value.reportedEncGridStateStr == "multimode-ongrid"
        }
    }
}
