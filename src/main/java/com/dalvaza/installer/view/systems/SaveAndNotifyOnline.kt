/*
 * Marks repo as loading on Dispatchers.Main, saves the devices via DatabaseUtil with the last flag
 * true on the caller's dispatcher, then signals completion through responseData.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveAndNotifyOnline(
    repo: EnsembleRepo,
    context: Context,
    enSystem: EnSystem,
    devicesListOffline: ArrayList<EnsembleDevice>,
) {
    withContext(Dispatchers.Main) {
        repo.setLoading()
    }
    // The second value of the result tells whether the device is online
    val isOnline =
        DatabaseUtil().saveEnsembleDevicesToDB(context, enSystem, devicesListOffline, true).second
    withContext(Dispatchers.Main) {
        if (isOnline) repo.setLoading()
        repo.responseData.value = true
    }
}
