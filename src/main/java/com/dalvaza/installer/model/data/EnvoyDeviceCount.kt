/*
 * Per-envoy device count list with current and previous ensemble flags; showSwapGateway defaults
 * to false.
 */
package com.dalvaza.installer.model.data

data class EnvoyDeviceCount(
    var envoyIndex:Int,
    var deviceCountList:ArrayList<DeviceCount>,
    val isUnassociated:Boolean,
    var envoySerialNumber:String,
    var isEnsemble:Boolean,
    var prevIsEnsemble:Boolean,
    var showSwapGateway: Boolean = false
)
