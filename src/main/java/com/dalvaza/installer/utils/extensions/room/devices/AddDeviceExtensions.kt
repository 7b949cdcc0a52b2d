/*
 * Stores newly added ensemble devices, then merges them into the system's in-memory device lists
 * by type and passes the updated system to a callback.
 */
package com.dalvaza.installer.utils.extensions.room.devices

import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao

fun SystemDao.addEnsembleDevices(
    enSystem: EnSystem,
    devices: ArrayList<EnsembleDevice>,
    isOnline: Boolean,
    onDevicesAdded: (EnSystem) -> Unit
) {
    devices.forEach {
        it.createdOffline = !isOnline
    }
    updateSystem(listOf(enSystem))
    storeEnsembleDevices(devices)
    // Copies the existing lists, or starts empty, so new devices come after current ones; devices
    // of any other type are stored but not listed.
    val (chargeList, powerList) = (enSystem.encharges?.toMutableList()
        ?: arrayListOf<EnsembleDevice>()) to (enSystem.solroVo?.toMutableList()
        ?: arrayListOf<EnsembleDevice>())
    devices.forEach {
        when (it.deviceType) {
            DeviceType.ENCHARGE.value -> chargeList.add(it)
            DeviceType.SOLROVO.value -> powerList.add(it)
        }
    }
    enSystem.encharges = chargeList
    enSystem.solroVo = powerList
    onDevicesAdded(enSystem)
}
