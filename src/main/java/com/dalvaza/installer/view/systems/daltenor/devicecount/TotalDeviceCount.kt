/*
 * One device total for the count list, with a mutable count.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.model.data.DeviceType

class TotalDeviceCount(
    val deviceName: String,
    var count: Int,
    val deviceType: DeviceType
)
