/*
 * Fetches firmware version metadata and downloads the Envoy firmware files for each firmware
 * version that is new. upgradeFirmware is the entry point. It checks connectivity and whether a
 * download is already running, waits for the basic files, saves the versions to preferences and
 * reports them to the caller. For each new version it then calls downloadFirmwareRelatedFiles,
 * which downloads the common files through downloadEnvoyFirmware and then the package, checksum
 * and signature files through downloadUpgradeFiles. The companion fields are shared by every
 * instance: downloadIncompleteCount is raised once per started version and lowered when a version
 * succeeds or has no build time, and isDownloadInProgress is cleared when the count reaches zero.
 * fetchFirmwareResourceUrl saves config files from presigned URLs, and stopAllDownloads cancels
 * matching system downloads.
 */
package com.dalvaza.installer.firmwaredownload

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileDownloadTask.DownloadItem
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.download.DownloadType
import com.dalvaza.installer.utils.download.FileDownloadManagerImpl
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.listeners.OnResultListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Keeps only the Context. Each public operation starts its own CoroutineScope on Dispatchers.IO
 * and returns at once, so listeners may be called from background threads unless the call is
 * wrapped in withContext(Dispatchers.Main).
 */
class EnvoyFirmwareManager(private val context: Context) {

    companion object {
        /**
         * Each call builds a new manager, but all managers share the companion counter and flag
         * below.
         */
        fun newInstance(context: Context): EnvoyFirmwareManager {
            return EnvoyFirmwareManager(context)
        }

        /**
         * Number of versions whose download was started in upgradeFirmware and has not yet
         * finished through onDownloadSuccess or the zero-build-time branch. It is only lowered
         * while it is above zero, so it never goes negative.
         */
        private var downloadIncompleteCount = 0
        // This flag will be disabled after download completion.
        var isDownloadInProgress = false
    }

    /**
     * Parses the package version file named by packageVersion from the CONFIG folder. Callers
     * treat a null result as build time 0.
     */
    private fun fetchPackageVersions(packageVersionFileName: EnvoyFirmwareVersionInfo): EnvoyPackageVersionsResponse? {
        return FileUtils.parseAndGetPackageVersion(
            context,
            Constants.FilePath.CONFIG,
            packageVersionFileName.packageVersion
        )
    }

    /**
     * Starts downloading of binary software files for the given EnvoyFirmwareVersion instance.
     * @param envoyFirmwareVersion EnvoyFirmwareVersion object holding envoy firmware version to be downloaded.
     * @param downloadDirectory String path to download file to.
     * @param firmwareDownloadCompleteListener CallCompleteListener<Any> instance. onComplete method will be called
     * with success param = true on all files are downloaded successfully else false.
     */
    private fun downloadEnvoyFirmware(
        envoyFirmwareVersion: EnvoyFirmwareVersion,
        downloadDirectory: String,
        firmwareDownloadCompleteListener: CallCompleteListener<Any>?
    ) {
        // Old files for this version are deleted only when no firmware download is active and a
        // different version was downloaded before. When a download is being resumed, files that
        // are already present are kept.
        if (!FileDownloadManagerImpl.isFirmwareDownloadInProgress(context) &&
            !envoyFirmwareVersion.isSameVersionAlreadyDownloaded(context)
        ) {
            // Delete the files if the same version is not already downloaded and
            // there is no currently active downloads of files.
            FileUtils.deleteFirmwareFilesFor(context, envoyFirmwareVersion)
        }

        // Queues each common file that is missing from downloadDirectory, using the file name as
        // both source and target. Files are checked for existence only, so a repeated call fetches
        // just the gaps.
        val envoyFilesList = EnvoyHelper.Files.values()
        val filesToDownload = arrayListOf<DownloadItem>()
        for (envoyFile in envoyFilesList) {
            if (!FileUtils.existsFile(context, downloadDirectory, envoyFile.fileName)) {
                val target = envoyFile.fileName
                filesToDownload.add(DownloadItem(envoyFile.fileName, target))
            }
        }
        val packageName = envoyFirmwareVersion.envoyVersionInfo.packageInfo
        // Signature base files are queued only when the package info lists signature files, and
        // again only those that are missing.
        if(FirmwareDownloadUtil.doesEnvoyPackageHaveSignatureFiles(context, packageName)) {
            Timber.i("Signature file are available in package info.. download signature base files..")
            for (file in EnvoyHelper.SignatureFiles.values()) {
                if (!FileUtils.existsFile(context, downloadDirectory, file.fileName)) {
                    Timber.i("Download signature base files : ${file.fileName}")
                    filesToDownload.add(DownloadItem(file.fileName, file.fileName))
                }
            }
        }
        // Records how many files are already present, then marks the version as in progress and
        // saves the FirmwareVersions singleton before the download begins.
        envoyFirmwareVersion.setNumberOfFilesDownloaded(context)
        envoyFirmwareVersion.isFirmwareDownloadInProgress = true
        FirmwareVersions.getInstance(context)?.let {
            PreferencesManager.getInstance(context)
                ?.saveEnvoyFirmwareVersions(it)
        }
        // onSuccess recounts the files and reports the directory. onError reports false with no
        // result. Status updates are ignored.
        FileDownloadManagerImpl.startDownload(context, downloadDirectory, filesToDownload,
            envoyFirmwareVersion.envoyVersionInfo.preConfigType,
            DownloadType.FirmwareCommon, object : OnResultListener {
            override fun onSuccess() {
                envoyFirmwareVersion.setNumberOfFilesDownloaded(context)
                firmwareDownloadCompleteListener?.onComplete(true, downloadDirectory)
            }

            override fun onError(response: ErrorResponse?) {
                firmwareDownloadCompleteListener?.onComplete(false, null)
            }

            override fun onStatus(status: Int) {
            }
        })

    }

    /**
     * Method to be called on successful downloading all files needed.
     */
    private fun onDownloadSuccess(envoyFirmwareVersion: EnvoyFirmwareVersion) {
        // Saves the build time and broadcasts the "FILE_DOWNLOAD_COMPLETE" action, then lowers the
        // shared counter. Example: with three versions started, the count is 3; after two
        // successes it is 1 and the flag stays true; the third success makes it 0 and clears
        // isDownloadInProgress.
        envoyFirmwareVersion.saveBuildTimeInPreference(context)
        context.sendBroadcast(Intent("FILE_DOWNLOAD_COMPLETE"))
        if (downloadIncompleteCount > 0) downloadIncompleteCount--
        Timber.i("Firmware Download ---->  downloadedFirmwareRelatedFiles count $downloadIncompleteCount")
        if (downloadIncompleteCount == 0) {
            isDownloadInProgress = false
        }
    }

    /**
     * @param envoyFirmwareVersion Firmware version. Should be valid EnvoyFirmwareVersion instance and not null
     * @return true if at least one of the fetched resource files was saved
     */

    suspend fun fetchFirmwareResourceUrl(
        envoyFirmwareVersion: EnvoyFirmwareVersion,
    ): Boolean {
        // A version counts as master when its directory equals MASTER_PACKAGE's directory. Only
        // master can use the override URL from developer preferences; every other version passes
        // null.
        val isMaster = envoyFirmwareVersion.envoyVersionInfo.directory == EnvoyFirmwareVersionInfo.MASTER_PACKAGE.directory
        val overridingMasterUrl = if (isMaster)
            DevPreferencesManager.getInstance(context)?.masterOverrideUrl
        else
            null
        Timber.i("Firmware Download ---->  fetchFirmwareResourceUrl: isMaster $isMaster")
        Timber.i("Firmware Download ---->  downloading: ${envoyFirmwareVersion.envoyVersionInfo.preConfigType}")
        // Asks for the URLs of all firmware files for this preConfigType. If the request yields
        // nothing, the method returns false at once.
        val result = OAuth2ApiClientKtxHelper.getInstance(context).getFirmwareResourceUrl(
            envoyFirmwareVersion.envoyVersionInfo.preConfigType, overridingMasterUrl,
            listOf(Constants.EnumFirmwareFiles.ALL_FILES.allText)
        ).getOrNull() ?: return false
        var hIsResourceSaved = false
        result.forEach { it ->
            Timber.i("Firmware Download ---->  firmwareResourceUrl : ${it.fileName}")
            // Each entry is fetched from its presigned URL. An entry that fails is skipped without
            // stopping the rest.
            val getResourceResponse = ApiClientHelper.createInstanceForS3(context).getResourceFromUrl(it.presignedUrl).getOrNull() ?: return@forEach
            Timber.i("Firmware Download ---->  getResourceFromUrl fetched file: ${it.fileName}")
            // Stores the recognised files under CONFIG: MOBILE_PKG_INFO under the packageInfo
            // name, PKG_VERSION under the packageVersion name, and UPGRADE_FILES as
            // upgrade_files.xml in the version's directory. Other names are dropped.
            when (it.fileName) {
                Constants.EnumFirmwareFiles.MOBILE_PKG_INFO.text -> {
                    hIsResourceSaved = true
                    FileUtils.saveInputStream(
                        context,
                        Constants.FilePath.CONFIG,
                        envoyFirmwareVersion.envoyVersionInfo.packageInfo,
                        getResourceResponse.byteStream()
                    )
                }

                Constants.EnumFirmwareFiles.PKG_VERSION.text -> {
                    hIsResourceSaved = true
                    FileUtils.saveInputStream(
                        context,
                        Constants.FilePath.CONFIG,
                        envoyFirmwareVersion.envoyVersionInfo.packageVersion,
                        getResourceResponse.byteStream()
                    )
                }

                Constants.EnumFirmwareFiles.UPGRADE_FILES.text -> {
                    hIsResourceSaved = true
                    FileUtils.saveInputStream(
                        context, Constants.FilePath.CONFIG + File.separator + envoyFirmwareVersion.envoyVersionInfo.directory,
                        "upgrade_files.xml",
                        getResourceResponse.byteStream()
                    )
                }

                else -> {

                }
            }

        }
        // True when at least one recognised file was fetched and passed to saveInputStream.
        return hIsResourceSaved

    }

    /**
     * This method downloads all files required for software upgrade for the given firmware version
     */
    fun downloadFirmwareRelatedFiles(
        envoyFirmwareVersion: EnvoyFirmwareVersion,
        firmwareDownloadCompleteListener: CallCompleteListener<Any>? = null
    ) {
        // The download runs on IO, and the call returns before any file is fetched.
        CoroutineScope(Dispatchers.IO).launch {
            // Build time stays 0 when updateFirmwareVersionNames could not parse the package
            // versions. The counter is lowered here as well, so a version that cannot be
            // downloaded does not keep isDownloadInProgress set.
            if (envoyFirmwareVersion.buildTime == 0L) {
                Timber.i("Failed to get pkg_versions.xml for ${envoyFirmwareVersion.versionName} ,hence build time is 0, return and show toast")
                if (downloadIncompleteCount > 0) {
                    downloadIncompleteCount--
                    if (downloadIncompleteCount == 0) isDownloadInProgress = false
                }

                // The toast names the version when it is known and uses the generic message
                // otherwise.
                envoyFirmwareVersion.versionName?.let {
                    Utility.showToastAnywhere(
                        context,
                        context.getString(R.string.firmware_download_error, it)
                    )
                } ?: run {
                    Utility.showToastAnywhere(
                        context,
                        context.getString(R.string.firmware_download_error_without_null)
                    )
                }

                firmwareDownloadCompleteListener?.onComplete(false, null)
            } else {
                //Parse and get all required files need to be downloaded
                val envoyUpgradeFilesResponse = EnvoyUpgradeFilesResponse.createInstance(
                    context,
                    envoyFirmwareVersion.envoyVersionInfo.directory)
                // getTotalFilesToDownload is called twice. The map from the call with the trailing
                // true drives the actual downloads, and the size from the call without it is
                // stored as the total file count.
                val filesToDownload: HashMap<String, EnvoyImgInfoEntry?> =
                    EnvoyFirmwareVersion.getTotalFilesToDownload(context, envoyUpgradeFilesResponse, envoyFirmwareVersion.envoyVersionInfo.packageInfo, true)
                Timber.i("Firmware Download ---->  filesToDownload count ${filesToDownload.size}")
                envoyFirmwareVersion.setTotalFilesCount(context, EnvoyFirmwareVersion.getTotalFilesToDownload(context, envoyUpgradeFilesResponse, envoyFirmwareVersion.envoyVersionInfo.packageInfo).size)
                FirmwareVersions.getInstance(context)?.let {
                    PreferencesManager
                        .getInstance(context)
                        ?.saveEnvoyFirmwareVersions(it)
                }
                val bundle = Bundle().apply {
                    putString("firmware_version", envoyFirmwareVersion.versionName)
                }
                // Logs an analytics event with the version name before any file is requested.
                AnalyticsUtil.getInstance().logEvent(context, "download_firmware_started", bundle)
                // Upgrade files are downloaded only after the common-file step reports back. That
                // step's success flag is ignored, so the upgrade files are tried even when the
                // common files failed.
                downloadEnvoyFirmware(
                    envoyFirmwareVersion,
                    envoyFirmwareVersion.envoyVersionInfo.directory,
                    CallCompleteListener<Any> { _, _ ->
                        downloadUpgradeFiles(
                            envoyFirmwareVersion,
                            envoyUpgradeFilesResponse,
                            CallCompleteListener<Any> { isSuccess, _ ->
                                envoyFirmwareVersion.isFirmwareDownloadInProgress = false
                                // The in-progress mark is cleared and saved before the outcome of
                                // the upgrade-file step is passed on.
                                FirmwareVersions.getInstance(context)?.let {
                                    PreferencesManager
                                        .getInstance(context)
                                        ?.saveEnvoyFirmwareVersions(it)
                                }
                                firmwareDownloadCompleteListener?.onComplete(isSuccess, null)
                            },
                            filesToDownload
                        )
                    }
                )
            }
        }
    }

    /**
     * Fills in versions that have no name by parsing their package version file. buildTime falls
     * back to 0 when parsing fails, which makes downloadFirmwareRelatedFiles stop early for that
     * version.
     */
    private fun updateFirmwareVersionNames() {
        FirmwareVersions.getInstance(context)?.let { firmwareVersions ->
            firmwareVersions.firmwareVersionList
                .filter { it.versionName == null }
                .forEach {
                    val packageVersions = fetchPackageVersions(it.envoyVersionInfo)
                    it.buildTime = packageVersions?.buildTimeGMT ?: 0L
                    it.setFirmwareVersion(packageVersions)
                }
        }
    }

    /**
     * When downloadFirmware is false, only versions are fetched and reported. When it is true, new
     * versions are downloaded as well. onDownloadStarted runs on Main just before the first
     * download.
     */
    fun upgradeFirmware(
        downloadFirmware : Boolean = false,
        onDownloadStarted: () -> Unit = {},
        callCompleteListener: CallCompleteListener<FirmwareVersions>? = null) {
        Timber.i("Firmware Download ---->  Called upgradeFirmware")
        // When the device is offline, the method returns without calling the listener.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            return
        }
        Timber.i("Firmware Download ---->  DeviceOnLine")
        CoroutineScope(Dispatchers.IO).launch {
            val isFirmwareDownloadInProgress =
                FileDownloadManagerImpl.isFirmwareDownloadInProgress(context)
            Timber.i("is Firmware Download in progress: $isFirmwareDownloadInProgress")
            // When a system firmware download or an earlier run is active, only the version names
            // are refreshed, and the listener is not called.
            if (isFirmwareDownloadInProgress || isDownloadInProgress) {
                Timber.i("Firmware Download in progress.. return")
                updateFirmwareVersionNames()
                return@launch
            }
            if (downloadFirmware) {
                // The flag is set only when a download may follow. Each later early return clears
                // it again.
                isDownloadInProgress = true
            }
            FirmwareVersions.getInstance(context)?.logNumberOfFileDownloaded(context)
            val firmwareVersions = FirmwareVersions.getInstance(context)

            if (firmwareVersions == null) {
                withContext(Dispatchers.Main) {
                    isDownloadInProgress = false
                    callCompleteListener?.onComplete(false, null)
                }
                Timber.i("Firmware Download ---->  creating instance failed")
                return@launch
            }
            Timber.i("Firmware Files Download ---->  Started basic files download")
            // fetchOrAwait is called before getOrAwait, and the Boolean from getOrAwait decides
            // whether the run goes on.
            DownloadRequiredFilesForFirmware.fetchOrAwait(context)
            val isBasicFilesDownloaded = DownloadRequiredFilesForFirmware.getOrAwait()
            Timber.i("Firmware Files Download ---->  Completed basic files download")
            if (!isBasicFilesDownloaded) {
                /*
                 * basic files for upgrade are failed to download.
                 * return
                 */
                withContext(Dispatchers.Main) {
                    isDownloadInProgress = false
                    callCompleteListener?.onComplete(false, null)
                }
                return@launch
            }

            //save all firmware versions in preferences
            with(firmwareVersions) {
                // Versions are saved in two forms, and only when the list is not empty.
                if (firmwareVersionList.isNotEmpty()) {
                    FirmwareVersions.getInstance(context)?.let {
                        PreferencesManager
                            .getInstance(context)
                            ?.saveEnvoyFirmwareVersions(it)
                    }
                    FirmwareVersions.getInstance(context)?.saveEnvoyFirmwareVersionsInPreferences(
                        context
                    )
                }
            }
            // The listener first receives true with the versions, before any download starts. In a
            // download run it is called again once per new version with the outcome and a null
            // result.
            withContext(Dispatchers.Main) {
                Timber.i("Firmware Download ---->  Notify the version available")
                callCompleteListener?.onComplete(true, firmwareVersions)
            }
            // With downloads off, the run ends here after the versions have been reported.
            if (!downloadFirmware) {
                Timber.i("Firmware Download ---->  downloadFirmware is false.. return")
                isDownloadInProgress = false
                return@launch
            }
            // When every version is up to date, nothing is downloaded and the flag is cleared.
            if (firmwareVersions.isSoftwareUpToDate(context)) {
                Timber.i("Firmware Download ---->  SoftwareUpToDate.. return")
                isDownloadInProgress = false
                return@launch
            }

            // Notify UI that the download has started
            withContext(Dispatchers.Main) {
                onDownloadStarted()
            }
            // To get upgrade files and start downloading files
            Timber.i("Firmware Download ---->  firmwareVersionList count ${firmwareVersions.firmwareVersionList.size}")
            // The counter is raised before each download starts so that later decrements balance
            // it. Example: two new versions give a count of 2, and the flag clears after both
            // succeed.
            for (envoyFirmwareVersion in firmwareVersions.firmwareVersionList) {
                if (envoyFirmwareVersion.isNewVersion(context)) {
                    downloadIncompleteCount += 1
                    Timber.i("Firmware Download ---->  downloadingFirmwareRelatedFiles count $downloadIncompleteCount")
                    downloadFirmwareRelatedFiles(envoyFirmwareVersion, CallCompleteListener<Any> { isSuccess, _ ->
                        callCompleteListener?.onComplete(isSuccess, null)
                    })
                }
            }

        }
    }

    /**
     * Starts downloading of binary software files for the given EnvoyFirmwareVersion instance.
     * @param envoyFirmwareVersion EnvoyFirmwareVersion object holding envoy firmware version to be downloaded.
     * @param packageFilesInfo EnvoyUpgradeFilesResponse object that has the parsed upgrade files info.
     * @param firmwareDownloadCompleteListener CallCompleteListener<Any> instance. onComplete method will be called
     * with success param = true when all files are already available or downloaded, else false.
     * result param is not set.
     */
    private fun downloadUpgradeFiles(
        envoyFirmwareVersion: EnvoyFirmwareVersion,
        packageFilesInfo: EnvoyUpgradeFilesResponse?,
        firmwareDownloadCompleteListener: CallCompleteListener<Any>?,
        filesToDownload: HashMap<String, EnvoyImgInfoEntry?>,
    ) {
        // Runs on IO. Any exception, including a missing database, is reported to the listener as
        // false.
        CoroutineScope(Dispatchers.IO).launch {
            val filesAndUpdaterToDownload = arrayListOf<DownloadItem>()
            try {
                // check package files info is valid
                if (packageFilesInfo == null) {
                    Timber.i("Firmware package info is not valid ")
                    firmwareDownloadCompleteListener?.onComplete(false, null)
                } else {
                    // Collect the files that still need to be downloaded
                    val imgNamesList = mutableListOf<String>()
                    Timber.i("filesToDownload for ${envoyFirmwareVersion.versionName}: ${filesToDownload.size}")
                    for (file in filesToDownload.values) {
                        if (file == null) continue
                        // The build time is copied onto the entry first, so the database lookup
                        // and insert use this version's build time.
                        file.buildTime = envoyFirmwareVersion.buildTime
                        // Names are derived from the image name. For "img.tgz" the package is
                        // "img.tgz.eepkg", the checksum is "img.sum.eepkg" and the signature is
                        // "img.mf.sig.eepkg".
                        val packageFile = file.name + ".eepkg"
                        val checksumFile = packageFile.replace(".tgz", ".sum")
                        val signatureFile = file.name.replace(".tgz", ".mf.sig.eepkg")

                        val isPackageFileWithValidChecksumAvailable = FileUtils.doesFileExistsAndIsChecksumValid(
                            context, packageFile, envoyFirmwareVersion.envoyVersionInfo)
                        val isCheckSumFileAvailable = FileUtils.doesFileExistsAndIsChecksumValid(
                            context, checksumFile, envoyFirmwareVersion.envoyVersionInfo)
                        val isSignatureFileAvailable = FileUtils.doesFileExistsAndIsChecksumValid(
                            context, signatureFile, envoyFirmwareVersion.envoyVersionInfo)

                        val envoyImageDao = DatabaseHelper.getInstance(context)?.envoyImageDao()
                        // The lookup runs before insertInfo, so it shows whether this exact entry
                        // (name, part number, digest and build time) was recorded by an earlier
                        // run. The !! throws when DatabaseHelper returns null, and that lands in
                        // the catch below.
                        val isCurrentEntryAvailable = envoyImageDao!!.getEnvoyImgInfo(file.name, file.devicePartNumber, file.md5Digest, file.buildTime) != null
                        file.compoundPrimaryKey()
                        envoyImageDao.insertInfo(file)
                        // imgNamesList makes sure an image name is queued only once per call. When
                        // the database entry is missing, the package and checksum are downloaded
                        // again even if valid copies exist. The signature file is queued only when
                        // it is invalid and the package has signature files. Every target lies
                        // under packages/.
                        if (!imgNamesList.contains(file.name) && (!isPackageFileWithValidChecksumAvailable || !isCheckSumFileAvailable
                                    || !isCurrentEntryAvailable || !isSignatureFileAvailable)
                        ) {
                            if (!isPackageFileWithValidChecksumAvailable || !isCurrentEntryAvailable) {
                                val target = "packages/" + packageFile
                                filesAndUpdaterToDownload.add(DownloadItem(packageFile, target))
                            }
                            if (!isCheckSumFileAvailable || !isCurrentEntryAvailable) {
                                val target = "packages/" + checksumFile
                                filesAndUpdaterToDownload.add(DownloadItem(checksumFile, target))
                            }
                            if(!isSignatureFileAvailable && FirmwareDownloadUtil.doesEnvoyPackageHaveSignatureFiles(context, envoyFirmwareVersion.envoyVersionInfo.packageInfo)){
                                val target = "packages/" + signatureFile
                                filesAndUpdaterToDownload.add(DownloadItem(signatureFile, target))
                            }
                            imgNamesList.add(file.name)
                        }
                    }
                    // When nothing needs downloading, the version counts as complete at once and
                    // goes through the same success path as a finished download.
                    if (filesAndUpdaterToDownload.isEmpty()) {
                        //All files already available and available files checksum values are verified
                        onDownloadSuccess(envoyFirmwareVersion)
                        firmwareDownloadCompleteListener?.onComplete(true, null)
                    } else {
                        // Downloads into the version's directory. On success the files are
                        // recounted and onDownloadSuccess runs. On error only the listener is
                        // told, and the shared counter is left unchanged.
                        FileDownloadManagerImpl.startDownload(context, envoyFirmwareVersion.envoyVersionInfo.directory, filesAndUpdaterToDownload,
                            envoyFirmwareVersion.envoyVersionInfo.preConfigType,
                            DownloadType.FirmwareUpgrade, object : OnResultListener {
                                override fun onSuccess() {
                                    Timber.i("Firmware Download ---->  downloadUpgradeFiles: success${envoyFirmwareVersion.versionName}")
                                    envoyFirmwareVersion.setNumberOfFilesDownloaded(context)
                                    onDownloadSuccess(envoyFirmwareVersion)
                                    firmwareDownloadCompleteListener?.onComplete(true, null)
                                }

                                override fun onError(response: ErrorResponse?) {
                                    Timber.i("Firmware Download ---->  downloadUpgradeFiles: failed${envoyFirmwareVersion.versionName}")
                                    firmwareDownloadCompleteListener?.onComplete(false, null)
                                }

                                override fun onStatus(status: Int) {
                                }
                            })
                    }
                }
            } catch (e: Exception) {
                // Any failure in building the list is logged and reported as false, so the caller
                // is still called back.
                Timber.e("Exception : ${e.localizedMessage}")
                firmwareDownloadCompleteListener?.onComplete(false, null)
            }
        }
    }

    /**
     * Fetches versions without the download flag, then starts a download for each new version from
     * the listener, which runs on Main. This path does not raise downloadIncompleteCount, so
     * onDownloadSuccess leaves the counter at zero.
     */
    fun checkAndUpgradeFirmware() {
        upgradeFirmware(false, callCompleteListener = CallCompleteListener<FirmwareVersions> { isSuccess, firmwareVersions ->
            if (isSuccess && firmwareVersions.firmwareVersionList.isNotEmpty()) {
                for (envoyFirmwareVersion in firmwareVersions.firmwareVersionList) {
                    if (envoyFirmwareVersion.isNewVersion(context)) {
                        downloadFirmwareRelatedFiles(envoyFirmwareVersion)
                    }
                }
            }
        })
    }

    /**
     * Stops all firmware downloads related to envoy_software
     */
    fun stopAllDownloads() {
        // Cancels system downloads that are pending, running, paused or failed (the status filters
        // are OR-ed together) and whose description equals the envoy_software string.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query()
                query.setFilterByStatus(
                    DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or
                        DownloadManager.STATUS_PAUSED or DownloadManager.STATUS_FAILED
                )
                val cursor = downloadManager.query(query)
                val filterEnvoyDownloads = ArrayList<Long>()
                // The loop also handles a null cursor, in which case no downloads are collected.
                while (cursor?.moveToNext() == true) {
                    val descriptionColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)
                    val idColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
                    val description = cursor.getString(descriptionColumnIndex)
                    if (description == context.getString(R.string.envoy_software)) {
                        filterEnvoyDownloads.add(cursor.getLong(idColumnIndex))
                    }
                }
                cursor?.close()
                val ids = filterEnvoyDownloads.toLongArray()
                // Removes every collected download id in one call and logs how many were removed.
                val count = downloadManager.remove(*ids)
                Timber.i("Removed files count : $count")
            } catch (e: Throwable) {
                Timber.e("Exception : ${e.localizedMessage}")
            }
        }
    }
}
