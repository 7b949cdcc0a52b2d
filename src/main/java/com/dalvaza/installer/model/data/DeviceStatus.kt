/*
 * Mutable status entry for a device; only statusName lacks a default, so it must be given.
 */
package com.dalvaza.installer.model.data

data class DeviceStatus(
    var state: State = State.NONE,
    var statusName: String,
    var statusValue: String? = null,
    var subStatus: DeviceSubStatus? = null,
    var warning: String?= null,
    var provisionWarning: String?= null,
    var shouldShiftWarning: Boolean = false
)
