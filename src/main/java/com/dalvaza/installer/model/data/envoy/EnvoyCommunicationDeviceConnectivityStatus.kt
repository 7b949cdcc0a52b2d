/*
 * Holds two mutable link flags: isAllDeviceConnected needs both to be true, while
 * isCommsKitConnected ignores the modem.
 */
package com.dalvaza.installer.model.data.envoy

data class EnvoyCommunicationDeviceConnectivityStatus (
  var cellularModem : Boolean,
  var commsKit : Boolean
) {
  fun isAllDeviceConnected(): Boolean {
    return cellularModem && commsKit
  }
  
  fun isCommsKitConnected(): Boolean {
    return commsKit
  }
}
