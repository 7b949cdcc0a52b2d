package com.dalvaza.installer.core.data.envoy

data class EnvoyCommunicationDeviceConnectivityStatus(
    var isCellularModemPresent: Boolean = false,
    var isCommsKitPresent: Boolean = false,
    var isWifiEthernetPresent: Boolean = false,
    var isValidCommKitSerialNum: Boolean = false,
    var isEnvoyConStatusRequestedFromApi: Boolean = false,
    var isWeakCellModemStrength: Boolean = false,
) {
    /**
     * Connection to IG needs only wifi/ethernet. Otherwise, when the cell modem is not mandated,
     * wifi/ethernet and the comms kit must both be present. In every other case all four devices
     * and a valid serial are needed and the signal must not be weak.
     */
    fun isAllDeviceConnectedState(isConnectedToIG: Boolean, shouldNotMandateForCellModem: Boolean): Boolean {
        if (isConnectedToIG) {
            return isWifiEthernetPresent
        } else if (shouldNotMandateForCellModem) {
            return isWifiEthernetPresent && isCommsKitPresent
        }
        // A weak cell signal fails the check even when every device is present.
        return if (isWeakCellModemStrength
            || isCellularModemPresent.not()
            || isCommsKitPresent.not()
            || isValidCommKitSerialNum.not()
            || isWifiEthernetPresent.not()) false
        else true
    }

    /**
     * True when the cell modem signal is weak while the cell modem, comms kit, a valid comms kit
     * serial number and wifi/ethernet are all present.
     */
    fun isWeakCellModemState(): Boolean {

        return isWeakCellModemStrength
            && isCellularModemPresent
            && isCommsKitPresent
            && isValidCommKitSerialNum
            && isWifiEthernetPresent
    }
}
