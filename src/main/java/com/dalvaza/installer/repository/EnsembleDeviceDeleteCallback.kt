/*
 * Handles the server's reply to a request to delete an ensemble device. On success it ends loading
 * and publishes a deleted status on the repository first. Then, on an IO coroutine, it marks the
 * system as updated offline, flags the stored device as deleted from that system, and logs a
 * deletion event with the count of devices of that type. On error it ends loading, raises a dialog
 * error with a message for the device type, and publishes a not-deleted status.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.utils.DalvazaEventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody

class EnsembleDeviceDeleteCallback(private val repo: EnsembleRepo, private val context: Context, private val deletedDevice: EnsembleDevice, private val enSystem: EnSystem) : ApiCallback<ResponseBody>() {

    override fun onSuccess(data: ResponseBody?, headers: Headers) {
        val responseBody = data
        repo.setLoading()
        // Published before the database work starts, so observers see the deletion while the IO
        // writes may still be running.
        repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, true)
        // This scope is tied to no lifecycle, so the writes and the event carry on even after the
        // screen that started the delete is gone.
        CoroutineScope(Dispatchers.IO).launch {
            // With no database or DAO, the local writes and the event are skipped, but the deleted
            // status above has already gone out.
            DatabaseHelper.getInstance(context)?.systemDao()?.let { dao ->
                val systems = dao.fetchSystemById(enSystem.systemId)
                systems?.updatedOffline = true
                systems?.let {
                    dao.updateSystem(listOf(it))
                }
                val deletedDeviceInDB = dao.fetchEnsembleDeviceBySerialNum(deletedDevice.serialNumber)
                deletedDeviceInDB?.deletedOfflineFrom = enSystem.systemId
                deletedDeviceInDB?.let { dao.updateEnsembleDevice(listOf(it)) }

                val ensembleDevice = dao.fetchAllEnsembleDevices(enSystem.systemId, deletedDevice.deviceType)
                // Any device type other than Encharge is logged under the Solrovo event name.
                DalvazaEventManager.getInstance(context)?.logEvent(if (deletedDevice.deviceType == DeviceType.ENCHARGE.value) "encharge_serial_number_deleted" else "solrovo_serial_number_deleted",
                        DalvazaEventParam(serialNumber = deletedDevice.serialNumber, eib_count = ensembleDevice.size))
            }
        }
    }

    override fun onError(errorCode: Int, error: Any?, headers: Headers?) {
        repo.setLoading()
        val errorMsg = if (deletedDevice.deviceType == DeviceType.ENCHARGE.value) context.getString(R.string.unable_to_delete_encharge) else context.getString(R.string.unable_to_delete_solrovo)
        repo.setError(errorMsg, Exception(error.toString()), ErrorShow.DIALOG, ErrorType.ENVOY)
        repo.deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, false)
    }

}
