/*
 * Suspending helper that asks the firmware manager for one firmware version's resource URL,
 * returning nothing to its caller.
 */
package com.dalvaza.installer.view.sitelisting

import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion

internal suspend fun fetchUpgradeResource(
    envoyFirmwareManager: EnvoyFirmwareManager,
    version: EnvoyFirmwareVersion
) {
    envoyFirmwareManager.fetchFirmwareResourceUrl(version)
}
