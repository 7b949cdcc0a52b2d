/*
 * Logs the device list, saves it via DatabaseUtil with the last flag false on the caller's
 * dispatcher, then moves to Dispatchers.Main to update repo.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.repository.EnsembleRepo

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.DatabaseUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun saveOfflineDevices(
    repo: EnsembleRepo,
    devicesListOffline: ArrayList<EnsembleDevice>,
    context: Context,
    enSystem: EnSystem,
) {
    Timber.i("Offline mode-> Encharge details: $devicesListOffline")
    // The second value of the result tells whether the device is online
    val isOnline = DatabaseUtil()
        .saveEnsembleDevicesToDB(context, enSystem, devicesListOffline, false).second

    withContext(Dispatchers.Main) {
        // setLoading runs only when that second value is true; networkError gets the
        // network_unavailable string in both cases.
        if (isOnline) repo.setLoading()
        repo.networkError.value = context.getString(R.string.network_unavailable)
    }
}
