/*
 * Main-thread completion for saveEnsembleDataToDb that logs the all-devices-scanned event and then
 * reports success.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.repository.AddDeviceSerialsRepo

import android.content.Context
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.utils.logging.ActivationLogUtils

internal suspend fun saveEnsembleDataToDbOnMain(
    isOnline: Boolean,
    repo: AddDeviceSerialsRepo,
    context: Context,
    deviceType: DeviceType
) {
    // setLoading runs only when the save reported online. The log call and the true response run
    // in both cases.
    if (isOnline) {
        repo.setLoading()
    }
    ActivationLogUtils.logAllDevicesScannedEvent(repo.systemData.value, context, deviceType)
    repo.responseData.value = true
}
