package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.IntegratorGateway

import timber.log.Timber

/**
 * Notifies the optional callback with the stored gateways and system,
 * then logs the id of the first stored system.
 *
 * @param listener optional callback
 */

class SystemUpdateLogger(
    val listener: ((List<IntegratorGateway>, EnSystem) -> Unit)?,
    val allIntegratorGateways: List<IntegratorGateway>,
    val enSystem: EnSystem,
    val systemList: List<EnSystem>
) {

     /**
      * Calls the listener first, so the log line is written even when listener is null; throws
      * IndexOutOfBoundsException if systemList is empty, after the callback has already run.
      */
     fun invokeSuspend() {
        listener?.invoke(allIntegratorGateways, enSystem)
        Timber.i("Updated system ${systemList[0].systemId} to the database")
    }
}
