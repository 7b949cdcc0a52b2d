/*
 * Runs one Bluetooth LE scan for the XbeeEnsembleDataManager and reports failure through the task
 * listener. It stores the context and target device on the manager, clears bleDevice and
 * detectedDevices, checks permissions, then starts the scanner with a new ScanForDevicesCallback.
 * After waiting scanInterval it stops the scan unless in blackstart mode. If bleDevice is still
 * null at that point, it sends SCAN_FAILED on the main thread.
 */
package com.dalvaza.installer.utils.service

import android.annotation.SuppressLint
import android.content.Context
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.remote.ServerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

@SuppressLint("MissingPermission")
internal suspend fun XbeeEnsembleDataManager.scanForDevices(
    isBlackstart: Boolean,
    ensembleDevice: EnsembleDevice?,
    context: Context,
    scanInterval: Long,
    taskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener,
) {
    // Outside blackstart mode a null ensembleDevice returns at once, without any listener update.
    if (!isBlackstart && ensembleDevice == null) return

    ctx = context
    this.ensembleDevice = ensembleDevice
    // Cleared so that a device left from an earlier call cannot hide a failure at the null check
    // after the delay.
    bleDevice = null

    // Only the first component of the result is used; a denial reports SCAN_FAILED and starts no
    // scan.
    val (isGranted) = isNecessaryPermissionsGranted(context)
    if (!isGranted) {
        withContext(Dispatchers.Main) { taskUpdateListener.onTaskUpdate(XBeeTask.SCAN_FAILED) }
        return
    }

    Timber.i("Permissions granted")
    Timber.i("Detected Devices size: ${detectedDevices.size}")
    detectedDevices.clear()
    Timber.i("Cleared Detected Devices size: ${detectedDevices.size}")

    scanCallback = ScanForDevicesCallback(isBlackstart, taskUpdateListener, ensembleDevice, this)
    Timber.i("#blackstart: Starting ble scan called")
    // If the adapter or its scanner is null, no scan starts, yet the call still waits out the
    // interval and then reports failure.
    bluetoothAdapter?.bluetoothLeScanner?.startScan(scanCallback)

    // Blackstart scans keep running; otherwise the scan stops after the interval
    delay(scanInterval)
    if (!isBlackstart) {
        Timber.i("Stopping the scan")
        stopScan()
    }

    // Reached once the interval has passed; a blackstart scan goes on after SCAN_FAILED is sent.
    Timber.i("BLE device: ${ServerHelper.gson.toJson(bleDevice)}")
    if (bleDevice == null) withContext(Dispatchers.Main) {
        taskUpdateListener.onTaskUpdate(XBeeTask.SCAN_FAILED, bleDevice)
    }
}
