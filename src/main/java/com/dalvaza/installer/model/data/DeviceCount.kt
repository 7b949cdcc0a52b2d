package com.dalvaza.installer.model.data

/**
 * Holds the info for a device type: its count and last count,
 * the allowed range and the enabled and visible flags.
 */
data class DeviceCount(
    var deviceType: String,
    var count: Int = 0,
    var lastCount: Int = 0,
    var maxVal: Int = 9999,
    var minValue: Int = 0,
    var isEnabled: Boolean = true,
    var isVisible: Boolean = true,
    var deviceTypeRef: DeviceType
)
