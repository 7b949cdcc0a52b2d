/*
 * Logs the device serial number, then reports FAILED_CONNECT_TO_XBEEE to the task listener, with
 * the optional BLE error passed along as the update's data.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnsembleDevice

import timber.log.Timber

internal fun reportDeviceConnectionError(
    device: EnsembleDevice?,
    xbeeTaskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener,
    reason: BleError?
) {
    Timber.i("#blackstart: ${"BLEConnection error : ${device?.serialNumber}"}")
    xbeeTaskUpdateListener.onTaskUpdate(
        XBeeTask.FAILED_CONNECT_TO_XBEEE,
        data = reason
    )
}
