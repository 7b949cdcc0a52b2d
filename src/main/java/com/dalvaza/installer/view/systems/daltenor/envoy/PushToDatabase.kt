/*
 * Hands a batch of device rows and its offline flag to a database helper. Afterwards, on the main
 * thread, it calls setLoading and sets responseData to true to signal the push finished.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EnvoyDeviceDetailRepo.pushToDatabase(
    context: Context,
    list: ArrayList<*>,
    deviceType: DeviceType,
    offline: Boolean
) {

    val databaseUtil = SystemHelpers.createDatabaseUtil(Unit)
    databaseUtil.storeNewDataAsync(context, list, deviceType, offline)

    // Both UI-facing updates run on Dispatchers.Main after storeNewDataAsync has returned, in the
    // order shown.
    withContext(Dispatchers.Main) {
        setLoading()
        responseData.value = true
    }
}
