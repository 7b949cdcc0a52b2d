package com.dalvaza.installer.core.data.envoy

/**
 * Object to hold the envoy information which will be used in installer app UI.
 */
class EnvoyInfoForAPModeUI {
    var id: Int = 0
    var name: String? = null
    var serialNumber: String? = null
    var lastReport: String? = null
    var ip: String? = null

    /**
     * True if the envoy is connected to Enlighten.
     */
    var isEnvoyEnlightenConnected = false

    var isConnectedViaWifi = false
    var isCellularError = false
    var connectedToEnlighten: Boolean = false

    /**
     * true if the envoy is in AP mode.
     */
    var apMode: Boolean = false

    /**
     * If enlighten updated has started on non ap mode
     */
    var isUpdateViaEnlightenStartedInNonApMode = false
    var connectionDetailsCellular: ConnectionDetails? = null
    var connectionDetailsWifi: ConnectionDetails? = null
    var connectionDetailsEthernet: ConnectionDetails? = null
    /**
     * Null means the wifi/ethernet state has not been set, which is distinct from false.
     */
    var isWifiOrEthernetConnected: Boolean? = null
    var provisionUIEnabled: Boolean = false

    /**
     * Target version of a pending update, kept apart from envoySwVersion, the installed one.
     */
    var envoySWUpdateToVersion: String? = null
    /**
     * Zero means no update time has been recorded.
     */
    var firmwareLastUpdatedAt: Long = 0L

    //This is the actual version in the envoy
    var envoySwVersion: String? = null

    // True if the envoy software is up to date.
    var envoySWUptodate: Boolean = false
    var wifiConfigurationStatus: WifiConfigurationInfo? = null
}
