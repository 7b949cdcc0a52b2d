/*
 * Logs the blackstart command outcome with the device serial number and tells the listener
 * REQUEST_BLACKSTART_SUCCESS or REQUEST_FAILED, depending on the manager's cliResponseRecived
 * flag.
 */
package com.dalvaza.installer.utils.service

import com.dalvaza.installer.model.data.DiscoveredDevices

import timber.log.Timber

suspend fun reportBlackstartCommandExecuted(
    request: EnsembleRequest,
    discoveredDevices: DiscoveredDevices,
    manager: XbeeEnsembleDataManager,
    taskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener
) {
    Timber.i(
        "#blackstart: " + "CommandExecuted for BlackStart: ${request} " +
            "for serialNumber : ${discoveredDevices.ensembleDevice?.serialNumber} result: " +
            "${if (manager.cliResponseRecived) XBeeTask.REQUEST_BLACKSTART_SUCCESS else XBeeTask.REQUEST_FAILED}"
    )
    // The flag is read at call time, so the result reflects whatever relay handling last set it.
    if (manager.cliResponseRecived) {
        taskUpdateListener.onTaskUpdate(XBeeTask.REQUEST_BLACKSTART_SUCCESS)
    } else {
        taskUpdateListener.onTaskUpdate(XBeeTask.REQUEST_FAILED)
    }
}
