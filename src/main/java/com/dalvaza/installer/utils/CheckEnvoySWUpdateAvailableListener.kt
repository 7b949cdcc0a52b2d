/*
 * Decides, once a call returns the latest package versions, which firmware download prompt to
 * show, if any. The callback compares each listed package's build time against the build time
 * saved in preferences. It writes each result into a boolean reference owned by the caller. It
 * then opens one prompt through FirmwareDownloadUtil, or clears that object's inProgress flag when
 * nothing is stale. List position decides the comparison: index 0 is checked against the default
 * build time, 1 against the ensemble one, 2 against the 6.1 one and 3 against the 7.0 one.
 */
package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * The four Ref.BooleanRef parameters are written as well as read, so whoever created the listener
 * can read the results after onComplete runs. Each flag keeps its earlier value when the response
 * has no entry at that list position or holds null there.
 */
class CheckEnvoySWUpdateAvailableListener<T>(
    val isEnvo4xUptoDate: Ref.BooleanRef,
    val context: Context,
    val isEnvo6xUptoDate: Ref.BooleanRef,
    private val ensembleSupportedCountry: Boolean,
    val isEnvo61xUptoDate: Ref.BooleanRef,
    val isEnvo70xUptoDate: Ref.BooleanRef,
    private val isMasterOverride: Boolean
) : CallCompleteListener<T> {
    override fun onComplete(success: Boolean, data: T?) {
        val list = data as List<EnvoyPackageVersionsResponse?>?
        if (success && list != null) {
            if (list.isNotEmpty()) {
                val first = list[0]
                if (first != null) {
                    isEnvo4xUptoDate.element =
                        first.buildTimeGMT == PreferencesManager.getInstance(
                            context
                        )!!.envoyPackageBuildTime
                }
            }
            if (list.size > 1) {
                val second = list[1]
                if (second != null) {
                    // Outside ensemble-supported countries, the three ensemble flags are forced to
                    // false whenever their entry exists, so only the default flag can end up true
                    // there.
                    isEnvo6xUptoDate.element =
                        if (ensembleSupportedCountry) second.buildTimeGMT == PreferencesManager.getInstance(
                            context
                        )!!.envoyPackageBuildTimeEnsemble else false
                }
            }
            if (list.size > 2) {
                val third = list[2]
                if (third != null) {
                    isEnvo61xUptoDate.element =
                        if (ensembleSupportedCountry) third.buildTimeGMT == PreferencesManager.getInstance(
                            context
                        )!!.envoyPackageBuildTimeEnsemble6_1 else false
                }
            }
            if (list.size > 3) {
                val fourth = list[3]
                if (fourth != null) {
                    isEnvo70xUptoDate.element =
                        if (ensembleSupportedCountry) fourth.buildTimeGMT == PreferencesManager.getInstance(
                            context
                        )!!.envoyPackageBuildTimeEnsemble7_0 else false
                }
            }
            // These start empty, so with no stored firmware-versions record the ensemble prompts
            // below receive an empty version and the dialog falls back to its version-less text.
            var envoyFormatVersion: String = ""
            var ensembleFormatVersion: String = ""
            var ensemble61FormatVersion: String = ""
            var ensemble70FormatVersion: String = ""
            val firmwareVersionsResponse =
                PreferencesManager.getInstance(context)?.enlightenEnvoyFirmwareVersions
            if (firmwareVersionsResponse != null) {
                ensembleFormatVersion = firmwareVersionsResponse.ensemble?.versionName.toString()
                envoyFormatVersion= firmwareVersionsResponse.default?.versionName.toString()
                ensemble61FormatVersion = firmwareVersionsResponse.ensemble_6_1?.versionName.toString()
                ensemble70FormatVersion = firmwareVersionsResponse.ensemble_7_0?.versionName.toString()

                Timber.i("Default Version : $envoyFormatVersion Ensemble Version : $ensembleFormatVersion Ensemble61 Version : $ensemble61FormatVersion Ensemble70 Version : $ensemble70FormatVersion")
            }
            if (ensembleSupportedCountry) {
                // If all four flags are stale, nothing is treated as downloaded yet. A master
                // override then asks for the single master package; otherwise ALL requests every
                // package.
                if (!isEnvo4xUptoDate.element && !isEnvo6xUptoDate.element && !isEnvo61xUptoDate.element && !isEnvo70xUptoDate.element) {
                    // Envoy packages not downloaded yet
                    Timber.i("Ensemble System : Firmware files are not downloaded")
                    if (isMasterOverride) {
                        FirmwareDownloadUtil.showEnvoyUpdateAlert(
                            context,
                            "",
                            FirmwarePackageUtil.FIRMWARE.MASTER
                        )
                    } else {
                        FirmwareDownloadUtil.showEnvoyUpdateAlert(
                            context,
                            "",
                            FirmwarePackageUtil.FIRMWARE.ALL
                        )
                    }
                } else if (!isEnvo70xUptoDate.element) {
                    // The checks run newest first, so each call shows at most one prompt. For
                    // example, with 7.0 current but 6.1 and default stale, the 6.1 prompt shows
                    // and the default one waits for a later check.
                    Timber.i("Ensemble System : Ensemble 7.0 Firmware update available")
                    FirmwareDownloadUtil.showEnvoyUpdateAlert(
                        context,
                        ensemble70FormatVersion,
                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_7_0
                    )
                } else if (!isEnvo61xUptoDate.element) {
                    Timber.i("Ensemble System : Ensemble 6.1 Firmware update available")
                    FirmwareDownloadUtil.showEnvoyUpdateAlert(
                        context,
                        ensemble61FormatVersion,
                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE_6_1
                    )
                } else if (!isEnvo6xUptoDate.element) {
                    Timber.i("Ensemble System : Ensemble 6.0 Firmware update available..")
                    FirmwareDownloadUtil.showEnvoyUpdateAlert(
                        context,
                        ensembleFormatVersion,
                        FirmwarePackageUtil.FIRMWARE.ENSEMBLE
                    )
                } else if (!isEnvo4xUptoDate.element) {
                    Timber.i("Ensemble System : Default Envoy Firmware update available..")
                    FirmwareDownloadUtil.showEnvoyUpdateAlert(
                        context,
                        envoyFormatVersion,
                        FirmwarePackageUtil.FIRMWARE.ENVOY
                    )
                } else {
                    // Every package matches its saved build time, so no dialog opens and the
                    // in-progress flag is released here.
                    FirmwareDownloadUtil.inProgress = false
                }
            } else if (!ensembleSupportedCountry) {
                // Only the default package is compared in this branch; if its flag is false, the
                // non-ensemble prompt opens.
                if (!isEnvo4xUptoDate.element) {
                    Timber.i("Non Ensemble System : Firmware files update available")
                    //Latest Default Envoy package available
                    val isFirmwareFilesDownloadedEarlier =
                        (PreferencesManager.getInstance(context)?.envoyPackageBuildTime
                            ?: 0L) != 0L
                    // A saved default build time of 0, or none at all, means the files were never
                    // fetched. This flag is passed on so the dialog uses the latest-version
                    // wording and keeps its Later button.
                    if (!isFirmwareFilesDownloadedEarlier) {
                        Timber.i("Non Ensemble System : Firmware files are not at all downloaded")
                    }
                    // Non Ensemble system : Latest Default Envoy package available
                    if (isMasterOverride) {
                        FirmwareDownloadUtil.showEnvoyUpdateAlertForNonEnsemble(
                            context,
                            "",
                            FirmwarePackageUtil.FIRMWARE.MASTER,
                            isFirmwareFilesDownloadedEarlier
                        )
                    } else {
                        FirmwareDownloadUtil.showEnvoyUpdateAlertForNonEnsemble(
                            context,
                            envoyFormatVersion,
                            FirmwarePackageUtil.FIRMWARE.ENVOY,
                            isFirmwareFilesDownloadedEarlier
                        )
                    }
                } else {
                    FirmwareDownloadUtil.inProgress = false
                }
            }
        } else {
            // A failed call or a null payload shows nothing and only releases the in-progress
            // flag.
            FirmwareDownloadUtil.inProgress = false
        }
    }
}
