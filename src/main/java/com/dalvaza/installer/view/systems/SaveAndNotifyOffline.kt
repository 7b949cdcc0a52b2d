/*
 * Saves the devices via DatabaseUtil with the last flag true, running repo updates on
 * Dispatchers.Main while the save stays on the caller's dispatcher.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveAndNotifyOffline(
    repo: EnsembleRepo,
    context: Context,
    enSystem: EnSystem,
    devicesListOffline: ArrayList<EnsembleDevice>,
) {
    withContext(Dispatchers.Main) {
        repo.setLoading()
    }
    // The second value of the result tells whether the device is online
    val isOnline = DatabaseUtil()
        .saveEnsembleDevicesToDB(context, enSystem, devicesListOffline, true).second
    withContext(Dispatchers.Main) {
        // A second setLoading call happens only when that value is true; responseData is set to
        // true either way.
        if (isOnline) repo.setLoading()
        repo.responseData.value = true
    }
}
