package com.dalvaza.installer.firmwaredownload

/**
 * Each field is nullable, so a consumer must allow for any variant having no FirmwareVersion.
 */
class EnvoyFirmware constructor(
    var default: FirmwareVersion?,
    var envoy50: FirmwareVersion?,
    var iq7am50: FirmwareVersion?,
    var ensemble: FirmwareVersion?,
    var ensemble71: FirmwareVersion?,
    var ensemble72: FirmwareVersion?,
    var ieeeCompliance73: FirmwareVersion?,
    var ensemble80: FirmwareVersion?,
    var ensemble3Emea: FirmwareVersion?,
    var ensemble3Row: FirmwareVersion?
) {
    /** The 6.1 and 7.0 builds the system status screen recommends; unset, it names the version itself. */
    var ensemble_6_1: FirmwareVersion? = null
    var ensemble_7_0: FirmwareVersion? = null
}
