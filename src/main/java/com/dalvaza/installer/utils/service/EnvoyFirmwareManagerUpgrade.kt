/*
 * Fetches firmware version listings and upgrade-file manifests for four package channels (envoy,
 * ensemble, ensemble 6.1, ensemble 7.0), then saves the chosen versions to preferences and reports
 * them to the caller. A developer override skips the cloud lookup and goes straight to the master
 * package. Any cloud failure during setup ends the call with a status bundle delivered on the main
 * thread. The network fetches run one after another in the calling coroutine, while listener
 * callbacks switch to Dispatchers.Main. The manager's buildTimeDefault is set just before the
 * envoy download starts.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.model.data.EnvoyFirmware
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.FirmwareVersion
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.CallCompleteListener
import com.dalvaza.installer.utils.Constants.BundleKeys
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * When downloadFirmware is false, the function stops after saving and reporting versions, so no
 * package-info or firmware files are downloaded.
 */
internal suspend fun EnvoyFirmwareManager.upgradeFirmware(context: Context, downloadFirmware: Boolean, callCompleteListener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>) {

    // The `== true` comparison treats a null preferences instance the same as an unset flag, so
    // either case takes the normal cloud path.
    if (DevPreferencesManager.getInstance(context)?.overrideMasterUrl == true) {
        downloadFirmware(context, downloadFirmware, callCompleteListener, FIRMWARE.MASTER, "master_package")
        return
    }

    val urls = fetchEnvoyUpgradeUrl(context)
    if (urls == null) {
        // Report the cloud error to the listener on the main thread
        withContext(Dispatchers.Main) {
            val status = Bundle()
            // Only the HTTP status is copied from cloudErrorResponse into a fresh bundle, so the
            // listener sees no other keys from that response.
            val b = com.dalvaza.installer.utils.NetworkUtil.cloudErrorResponse(context)
            status.putInt(BundleKeys.KEY_CLOUD_HTTP_STATUS, b.getInt(BundleKeys.KEY_CLOUD_HTTP_STATUS))
            callCompleteListener.onCallComplete(status)
        }
        return
    } else {
        // The list must hold at least four entries, at positions 0 to 3 in channel order. Any
        // entry may be null, which is why every later fetch for that channel is guarded.
        val envoyUrl = urls[0]
        val ensembleUrl = urls[1]
        val ensemble6Url = urls[2]
        val ensemble70Url = urls[3]

        // The result is used only as a gate. A null return is reported exactly like a failed URL
        // lookup, and nothing else is fetched.
        if (fetchAppVersions(context) == null) {
            // Report the cloud error to the listener on the main thread
            withContext(Dispatchers.Main) {
                val status = Bundle()
                val b = com.dalvaza.installer.utils.NetworkUtil.cloudErrorResponse(context)
                status.putInt(BundleKeys.KEY_CLOUD_HTTP_STATUS, b.getInt(BundleKeys.KEY_CLOUD_HTTP_STATUS))
                callCompleteListener.onCallComplete(status)
            }
            return
        }
        // ===== Fetching versions list json =====
        var envoyPackage : EnvoyPackageVersionsResponse? = null
        if (envoyUrl != null) {
            envoyPackage = fetchPackageVersions(envoyUrl)
        }

        var ensemblePackage: EnvoyPackageVersionsResponse? = null
        if (ensembleUrl != null) {
            ensemblePackage = fetchPackageVersions(ensembleUrl)
        }

        var ensemble61Package: EnvoyPackageVersionsResponse? = null
        if (ensemble6Url != null) {
            ensemble61Package = fetchPackageVersions(ensemble6Url)
        }

        var ensemble70Package: EnvoyPackageVersionsResponse? = null
        if (ensemble70Url != null) {
            ensemble70Package = fetchPackageVersions(ensemble70Url)
        }

        // ===== Fetching upgrade files json =====
        var envoyUpgradeFiles: EnvoyUpgradeFilesResponse? = null
        if (envoyUrl != null) {
            envoyUpgradeFiles = fetchUpgradeFiles(envoyUrl)
        }

        var ensembleUpgradeFiles: EnvoyUpgradeFilesResponse? = null
        if (ensembleUrl != null) {
            ensembleUpgradeFiles = fetchUpgradeFiles(ensembleUrl)
        }

        var ensemble61UpgradeFiles: EnvoyUpgradeFilesResponse? = null
        if (ensemble6Url != null) {
            ensemble61UpgradeFiles = fetchUpgradeFiles(ensemble6Url)
        }

        var ensemble70UpgradeFiles: EnvoyUpgradeFilesResponse? = null
        if (ensemble70Url != null) {
            ensemble70UpgradeFiles = fetchUpgradeFiles(ensemble70Url)
        }

        // The version comes from the first package whose platform is "am33" and whose type is
        // "app", normalised through Version(...).toString(). It is paired with the listing's
        // buildTimeGMT and an empty third field. No match gives null. The three blocks below apply
        // the same rule to the other channels.
        val defaultVersion = if (envoyPackage != null) {
            val version = envoyPackage.getPackages()?.find { item ->
                item.getPlatform() == "am33" && item.getType() == "app"
            }?.let { item ->
                Version(item.getVersion()).toString()?.let { it ->
                    FirmwareVersion(it, envoyPackage.buildTimeGMT, "")
                }
            }
            version
        } else {
            null
        }

        val ensembleVersion = if (ensemblePackage != null) {
            ensemblePackage.getPackages()?.find { item ->
                item.platform == "am33" && item.getType() == "app"
            }?.let { item ->
                Version(item.getVersion()).toString()?.let { it ->
                    FirmwareVersion(it, ensemblePackage.buildTimeGMT, "")
                }
            }
        } else {
            null
        }

        val ensemble61Version = if (ensemble61Package != null) {
            ensemble61Package.getPackages()?.find { item ->
                item.platform == "am33" && item.getType() == "app"
            }?.let { item ->
                Version(item.getVersion()).toString()?.let { it ->
                    FirmwareVersion(it, ensemble61Package.buildTimeGMT, "")
                }
            }
        } else {
            null
        }

        val ensemble70Version = if (ensemble70Package != null) {
            ensemble70Package.getPackages()?.find { item ->
                item.platform == "am33" && item.getType() == "app"
            }?.let { item ->
                Version(item.getVersion()).toString()?.let { it ->
                    FirmwareVersion(it, ensemble70Package.buildTimeGMT, "")
                }
            }
        } else {
            null
        }

        Timber.i("Firmware defaultVersion : " + defaultVersion)
        Timber.i("Firmware ensembleVersion : " + ensembleVersion)
        Timber.i("Firmware ensembleVersion 6.1: " + ensemble61Version)
        Timber.i("Firmware ensembleVersion 7.0: " + ensemble70Version)

        // Versions are saved only when the envoy or base ensemble version exists. A result with
        // only 6.1 or 7.0 versions is not persisted, though the lambda below still receives it.
        if (defaultVersion != null || ensembleVersion != null) {
            PreferencesManager.getInstance(context)?.saveEnlightenEnvoyFirmwareVersions(EnvoyFirmware(defaultVersion, ensembleVersion, ensemble61Version, ensemble70Version, envoyUrl, ensembleUrl, ensemble6Url, ensemble70Url))
        }
        (withContext(Dispatchers.Main) {
            upgradeFirmwareVersionsLambda(this@upgradeFirmware, envoyPackage, ensemblePackage,  ensemble61Package, ensemble70Package)
        })

        if (!downloadFirmware) return

        // Each channel's package-info XML gets its own fixed file name and FIRMWARE type. URLs are
        // passed even when null.
        downloadFirmwarePkgInfoFiles(context, envoyUrl, "mobile_pkg_info.xml", FIRMWARE.ENVOY)
        downloadFirmwarePkgInfoFiles(context, ensembleUrl, "ensemble_mobile_pkg_info.xml", FIRMWARE.ENSEMBLE)
        downloadFirmwarePkgInfoFiles(context, ensemble6Url, "ensemble_6_1_mobile_pkg_info.xml", FIRMWARE.ENSEMBLE_6_1)
        downloadFirmwarePkgInfoFiles(context, ensemble70Url, "ensemble_7_0_mobile_pkg_info.xml", FIRMWARE.ENSEMBLE_7_0)

        if (envoyPackage != null && envoyUrl != null) {
            // buildTimeDefault must be set before downloadEnvoyFirmware starts. The envoy download
            // runs only when both its listing and URL exist. The callback is given the other
            // channels' packages, URLs and every upgrade-file manifest.
            buildTimeDefault = envoyPackage.buildTimeGMT
            downloadEnvoyFirmware(context, envoyUrl, "envoy", upgradeFirmwareCallback(this, ensemblePackage, ensembleUrl, ensemble61Package, ensemble6Url, ensemble70Package, ensemble70Url, envoyUrl, envoyUpgradeFiles, ensembleUpgradeFiles, ensemble61UpgradeFiles, ensemble70UpgradeFiles))
        }
    }

}
