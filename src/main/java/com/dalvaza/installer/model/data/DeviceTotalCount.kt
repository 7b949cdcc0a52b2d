/*
 * Holds a device type label with a mutable count that starts at zero.
 */
package com.dalvaza.installer.model.data

data class DeviceTotalCount(
    var deviceType: String,
    var count: Int = 0
)
