/*
 * Groups serialNumber, deviceEid and chanelEid, each nullable and null by default.
 */
package com.dalvaza.installer.model.data.envoy

data class ChannelDeviceData(
    var serialNumber: String? = null,
    var deviceEid: String? = null,
    var chanelEid: String? = null
)
