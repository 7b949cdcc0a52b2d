package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the new data in the DB and publishes the result on the main thread.
 */
internal suspend fun pushToDatabase(
    context: Context,
    dataList: List<Any?>,
    deviceType: DeviceType,
    offline: Boolean,
    repo: AddDeviceSerialsRepo
) {
    val dbUtils = SystemHelpers.createDatabaseUtil()
    // The returned flag reports offline status, not success, and is inverted when published.
    val isOffline = dbUtils.storeNewDataAsync(context, dataList, deviceType, offline)
    // Repo values are written on the main thread, after the store has finished.
    withContext(Dispatchers.Main) { pushToDatabaseOnMain(repo, isOffline) }
}
