/*
 * Mutable holder for an IP address and two status flags, both starting false.
 */
package com.dalvaza.installer.core.data.envoy

/**
 * ConnectionDetails.kt
 */
class ConnectionDetails {
  var ipAddress: String? = null
  var isConnected = false
  var isApiResponseReceived = false
}
