package com.dalvaza.installer.model.data

/**
 * Holds the status of a firmware update
 * @param state: state of the update
 * @param statusText: optional status text to show in relation to the update.
 */
class FirmwareUpdateStatus(
    var state: FirmwareUpdateState, var statusText: String? = null
)
