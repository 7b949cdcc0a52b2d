/*
 * Logs the device serial number and then notifies the task listener with ENSEMBLE_DATA_FETCHED to
 * report a completed fetch.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.EnsembleDevice

import timber.log.Timber

internal fun reportEnsembleDataFetched(
    device: EnsembleDevice?,
    xbeeTaskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener,
) {
    Timber.i("#blackstart: ${"Successfully fetched  : ${device?.serialNumber}"}")
    xbeeTaskUpdateListener.onTaskUpdate(XBeeTask.ENSEMBLE_DATA_FETCHED)
}
