/*
 * Reads every range-test device from the DAO on the caller's dispatcher and logs each one. It then
 * runs SetRequestedDevicesAction with the list on the main thread.
 */
package com.dalvaza.installer.view.support.rangetest

import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun loadRequestedDevices(databaseHelper: DatabaseHelper, repo: RangeTestRepo) {
    val devices = ArrayList(databaseHelper.rangeTestDao().getAllRangeTestDevices())
    // The safe call is there so that a null entry is logged as null.
    devices.forEach { device -> Timber.i("Device is %s", device?.toString()) }
    withContext(Dispatchers.Main) {
        SetRequestedDevicesAction(devices, repo).run()
    }
}
