package com.dalvaza.installer.core.data.envoy

/**
 * Holds the Wi-Fi configuration status: whether the API response was received,
 * whether configuration succeeded and whether it was skipped.
 */
class WifiConfigurationInfo {

    /**
     * All three flags start false and are independent, so skipped and configured can both be set.
     */
    var isApiResponseReceived = false

    var isConfigured = false

    var isSkipped = false

}
