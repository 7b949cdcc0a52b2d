/*
 * Nested status under DeviceStatus; state defaults to NOT_CONNECTED, statusName must be given.
 */
package com.dalvaza.installer.model.data

data class DeviceSubStatus(
    var state: State = State.NOT_CONNECTED,
    var statusName: String
)
