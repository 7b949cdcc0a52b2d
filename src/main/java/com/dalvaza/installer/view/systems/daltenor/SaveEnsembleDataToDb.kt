/*
 * Saves scanned ensemble devices against the site that SiteDataManager currently holds. It then
 * switches to the main thread, where saveEnsembleDataToDbOnMain logs the scan and publishes the
 * response.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves ensemble devices to DB using [SiteDataManager]'s site and publishes
 * the save result.
 */
internal suspend fun saveEnsembleDataToDb(
    context: Context,
    devicesListOffline: ArrayList<EnsembleDevice>,
    repo: AddDeviceSerialsRepo,
    deviceType: DeviceType
) {
    val dbUtils = SystemHelpers.createDatabaseUtil()
    val site = SiteDataManager.getInstance().site
    // Only the second element of the returned pair is kept, as the online flag. The first element
    // is discarded, and the final argument is true here.
    val isOnline = dbUtils.saveEnsembleDevicesToDB(
        context,
        site,
        devicesListOffline,
        true
    ).second
    // The online flag decides whether setLoading runs on the main thread.
    withContext(Dispatchers.Main) {
        saveEnsembleDataToDbOnMain(isOnline, repo, context, deviceType)
    }
}
