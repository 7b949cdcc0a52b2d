/*
 * Tells the task listener that connecting to the XBee failed.
 */
package com.dalvaza.installer.utils.service

internal fun reportConnectFailure(xbeeTaskUpdateListener: XbeeEnsembleDataManager.XBeeTaskUpdateListener) {
    xbeeTaskUpdateListener.onTaskUpdate(
        XBeeTask.FAILED_CONNECT_TO_XBEEE
    )
}
