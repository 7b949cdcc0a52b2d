/*
 * Deletes one ensemble device row from the local database on IO, then on Main sets loading and
 * publishes a deleted status for that device.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun EnsembleRepo.deleteEnsembleDeviceLocally(context: Context, deletedDevice: EnsembleDevice) {
    CoroutineScope(Dispatchers.IO).launch {
        val db = DatabaseHelper.getInstance(context).systemDao()
        db.deleteThisEnsembleDevice(deletedDevice)
        withContext(Dispatchers.Main) {
            setLoading()
            // The true flag is posted without checking the DAO call's outcome; an exception there
            // ends the coroutine before this runs.
            deviceDeleted.value = EnsembleRepo.EnsembleDeviceStatus(deletedDevice, true)
        }
    }
}
