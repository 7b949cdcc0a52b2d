/*
 * Forwards connection failures to the task listener as FAILED_CONNECT_TO_XBEEE. The blackstart
 * variant also logs the serial number and passes the BleError held in the shared Ref, while the
 * other variant sends the task alone.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.DiscoveredDevices

import kotlin.jvm.internal.Ref

import timber.log.Timber

suspend fun reportBlackstartConnectFailure(
    discoveredDevices: DiscoveredDevices,
    taskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener,
    error: Ref.ObjectRef<BleError>
) {
    Timber.i("#blackstart: BLEConnection error for BlackStart  : ${discoveredDevices.ensembleDevice?.serialNumber}")
    // The error is taken from the Ref at call time, so it is whatever the caller last stored
    // there.
    taskUpdateListener.onTaskUpdate(XBeeTask.FAILED_CONNECT_TO_XBEEE, error.element)
}

suspend fun reportXbeeConnectFailure(
    taskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener
) {
    taskUpdateListener.onTaskUpdate(XBeeTask.FAILED_CONNECT_TO_XBEEE)
}
