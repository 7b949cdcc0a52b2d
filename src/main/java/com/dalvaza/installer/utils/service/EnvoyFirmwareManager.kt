/*
 * Coordinates Envoy firmware downloads. Its public entry points check connectivity or input first,
 * then run their work in a Dispatchers.IO coroutine. The fetch functions turn enqueued network
 * calls into suspending results. State shared across calls includes the isDownloadingEnvoySoftware
 * preference flag, which is set when a file download starts and cleared on failure or in
 * onDownloadSuccess. It also includes the buildTime fields, which onDownloadSuccess copies into
 * preferences by package type. Each coroutine is launched in a new CoroutineScope, so callers get
 * no Job to wait on or cancel.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import android.content.Intent
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.CallCompleteListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileDownloadTask
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class EnvoyFirmwareManager {
    /**
     * Build times waiting to be saved, where 0 means none; onDownloadSuccess copies only positive
     * values into preferences.
     */
    var buildTimeDefault: Long = 0
    /**
     * Written to all four stored build times when a master_package download succeeds.
     */
    var buildTimeMaster: Long = 0
    var buildTimeEnsemble: Long = 0
    var buildTimeEnsemble_6_1: Long = 0
    var buildTimeEnsemble_7_0: Long = 0

    /**
     * When the device is offline nothing runs and the listener is never called; otherwise the body
     * runs off the main thread.
     */
    fun upgradeFirmware(context: Context, silentUpgrade: Boolean, listener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>?) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            CoroutineScope(Dispatchers.IO).launch {
                upgradeFirmwareBody(context, silentUpgrade, listener)
            }
        }
    }

    private fun upgradeFirmwareBody(context: Context, silentUpgrade: Boolean, listener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>?) {
    }

    fun downloadFirmware(context: Context, silentUpgrade: Boolean, listener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>?,  firmwareVersion: FIRMWARE, ensembleUrl: String?) {
        // Returns at once while offline and leaves the listener uncalled; ensembleUrl may be null
        // and is passed through.
        if (!NetworkUtility.isDeviceOnLine(context)) return
        CoroutineScope(Dispatchers.IO).launch {
            downloadFirmwareBody(context, silentUpgrade, listener, firmwareVersion, ensembleUrl)
        }
    }

    private fun downloadFirmwareBody(context: Context, silentUpgrade: Boolean, listener: CallCompleteListener<List<EnvoyPackageVersionsResponse>>?, firmwareVersion: FIRMWARE, ensembleUrl: String?) {


    }

    fun downloadEnvoyFirmware(context: Context, upgradeUrl: String, filePath: String, listener: CallCompleteListener<String>?) {
        // The flag is set before the task is built, and only the error path of
        // DownloadEnvoyFirmwareListener clears it.
        PreferencesManager.getInstance(context)?.isDownloadingEnvoySoftware = true
        val downloadItems = ArrayList<FileDownloadTask.DownloadItem>()
        for (file in EnvoyHelper.Files.values()) {
            // Each URL is plain concatenation, so upgradeUrl must end with its separator: base
            // "fw/" and file name "a.bin" give "fw/a.bin".
            downloadItems.add(FileDownloadTask.DownloadItem(file.fileName, "$upgradeUrl${file.fileName}"))
        }
        // Files go under filePath, and the wrapping listener reports that path back to the
        // caller's listener.
        FileDownloadTask(context, false, R.string.envoy_software, filePath, downloadItems,
                DownloadEnvoyFirmwareListener(upgradeUrl, filePath, context, listener))
    }

    fun downloadFirmwarePkgInfoFiles(context: Context, upgradeUrl: String?, filePath: String?, firmwareVersion: FIRMWARE) {
        Timber.i("Download Firmware PkgInfo Files..")
        // A null upgradeUrl skips the work without any report, while a null filePath is passed
        // through unchanged.
        if (upgradeUrl != null) {
            CoroutineScope(Dispatchers.IO).launch {
                downloadFirmwarePkgInfoFilesBody(upgradeUrl, context, filePath, firmwareVersion)
            }
        }
    }

    private fun downloadFirmwarePkgInfoFilesBody(upgradeUrl: String, context: Context, filePath: String?, firmwareVersion: FIRMWARE) {
    }

    internal fun downloadUpgradeFiles(context: Context, upgradeUrl: String, filePath: String, buildTime: Long, packageFiles: EnvoyUpgradeFilesResponse) {
        // Only failures raised while launching the coroutine reach this catch, and it resets the
        // flag so a failed start does not leave a download marked as in progress.
        try {
            CoroutineScope(Dispatchers.IO).launch {
                downloadUpgradeFilesBody(context, packageFiles, upgradeUrl, filePath, buildTime)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            PreferencesManager.getInstance(context)?.isDownloadingEnvoySoftware = false
        }
    }

    private fun downloadUpgradeFilesBody(context: Context, packageFiles: EnvoyUpgradeFilesResponse, upgradeUrl: String, filePath: String, buildTime: Long) {
    }

    fun onDownloadSuccess(context: Context, packageType: String?) {
        Timber.i("onDownloadSuccess - $packageType")
        // With no preferences instance nothing is stored, but the broadcast below is still sent.
        val preferences = PreferencesManager.getInstance(context)
        if (preferences != null) {
            // A null or unknown packageType matches no branch, so no build time changes but the
            // flag is still cleared. For example, "ensemble_6_1" with buildTimeEnsemble_6_1 = 0
            // keeps the stored value.
            when (packageType) {
                "envoy" -> if (buildTimeDefault > 0L) {
                    preferences.envoyPackageBuildTime = buildTimeDefault
                }
                "ensemble" -> if (buildTimeEnsemble > 0L) {
                    preferences.envoyPackageBuildTimeEnsemble = buildTimeEnsemble
                }
                "ensemble_6_1" -> if (buildTimeEnsemble_6_1 > 0L) {
                    preferences.envoyPackageBuildTimeEnsemble6_1 = buildTimeEnsemble_6_1
                }
                "ensemble_7_0" -> if (buildTimeEnsemble_7_0 > 0L) {
                    preferences.envoyPackageBuildTimeEnsemble7_0 = buildTimeEnsemble_7_0
                }
                // the master package covers every package type
                "master_package" -> if (buildTimeMaster > 0L) {
                    // For example, buildTimeMaster = 5 sets all four stored build times to 5.
                    preferences.envoyPackageBuildTime = buildTimeMaster
                    preferences.envoyPackageBuildTimeEnsemble = buildTimeMaster
                    preferences.envoyPackageBuildTimeEnsemble6_1 = buildTimeMaster
                    preferences.envoyPackageBuildTimeEnsemble7_0 = buildTimeMaster
                }
            }
            preferences.isDownloadingEnvoySoftware = false
        }
        context.sendBroadcast(Intent("FILE_DOWNLOAD_COMPLETE"))
    }

    /**
     * Suspends until EnvoyUpgradeUrlCallback resumes the continuation; the request itself runs
     * asynchronously through enqueue.
     */
    suspend fun fetchEnvoyUpgradeUrl(context: Context): ArrayList<String?>? = suspendCoroutine { continuation ->
        val envoyCallback = OAuth2ApiClientHelper.getInstance(context)?.getEnvoyUpgradeUrl()
        envoyCallback?.enqueue(EnvoyUpgradeUrlCallback(continuation, context))
    }

    suspend fun fetchPackageVersions(ipAddress: String): EnvoyPackageVersionsResponse? = suspendCoroutine { continuation ->
        if (ipAddress.indexOf(":") < 0) {
            continuation.resume(null)
            // Returning here prevents the request and a second resume of the continuation, which
            // would throw.
            return@suspendCoroutine
        }
        // A new client is built on every call, targeting ipAddress.
        val apiClient = ApiClientHelper.createInstance(ipAddress)
        apiClient.envoyPackageVersions().enqueue(FetchPackageVersionsCallback(continuation))
    }

    /**
     * Suspends until FetchAppVersionsCallback resumes the continuation with the app version string
     * or null.
     */
    suspend fun fetchAppVersions(context: Context): String? = suspendCoroutine { continuation ->
        DalvazaHelper.fetchAppVersion(context, FetchAppVersionsCallback<Any?>(continuation))
    }

    suspend fun fetchUpgradeFiles(upgradeUrl: String): EnvoyUpgradeFilesResponse? = suspendCoroutine { continuation ->
        val serviceApi = ApiClientHelper.createInstance(upgradeUrl)
        serviceApi.envoyUpgradeFiles().enqueue(FetchUpgradeFilesCallback(continuation))
    }
}
