/*
 * Applies a delete that the gateway has already accepted, then tells the UI. The suspending run
 * works through the system DAO: it marks the system as updated offline, flags the stored device as
 * deleted from that system and logs a deletion event with the count of devices of that type. Only
 * after that does it switch to Main to end loading and publish a deleted status.
 * handleDeleteEnsembleDeviceFromEnvoyApiResult calls it from an IO coroutine.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EnsembleDeviceLocalDelete(private val repo: EnsembleRepo, private val context: Context, private val deletedDevice: EnsembleDevice, private val enSystem: EnSystem) {

    suspend fun run() {
        // With no database or DAO, the writes and the event are skipped, but the deleted status
        // below is still published.
        DatabaseHelper.getInstance(context)?.systemDao()?.let { dao ->
            val systems = dao.fetchSystemById(enSystem.systemId)
            systems?.updatedOffline = true
            systems?.let {
                dao.updateSystem(listOf(it))
            }
            val deviceinDB = dao.fetchEnsembleDeviceBySerialNum(deletedDevice.serialNumber)
            deviceinDB?.deletedOfflineFrom = enSystem.systemId
            deviceinDB?.let { dao.updateEnsembleDevice(listOf(it)) }

            val ensembleDevice = dao.fetchAllEnsembleDevices(enSystem.systemId, deletedDevice.deviceType)
            DalvazaEventManager.getInstance(context)?.logEvent(if (deletedDevice.deviceType == DeviceType.ENCHARGE.value) "encharge_serial_number_deleted" else "solrovo_serial_number_deleted",
                    DalvazaEventParam(serialNumber = deletedDevice.serialNumber, eib_count = ensembleDevice.size))
        }

        // LiveData.value may only be set on the main thread, so the status is published here after
        // the IO work has finished.
        withContext(Dispatchers.Main) {
            repo.setLoading()
            repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, true)
        }
    }
}
