package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.local.preference.PreferencesManager

/**
 * The firmware packages the app downloads for the gateways, each kept in its own folder, and the
 * build time of the package last downloaded.
 */
object FirmwarePackageUtil {

    enum class FIRMWARE(val directory: String) {
        DEFAULT(""),
        ENVOY("envoy"),
        ENSEMBLE("ensemble"),
        ENSEMBLE_6_1("ensemble_6_1"),
        ENSEMBLE_7_0("ensemble_7_0"),
        MASTER("master_package"),
        ALL("")
    }

    /** The preference key of the package's build time. */
    private fun buildTimeKey(firmware: FIRMWARE): String =
        EnvoyFirmwareVersionInfo.values().firstOrNull { it.directory == firmware.directory && firmware.directory.isNotEmpty() }
            ?.buildTimeKey ?: "ENVOY_SOFTWARE_BUILD_TIME_${firmware.name}"

    /** The build time (GMT, seconds) of the package downloaded, 0 when there is none. */
    @JvmStatic
    fun getFirmwareBuildTime(context: Context?, firmware: FIRMWARE): Long =
        PreferencesManager.getInstance(context)?.getBuildTime(buildTimeKey(firmware)) ?: 0L
}
