/*
 * Checks which serial numbers are already stored locally. The database lookup runs in the calling
 * context, then on the main thread the matches are keyed by serial number and passed to
 * checkStatus.
 */
package com.dalvaza.installer.view.systems.daltenor.scan

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//for checking if Serial Numbers are present in localdatabase
suspend fun AddDeviceSerialNumbersFragment.checkIfExistsInLocalDatabase(uniqueList: List<String>) {
    val databaseUtil = SystemHelpers.createDatabaseUtil()
    val dbSerialnumbersList = databaseUtil.isLocallyStoredAsync(context, uniqueList, type, system?.systemId)

    // checkStatus runs on the main thread, only after the lookup has finished.
    withContext(Dispatchers.Main) {
        val existInLocalMap = HashMap<String, SerialNumber>()

        dbSerialnumbersList.first?.let { serialNumberList ->
            serialNumberList.forEach {
             // A null result list leaves the map empty, and a duplicate serial number keeps the
             // last entry.
             existInLocalMap[it.serialNumber] = it
            }
        }

        dbSerialnumbersList.first?.let { serialNumberList ->
            if(type == DeviceType.LOAD_CONTROL_KIT){
                serialNumberList.forEach {
                        existInLocalMap[it.serialNumber] = it
                }
            }
        }

        checkStatus(existInLocalMap, serialNumberIndex)
    }
}
