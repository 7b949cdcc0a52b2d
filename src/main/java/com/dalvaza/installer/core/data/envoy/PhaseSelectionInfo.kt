/*
 * Holds a device's serial number, type and manPhInd value, none nullable.
 */
package com.dalvaza.installer.core.data.envoy

data class PhaseSelectionInfo (

    var serialNum: String,
    var deviceType: String,
    var manPhInd: String
    )
