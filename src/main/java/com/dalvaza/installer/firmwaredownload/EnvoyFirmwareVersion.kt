/*
 * Tracks the download state of one Envoy firmware package on disk. It holds the version name and
 * build time taken from the package versions XML, how many files the package should contain, and
 * how many files its directory holds now. The build time and the total file count are persisted
 * through PreferencesManager under keys from envoyVersionInfo, so isNewVersion and
 * isSameVersionAlreadyDownloaded compare the in-memory build time with the value
 * saveBuildTimeInPreference stored. The companion parses the package XML files with the Simple XML
 * Persister and builds the expected file-name map, filtered by part numbers from ITKAppConfig.
 * getDownloadStatusText combines these checks into a status string and color resource.
 */
package com.dalvaza.installer.firmwaredownload

import android.content.Context

import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.envoy.EnvoyImgInfoEntry
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils

import java.io.File
import java.io.FileNotFoundException

import org.simpleframework.xml.core.Persister

import timber.log.Timber

class EnvoyFirmwareVersion(val envoyVersionInfo: EnvoyFirmwareVersionInfo) {

    /**
     * In-memory expected file count, read by isNewVersion and getDownloadStatusText; it stays 0
     * until assigned, and then the partial-download check in isNewVersion (files on disk < 0) is
     * always false.
     */
    var totalFilesToDownload: Int = 0
    /**
     * Writes both the field and the persisted value, so a later getTotalFilesCount returns this
     * number without reparsing the upgrade files XML.
     */
    fun setTotalFilesCount(context: Context, totalFilesToDownload: Int) {
        this.totalFilesToDownload = totalFilesToDownload
        PreferencesManager.getInstance(context)
            ?.saveEnvoyFirmwareTotalFiles(totalFilesToDownload, envoyVersionInfo.totalFilesToDownloadKey)
    }

    var versionName: String? = null
        private set
    var buildTime: Long? = null

    var hasCheckSumFailed = false
    var isFirmwareDownloadInProgress = false
    /**
     * Cached count, refreshed only by setNumberOfFilesDownloaded; getDownloadStatusText reads this
     * snapshot, not the directory.
     */
    private var filesDownloaded = 0

    /**
     * Live count of files currently in the package directory, recomputed on every call.
     */
    fun getNumberOfFilesDownloaded(context: Context): Int {
        return FileUtils.getFilesCount(context, envoyVersionInfo.directory)
    }

    fun getTotalFilesCount(context: Context): Int {
        val totalFilesToDownload =
            PreferencesManager.getInstance(context)?.getEnvoyFirmwareTotalFiles(envoyVersionInfo.totalFilesToDownloadKey)
        // A persisted count wins; only when the lookup yields null is the upgrade files XML in the
        // directory parsed and its expected file names counted.
        if (totalFilesToDownload != null) {
            return totalFilesToDownload
        }
        val upgradeResponse =
            createEnvoyUpgradeResponseInstance(context, envoyVersionInfo.directory)
        return getTotalFilesToDownload(
            context,
            upgradeResponse,
            envoyVersionInfo.packageInfo,
        ).size
    }

    /**
     * A missing preferences instance or missing value is treated as build time 0.
     */
    private fun getBuildTimeFromPreferences(context: Context): Long {
        return PreferencesManager.getInstance(context)?.getBuildTime(envoyVersionInfo.buildTimeKey)
            ?: 0
    }

    /**
     * Picks the am33 "app" package; forEach does not stop, so with several matches the last one
     * wins, and with none versionName is left unchanged.
     */
    fun setFirmwareVersion(packageVersionsResponse: EnvoyPackageVersionsResponse?) {
        packageVersionsResponse?.packages?.forEach { packageVersion ->
            if (packageVersion.platform == "am33" && packageVersion.type == "app") {
                versionName = Version(packageVersion.version).toString()
            }
        }
    }

    /**
     * filesDownloaded is not copied and starts at 0 in the copy; envoyVersionInfo is shared by
     * reference, so the copy equals the original.
     */
    fun deepCopy(): EnvoyFirmwareVersion {
        val copyObj = EnvoyFirmwareVersion(envoyVersionInfo)
        copyObj.totalFilesToDownload = this.totalFilesToDownload
        copyObj.versionName = this.versionName
        copyObj.buildTime = this.buildTime
        copyObj.hasCheckSumFailed = this.hasCheckSumFailed
        copyObj.isFirmwareDownloadInProgress = this.isFirmwareDownloadInProgress
        return copyObj
    }

    fun setNumberOfFilesDownloaded(context: Context) {
        filesDownloaded = getNumberOfFilesDownloaded(context)
        Timber.i("Firmware Download ---->  TotalFilesDownloaded: $filesDownloaded in ${envoyVersionInfo.directory}")
    }

    /**
     * True when the build time is unknown or differs from the comparison value (the argument, else
     * the saved preference). When they match it is still true for a partial download, e.g.
     * buildTime 100, saved 100, 5 files on disk, total 7 gives 5 < 7, so true.
     */
    fun isNewVersion(context: Context, buildTimeToCompare: Long? = null): Boolean {
        val bt1 = buildTimeToCompare ?: getBuildTimeFromPreferences(context)
        return if (buildTime == null || buildTime != bt1) {
            Timber.i("BuildTime:-- $buildTime BuildTimeToCompare:-- $buildTimeToCompare")
            true
        } else {
            val numberOfFiles = getNumberOfFilesDownloaded(context)
            Timber.i("NumberOfFilesDownloaded:-- $numberOfFiles TotalFilesToDownload:-- $totalFilesToDownload")
            numberOfFiles < totalFilesToDownload
        }
    }

    /**
     * Unlike isNewVersion, this ignores file counts and needs only a non-null build time equal to
     * the saved one.
     */
    fun isSameVersionAlreadyDownloaded(context: Context): Boolean {
        val bt1 = buildTime
        val isAlreadyDownloaded = bt1 != null && bt1 == getBuildTimeFromPreferences(context)
        Timber.i("isSameVersionAlreadyDownloaded : $isAlreadyDownloaded for $versionName")
        return isAlreadyDownloaded
    }

    fun saveBuildTimeInPreference(context: Context) {
        // A null build time is stored as 0, which getBuildTimeFromPreferences cannot tell apart
        // from nothing saved.
        PreferencesManager.getInstance(context)?.saveBuildTime(buildTime ?: 0, envoyVersionInfo.buildTimeKey)
    }

    fun validateChecksumForAllDownloadedFiles(context: Context) {
        // listFiles returns null when the directory does not exist, so nothing is validated in
        // that case.
        File(FileUtils.getFilePath(context, envoyVersionInfo.directory)).listFiles()?.forEach {
            FileUtils.validateChecksum(context, envoyVersionInfo.directory, it.name, envoyVersionInfo)
        }
    }

    /**
     * The in-progress flag and both isNewVersion calls use the passed object, while checksum
     * state, counts and the saved build time come from this instance.
     */
    fun getDownloadStatusText(context: Context, envoyFirmwareVersion: EnvoyFirmwareVersion): Pair<String, Int> {
        val directoryTime =
            FileUtils.getLastModifiedDate(context, envoyVersionInfo.directory)
        val isFirmwareDownloadInProgress = envoyFirmwareVersion.isFirmwareDownloadInProgress
        val savedBuildTime = getBuildTimeFromPreferences(context)
        // Branches are tested in order, so a checksum failure outranks everything else, and
        // "downloading" is shown only while the passed object reports a download in progress.
        Timber.i("#FirmwareDownload: Firmware $versionName hasCheckSumFailed : $hasCheckSumFailed, isFirmwareDownloadInProgress : $isFirmwareDownloadInProgress, totalFilesToDownload : $totalFilesToDownload, filesDownloaded : $filesDownloaded")

        // If there's a checksum error and download is not in progress, returns a status message indicating the issue and which color to show
        return when {
            hasCheckSumFailed && !isFirmwareDownloadInProgress -> {
                // Uses the cached count, e.g. total 7 and 5 downloaded gives 2 in the message;
                // zero or a negative result keeps the generic error text.
                val missingFileCount = totalFilesToDownload - filesDownloaded
                var value = context.getString(R.string.firmware_download_checksum_error)
                if(missingFileCount > 0) {
                    value = context.getString(R.string.firmware_download_checksum_error_count,missingFileCount.toString())
                }
                value to R.color.red
            }
            (
                    // Unless no build time is saved yet and the build time is zero
                    (savedBuildTime != 0L || this.buildTime == null || this.buildTime != 0L) &&
                            // Download in progress for a new version
                            (isFirmwareDownloadInProgress && envoyFirmwareVersion.isNewVersion(context))
                    ) -> {
                (context.getString(R.string.downloading) + "..." + "$filesDownloaded/$totalFilesToDownload") to R.color.black_38
            }
            // If the directory time is not null and all required files are downloaded and it is the same version that had already downloaded, then show last updated status with the time
            directoryTime != null && filesDownloaded >= totalFilesToDownload && !envoyFirmwareVersion.isNewVersion(
                context
            ) -> {
                // Reached only when the directory has a modified date, the cached count reaches
                // the total, and the passed object does not report a new or partial version.
                context.getString(
                    R.string.last_updated_on,
                    DateUtils.formatDateTime(directoryTime)
                ) to R.color.black_38
            }
            // Fall through case: show not updated status
            else -> {
                // Showing not updated status
                context.getString(R.string.envoy_software_file_not_updated) to R.color.black_38
            }
        }
    }

    companion object {

        /**
         * Same selection rule as setFirmwareVersion, but the return exits at the first am33 "app"
         * match; null when the response, its packages or a match is missing.
         */
        fun getFirmwareVersion(packageVersionsResponse: EnvoyPackageVersionsResponse?, path: String): FirmwareVersion? {
            packageVersionsResponse?.packages?.forEach { packageVersion ->
                    if (packageVersion.platform == "am33" && packageVersion.type == "app") {
                        Timber.i("Package Version == ${packageVersion.version} BuildTimeGMT: ${packageVersionsResponse.buildTimeGMT}")
                        return FirmwareVersion(
                            Version(packageVersion.version).toString(),
                            packageVersionsResponse.buildTimeGMT, path
                        )
                    }
                }
            return null
        }

        fun createEnvoyPackageVersionsResponseInstance(context: Context, path: String): EnvoyPackageVersionsResponse? {
            // Any exception from reading or parsing yields null, so callers cannot tell a missing
            // file from malformed XML.
            return try {
                Persister().read(
                    EnvoyPackageVersionsResponse::class.java,
                    FileUtils.readFile(context, path, EnvoyHelper.Files.PKG_VERSIONS.fileName)
                )
            } catch (e: Exception) {
                null
            }
        }

        fun createEnvoyUpgradeResponseInstance(context: Context, path: String): EnvoyUpgradeFilesResponse? {
            // Same null-on-any-exception contract as the package versions parser.
            return try {
                Persister().read(
                    EnvoyUpgradeFilesResponse::class.java,
                    FileUtils.readFile(context, path, EnvoyHelper.Files.UPGRADE_FILES.fileName)
                )
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Collects each configured partNumber; an empty config gives an empty list, and then no
         * device image files are added later.
         */
        private fun getSupportedPnList(context: Context): ArrayList<String> {
            val supportedPnInfo = ArrayList<String>()
            val envoyMappingList = ITKAppConfig.getEnvoyList(context)

            if (envoyMappingList.isNotEmpty()) {
                envoyMappingList.forEach {
                    supportedPnInfo.add(it.partNumber)
                }
            }
            return supportedPnInfo
        }

        /**
         * Keys are file names. Static and signature file names map to null, and device image names
         * map to their entries. For image "fw.tgz" the keys are "fw.tgz.eepkg", "fw.sum.eepkg"
         * and, when signature files exist, "fw.mf.sig.eepkg". skipStaticFiles leaves out the
         * null-valued names.
         */
        fun getTotalFilesToDownload(
            context: Context,
            packageFilesInfo: EnvoyUpgradeFilesResponse?,
            packageInfo: String,
            skipStaticFiles: Boolean = false,
        ): HashMap<String, EnvoyImgInfoEntry?> {
            try {
                val totalFilesToDownload = HashMap<String, EnvoyImgInfoEntry?>()
                val isSignatureFilesExists =
                    FirmwareDownloadUtil.doesEnvoyPackageHaveSignatureFiles(context, packageInfo)
                // Adding the static files for which there's no file response
                if (!skipStaticFiles) {
                    EnvoyHelper.Files.entries.forEach {
                        if (!totalFilesToDownload.keys.contains(it.fileName)) {
                            totalFilesToDownload[it.fileName] = null
                        }
                    }
                    if (isSignatureFilesExists) {
                        EnvoyHelper.SignatureFiles.entries.forEach {
                            if (!totalFilesToDownload.keys.contains(it.fileName)) {
                                totalFilesToDownload[it.fileName] = null
                            }
                        }
                    }
                }
                // Without the upgrade files response only the static files are counted
                if (packageFilesInfo == null) {
                    // With no upgrade response only the static names are counted, or an empty map
                    // when they are skipped.
                    return totalFilesToDownload
                }
                Timber.i("getTotalFilesToDownload packageFilesInfo size ${packageFilesInfo.deviceInfo.size}")
                // Loading supported PNs in a function
                val supportedPnList = getSupportedPnList(context)
                val processedFilesFromEnvoypkgs = HashMap<String, EnvoyImgInfoEntry>()
                packageFilesInfo.deviceInfo.forEach { device ->
                    // Only downloading the files if the PN is supported
                    DeviceUtils.getShortPartNumber(device.partNumber)?.let { shortPN ->
                        if (supportedPnList.contains(shortPN)) {
                            device.imgInfo.forEach {
                                // Keep the device PN on each entry
                                it.devicePartNumber = device.partNumber
                                // An image name listed by several supported devices is kept once,
                                // as the entry from the first device that lists it.
                                if (!processedFilesFromEnvoypkgs.keys.contains(it.name)) {
                                   processedFilesFromEnvoypkgs.put(it.name, it)
                                }
                            }
                        }
                    }
                }
                // Adding eepkg files
                processedFilesFromEnvoypkgs.entries.forEach {
                    // The .eepkg, .sum and .sig keys all point to the same entry object.
                    totalFilesToDownload.put("${it.key}.eepkg", it.value)
                }
                // Adding sum files
                processedFilesFromEnvoypkgs.entries.forEach {
                    totalFilesToDownload.put("${it.key.plus(".eepkg").replace(".tgz", ".sum")}", it.value)
                }
                // Adding sig files
                if (isSignatureFilesExists) {
                    processedFilesFromEnvoypkgs.entries.forEach {
                        totalFilesToDownload.put("${it.key.replace(".tgz", ".mf.sig.eepkg")}", it.value)
                    }
                }
                Timber.i("getTotalFilesToDownload files size ${totalFilesToDownload.size}")

                return totalFilesToDownload
            } catch (e: FileNotFoundException) {
                Timber.e("App Config file not found")
                return HashMap()
            }
        }

        // Compare current firmware with provided version
        fun isCurrentFirmwareGreaterThanOrEqualTo(version: Version?, baseVersion: String): Boolean {
            // A null version maps to -1, so null never counts as greater than or equal to the
            // base.
            return (version?.compareTo(Version(baseVersion)) ?: -1) >= 0
        }

        // Return the maximum of the two version objects
        fun maxOfVersions(one: Version?, two: Version): Version? {
            // Ties return one; a null one loses and two is returned.
            return if (isCurrentFirmwareGreaterThanOrEqualTo(one, two))
                one
            else two
        }

        // Compare current firmware with provided version
        fun isCurrentFirmwareGreaterThanOrEqualTo(version: Version?, baseVersion: Version): Boolean {
            return (version?.compareTo(baseVersion) ?: -1) >= 0
        }
    }

    /**
     * Equality is reference identity of envoyVersionInfo, so two instances built from equal but
     * distinct info objects are not equal.
     */
    override fun equals(other: Any?): Boolean {
        val temp = other as? EnvoyFirmwareVersion ?: return false
        return temp.envoyVersionInfo === this.envoyVersionInfo
    }

    override fun hashCode(): Int {
        // Consistent with equals, since identical references always produce the same hashCode.
        return envoyVersionInfo.hashCode()
    }
}
