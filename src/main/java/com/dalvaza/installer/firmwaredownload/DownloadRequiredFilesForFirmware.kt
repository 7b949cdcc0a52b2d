/*
 * Downloads firmware support files for each entry in FirmwareVersions' list and refreshes that
 * entry from them. For each entry, fetchFirmwareResourceUrl asks the OAuth2 client for presigned
 * URLs, fetches each one through an S3 client and saves recognised files under the config folder.
 * The saved package-version and package-info files are then parsed to set the entry's build time
 * and version, and to store checksum info in preferences. run returns true if any entry had a
 * recognised file to save.
 */
package com.dalvaza.installer.firmwaredownload

import android.content.Context
import com.dalvaza.installer.model.data.EnlightenResourceUrl
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.suspendabletask.SuspendableTask
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Constants.EnumFirmwareFiles
import com.dalvaza.installer.utils.Constants.EnumFirmwareFiles.MOBILE_PKG_INFO
import com.dalvaza.installer.utils.Constants.EnumFirmwareFiles.PKG_VERSION
import com.dalvaza.installer.utils.Constants.EnumFirmwareFiles.UPGRADE_FILES
import com.dalvaza.installer.utils.FileUtils
import java.io.File
import timber.log.Timber

/**
 * Class use to download require file for firmware upgrade
 */

object DownloadRequiredFilesForFirmware : SuspendableTask<Context, Boolean>(false) {

    private suspend fun fetchFirmwareResourceUrl(context: Context,
                                                 envoyFirmwareVersion: EnvoyFirmwareVersion) : Boolean{
        var isDownloadInit = false
        // Only the master package can use the developer override URL. For other versions, or when
        // no DevPreferencesManager instance exists, masterOverrideUrl stays null.
        val isMaster: Boolean =
            envoyFirmwareVersion.envoyVersionInfo.directory == EnvoyFirmwareVersionInfo.MASTER_PACKAGE.directory
        var masterOverrideUrl: String? = null
        if (isMaster) masterOverrideUrl = DevPreferencesManager.getInstance(context)?.masterOverrideUrl
        Timber.i("Firmware Download ---->  fetchFirmwareResourceUrl: isMaster $isMaster")
        Timber.i("Firmware Download ---->  downloading: ${envoyFirmwareVersion.envoyVersionInfo.preConfigType}")

        val envoyApiClient = OAuth2ApiClientKtxHelper.getInstance(context)
        val apiResult = envoyApiClient.getFirmwareResourceUrl(
            envoyFirmwareVersion.envoyVersionInfo.preConfigType,
            masterOverrideUrl,
            listOf(EnumFirmwareFiles.ALL_FILES.allText)
        )

        // If the URL request fails, getOrNull yields null and the method returns false without
        // downloading anything.
        apiResult.getOrNull()?.let { urlData : List<EnlightenResourceUrl> ->
            for(resource in urlData) {
                /*
                * Iterate through the resources configured in the API,
                * download each one from its presigned URL and save it in the folder chosen by its file name
                * */
                Timber.i("Firmware Download ---->  firmwareResourceUrl : ${resource.fileName}")
                // A new S3 client is created for every resource. A failed fetch for one resource
                // skips only that resource.
                val s3Client = ApiClientHelper.createInstanceForS3(context)
                s3Client.getResourceFromUrl(resource.presignedUrl).getOrNull()?.let { response ->
                    Timber.i("Firmware Download ---->  getResourceFromUrl fetched file: ${resource.fileName}")
                    // The file name picks the save location. For example, MOBILE_PKG_INFO's text
                    // goes to CONFIG under this version's packageInfo name, and UPGRADE_FILES goes
                    // to CONFIG/directory/upgrade_files.xml. Any other name is dropped.
                    val saveFileInPath: Pair<String, String>? = when (resource.fileName) {
                        MOBILE_PKG_INFO.text -> {
                            Pair(Constants.FilePath.CONFIG, envoyFirmwareVersion.envoyVersionInfo.packageInfo)
                        }
                        PKG_VERSION.text -> {
                            Pair(Constants.FilePath.CONFIG, envoyFirmwareVersion.envoyVersionInfo.packageVersion)
                        }
                        UPGRADE_FILES.text -> {
                            Pair("${Constants.FilePath.CONFIG}${File.separator}${envoyFirmwareVersion.envoyVersionInfo.directory}", "upgrade_files.xml")
                        }
                        else -> null
                    }
                    saveFileInPath?.let {
                        // The flag is set before the save call, so it records that a save was
                        // attempted, not that it completed.
                        isDownloadInit = true
                        FileUtils.saveInputStream(
                            context,
                            saveFileInPath.first,
                            saveFileInPath.second,
                            response.byteStream()
                        )
                    }
                }
            }
        }
        return isDownloadInit
    }

    /**
     * This reads whatever package-version file is at that path. When this run saved nothing, it
     * reads a copy left by an earlier run, if one exists.
     */
    private fun readPackageVersionsData(context: Context, versionInfo: EnvoyFirmwareVersionInfo) =
            FileUtils.parseAndGetPackageVersion(context, Constants.FilePath.CONFIG, versionInfo.packageVersion)

    /**
     * Checksum info reaches preferences only when the package-info file parses. It is stored under
     * this version's own preference key.
     */
    private fun updateFirmwareMobilePkgInfoFilesToPreference(context: Context,
                                                             envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo) {
        FileUtils.parseAndGetPackageInfo(
            context,
            Constants.FilePath.CONFIG,
            envoyFirmwareVersionInfo.packageInfo
        )?.let { firmwarePkgInfo ->
            PreferencesManager.getInstance(context)?.saveFirmwareChecksumInfo(
                firmwarePkgInfo, envoyFirmwareVersionInfo.pkgPreferenceKey
            )
        }
    }

    override suspend fun run(context: Context): Boolean {
        var isDownloadInit = false
        // Without a FirmwareVersions instance or version list, the task returns false and does no
        // work.
        val firmwareVersions = FirmwareVersions.getInstance(context) ?: return isDownloadInit
        val versions = firmwareVersions.firmwareVersionList ?: return isDownloadInit
        for (version in versions) {
            // Parsing and the preference update run for every version, even when its download
            // saved nothing.
            if(fetchFirmwareResourceUrl(context, version))
                isDownloadInit = true
            val packageVersionData = readPackageVersionsData(context, version.envoyVersionInfo)
            updateFirmwareMobilePkgInfoFilesToPreference(context, version.envoyVersionInfo)
            Timber.i("Firmware Download ---->  downloadFirmwarePkgInfoFiles")
            // Missing version data sets buildTime to 0 and passes null to setFirmwareVersion.
            version.buildTime = packageVersionData?.buildTimeGMT ?: 0L
            version.setFirmwareVersion(packageVersionData)
        }
        return isDownloadInit
    }
}
