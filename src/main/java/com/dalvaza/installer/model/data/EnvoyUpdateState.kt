/*
 * Represents the result of an envoy firmware update check as one of four cases. Callers branch on
 * the case or use the two helpers below.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.FirmwareVersion

sealed class EnvoyUpdateState{

    data class NeedUpdate(
        val currentVersion: Version,
        val updateFirmwareVersion: FirmwareVersion
    ) : EnvoyUpdateState()

    data class NoUpdate(val currentVersion: Version) : EnvoyUpdateState()

    data class NoFirmwareFiles(
        val currentVersion: Version,
        val updateVersionText: String
    ) : EnvoyUpdateState()

    object None : EnvoyUpdateState()

    /**
     * Only NeedUpdate yields a non-null firmware; None yields two nulls.
     */
    val currentVersionAndFirmwareVersion: Pair<Version?, FirmwareVersion?>
        get() {
            return when (this) {
                is NeedUpdate -> Pair(currentVersion, updateFirmwareVersion)
                is NoUpdate -> Pair(currentVersion, null)
                is NoFirmwareFiles -> Pair(currentVersion, null)
                None -> Pair(null, null)
            }
        }

    /**
     * NoFirmwareFiles counts as an update even though its firmware half in the pair above is null.
     */
    fun hasUpdate(): Boolean {
        return when (this) {
            is NoFirmwareFiles,
            is NeedUpdate -> true
            else -> false
        }
    }
}
