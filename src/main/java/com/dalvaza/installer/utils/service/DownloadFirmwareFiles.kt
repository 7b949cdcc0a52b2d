/*
 * Resolves which firmware URL to use, fetches that URL's package-version metadata and upgrade file
 * list, and can then download the firmware. It picks a URL from the upgrade URL list by FIRMWARE
 * variant, or takes a developer override URL when that option is set, and then checks that app
 * versions can be fetched. Early failures are reported to the listener on the main dispatcher and
 * end the call. When downloading, the package-info files are fetched first, then the build time is
 * stored in the manager's field for that variant, and the firmware download starts with a
 * DownloadFirmwareCallback.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.data.EnvoyFirmware
import com.dalvaza.installer.model.data.EnvoyPackageVersion
import com.dalvaza.installer.model.data.FirmwareVersion
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.CallCompleteListener
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

suspend fun EnvoyFirmwareManager.downloadFirmwareFiles(
    context: Context,
    callCompleteListener: CallCompleteListener<Any?>?,
    firmwareVersion: FIRMWARE,
    downloadFirmware: Boolean,
    filePath: String
) {
    //getting url for download
    val envoyUpgradeUrls = fetchEnvoyUpgradeUrl(context)
    // If the upgrade URLs can't be fetched, the listener is told on the Main dispatcher and
    // nothing else runs.
    if (envoyUpgradeUrls == null) {
        withContext(Dispatchers.Main) {
            notifyUrlFailure(callCompleteListener)
        }
        return
    }
    // Index mapping: 0 is master, 1 ensemble, 2 ensemble 6.1 and 3 ensemble 7.0, and any other
    // variant such as DEFAULT falls back to 0. The ENSEMBLE_7_0 case needs at least four entries
    // in the list.
    var firmwareUrl: String? = when (firmwareVersion) {
        FIRMWARE.MASTER -> {
            envoyUpgradeUrls[0]
        }

        FIRMWARE.ENSEMBLE -> {
            envoyUpgradeUrls[1]
        }
        FIRMWARE.ENSEMBLE_6_1 -> {
            envoyUpgradeUrls[2]
        }
        FIRMWARE.ENSEMBLE_7_0 -> {
            envoyUpgradeUrls[3]
        }
        else -> {
            envoyUpgradeUrls[0]
        }
    }
    // The override replaces whichever URL was picked above, for every variant. If the flag is set
    // but the stored URL is null or empty, the call stops with notifyMasterUrlMissing.
    val isMasterUrlOverridden = DevPreferencesManager.getInstance(context)?.overrideMasterUrl == true
    if (isMasterUrlOverridden) {
        firmwareUrl = DevPreferencesManager.getInstance(context)?.masterOverrideUrl ?: ""
        if (firmwareUrl.isEmpty()) {
            withContext(Dispatchers.Main) {
                notifyMasterUrlMissing(callCompleteListener)
            }
            return
        }
    }

    // Only a null app-versions result is checked, and it is reported as onComplete(false, null).
    val appVersionResult = fetchAppVersions(context)
    if (appVersionResult == null) {
        withContext(Dispatchers.Main) {
            callCompleteListener?.onComplete(false, null)
        }
        return
    }

    // Both requests use the same chosen URL, and each result stays null when firmwareUrl is null.
    val firmwarePackageVersionsResponse = firmwareUrl?.let { fetchPackageVersions(it) }
    val firmwareFilesResponse = firmwareUrl?.let { fetchUpgradeFiles(it) }

    var firmwareVersionData: FirmwareVersion? = null
    if (firmwarePackageVersionsResponse != null) {
        // The version comes from the first package with platform "am33" and type "app". If no
        // package matches, firmwareVersionData stays null.
        val firmwareVersionObject =
            firmwarePackageVersionsResponse.packages?.stream()
                ?.filter { firmwarePackage: EnvoyPackageVersion -> firmwarePackage.platform == "am33" && firmwarePackage.type == "app" }
                ?.findFirst()
        if (firmwareVersionObject?.isPresent == true) {
            val firmwareVersionString =
                Version(firmwareVersionObject.get().version).toString()
            if (firmwareVersionString != null) {
                firmwareVersionData =
                    FirmwareVersion(
                        firmwareVersionString,
                        firmwarePackageVersionsResponse.buildTimeGMT,
                        ""
                    )
            }
        }
    }
    // With an override, the same version and URL fill all four slots of EnvoyFirmware, so every
    // variant points at the override build.
    if (isMasterUrlOverridden) {
        PreferencesManager.getInstance(context)?.saveEnlightenEnvoyFirmwareVersions(
            EnvoyFirmware(
                firmwareVersionData,
                firmwareVersionData,
                firmwareVersionData,
                firmwareVersionData,
                firmwareUrl,
                firmwareUrl,
                firmwareUrl,
                firmwareUrl
            )
        )
        withContext(Dispatchers.Main) {
            saveFirmwareResponse(callCompleteListener, firmwarePackageVersionsResponse)
        }
    }
    Timber.i("Firmware Version: %s", firmwareVersionData)

    // With downloadFirmware false, the call ends after the metadata steps and downloads no files.
    if (!downloadFirmware) {
        return
    }
    //download firmware pkg info files
    if (firmwareUrl == envoyUpgradeUrls[2]) {
        // When the chosen URL equals the 6.1 URL (index 2), the package-info files are fetched
        // from the ensemble URL (index 1) instead. The variant passed on is still the requested
        // one.
        downloadFirmwarePkgInfoFiles(
            context,
            envoyUpgradeUrls[1],
            filePath,
            firmwareVersion
        )
    } else {
        downloadFirmwarePkgInfoFiles(
            context,
            firmwareUrl,
            filePath,
            firmwareVersion
        )
    }

    // Without a package-versions response, no build time is stored and no firmware download
    // starts.
    if (firmwarePackageVersionsResponse != null) {
        // Only the field that matches the variant is updated. Variants not listed leave every
        // field unchanged.
        when (firmwareVersion) {
            FIRMWARE.ENSEMBLE -> {
                buildTimeEnsemble =
                    firmwarePackageVersionsResponse.buildTimeGMT
            }

            FIRMWARE.ENSEMBLE_6_1 -> {
                buildTimeEnsemble_6_1 =
                    firmwarePackageVersionsResponse.buildTimeGMT
            }

            FIRMWARE.ENSEMBLE_7_0 -> {
                buildTimeEnsemble_7_0 =
                    firmwarePackageVersionsResponse.buildTimeGMT
            }

            FIRMWARE.DEFAULT -> {
                buildTimeDefault = firmwarePackageVersionsResponse.buildTimeGMT
            }

            FIRMWARE.MASTER -> {
                buildTimeMaster = firmwarePackageVersionsResponse.buildTimeGMT
            }

            else -> {
            }
        }
        val buildTimeGMT = firmwarePackageVersionsResponse.buildTimeGMT
        firmwareUrl?.let {
            // The callback receives the listener, URL, build time and upgrade file list, so the
            // download outcome is handled through it.
            downloadEnvoyFirmware(
                context, it, filePath,
                com.dalvaza.installer.controller.DownloadFirmwareCallback(
                    callCompleteListener,
                    firmwareUrl,
                    buildTimeGMT,
                    firmwareFilesResponse
                )
            )
        }
    }
}
