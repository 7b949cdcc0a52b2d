/*
 * Keeps the list of Envoy firmware packages this installer account may download, and tracks their
 * download counts, build times and checksum results. getInstance builds one cached list. It loads
 * the saved list from preferences and trims it with addOrRemoveFirmware, or creates a fresh one
 * with init. It then copies package build times into preferences, starts checksum validation in
 * the background, records file totals and triggers file cleanup. canDownload is the single rule
 * for which package types belong in the list. When the developer master-URL override is on, the
 * list holds only MASTER_PACKAGE.
 */
package com.dalvaza.installer.firmwaredownload

import android.content.Context
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.firmware.FirmwareFileCleanupWorker
import com.dalvaza.installer.utils.service.AbGatingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class FirmwareVersions {

    /**
     * Replaced as a whole by addOrRemoveFirmware but appended to by init, so entries are the
     * EnvoyFirmwareVersion objects that carry per-package download and checksum state.
     */
    var firmwareVersionList = ArrayList<EnvoyFirmwareVersion>()
        private set

    /**
     * Set by setCheckSum and cleared by resetCheckSum; once set it stays true until reset, even if
     * the failing directory matched no entry.
     */
    var isOverallCheckSumFailed = false
        private set

    /**
     * Rebuilds the list for the current profile and gates, keeping state where it can.
     */
    fun addOrRemoveFirmware(context: Context) {
        val parsedList = ArrayList<EnvoyFirmwareVersion>()
        val pref = DevPreferencesManager.getInstance(context)

        if (pref != null && pref.overrideMasterUrl) {
            for (firmware in EnvoyFirmwareVersionInfo.values()) {
                if (firmware == EnvoyFirmwareVersionInfo.MASTER_PACKAGE) {
                    parsedList.add(getFirmwareVersionFromInfo(firmware) ?: EnvoyFirmwareVersion(firmware))
                }
            }
        } else {
            for (firmware in EnvoyFirmwareVersionInfo.values()) {
                // Entries that canDownload now rejects are dropped, because they are never copied
                // into parsedList.
                if (firmware != EnvoyFirmwareVersionInfo.MASTER_PACKAGE && canDownload(context, firmware)) {
                    parsedList.add(getFirmwareVersionFromInfo(firmware) ?: EnvoyFirmwareVersion(firmware))
                }
            }
        }

        firmwareVersionList = parsedList

    }

    /**
     * Decides per package type from the profile country and A/B gates. Example: with
     * profileCountry "AU" and ITK_IQ8_AU gated on, ENVOY_ENSEMBLE_8_0 is allowed even when the
     * Ensemble 3.0 gate is off. A null profile makes every profile-based branch false.
     */
    fun canDownload(
        context: Context,
        envoyVersionInfo: EnvoyFirmwareVersionInfo,
    ): Boolean {
        val profile = Profile.createInstance(context, true)
        val profileCode = profile?.profileCountry

        when (envoyVersionInfo) {
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0 -> {
                // ensemble or ROW countries behind the Ensemble 3.0 gate, AU/NZ behind the IQ8 AU gate
                return (
                    profile?.isEnsembleSupportedCountry(context) == true &&
                        AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0")
                    ) ||
                    (
                        profile?.isRowSupportedCountry(context) == true &&
                            !profile.isRowOtherCountry(context) &&
                            AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0")
                        ) ||
                    ((profileCode == "AU" || profileCode == "NZ") &&
                        AbGatingManager.isAbGatedFor(context, "ITK_IQ8_AU"))
            }
            EnvoyFirmwareVersionInfo.ENVOY_DEFAULT -> {
                // The default package is offered only when none of the IQ7, EMEA or Ensemble
                // features apply to the country.
                return !DeviceUtils.shouldEnableIq7(context, profileCode) &&
                        !DeviceUtils.shouldEnableEmea(context, profileCode) &&
                        !DeviceUtils.shouldEnableEnsemble(context, profileCode)
            }
            EnvoyFirmwareVersionInfo.ENVOY_5_0 -> {
                return DeviceUtils.shouldEnableIq8(profileCode, context) ||
                        DeviceUtils.shouldEnableIq8InOtherCountries(profileCode, context)
            }
            EnvoyFirmwareVersionInfo.IQ7AM_5_0 -> {
                var flag = false
                if (AbGatingManager.isAbGatedFor(context, "ITK_IQ7AM_Support")) {
                    // Needs both the ITK_IQ7AM_Support gate and a Brazil or Mexico profile; a null
                    // profile gives false.
                    flag = profile != null && (profile.isBrazil || profile.isMexico)
                }
                return flag
            }
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE -> {
                return profile?.isEnsembleSupportedCountry(context) == true
            }
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1 -> {
                // Elvis binds tighter than &&, so this is (supported country, or false when
                // profile is null) and the IQ8D gate.
                return profile?.isEnsembleSupportedCountry(context)
                    ?: false && AbGatingManager.isAbGatedFor(context, "ITK_Allow_IQ8D_Support")
            }
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2 -> {
                return !DeviceUtils.shouldEnableIq8(profile?.profileCountry, context) &&
                        profile?.isEmeaSupportedCountry(context) == true
            }
            EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3 -> {
                return AbGatingManager.isAbGatedFor(
                    context,
                    "ITK_Download_IEEE_SW"
                ) &&
                        profile?.isEnsembleSupportedCountry(context) == true
            }
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA -> {
                return profile?.isEnsemble3EmeaSupportedCountry(context) == true
            }
            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW -> {
                return profile?.isRowOtherCountry(context) == true
            }
            else -> {
                // MASTER_PACKAGE and any other type not listed above are always allowed here. The
                // list builders exclude MASTER_PACKAGE themselves unless the override is on.
                return true
            }
        }
    }

    /**
     * Downloads nothing itself. It returns the entries whose upgrade-files response cannot be
     * created from their directory, which the caller then fetches.
     */
    fun downloadUpgradeFiles(context: Context): ArrayList<EnvoyFirmwareVersion> {
        val filesToDownload = ArrayList<EnvoyFirmwareVersion>()

        for (firmware in firmwareVersionList) {
            if (EnvoyUpgradeFilesResponse.createInstance(
                    context, firmware.envoyVersionInfo.directory
                ) == null
            ) {
                filesToDownload.add(firmware)
            }
        }
        return filesToDownload
    }

    fun getFirmwareVersionFromInfo(envoyVersionInfo: EnvoyFirmwareVersionInfo): EnvoyFirmwareVersion? {
        return firmwareVersionList.find { it.envoyVersionInfo == envoyVersionInfo }
    }

    /**
     * Appends rather than replaces, so it expects a new, empty instance; calling it twice would
     * duplicate entries.
     */
    fun init(context: Context) {
        val pref = DevPreferencesManager.getInstance(context)

        if (pref != null && pref.overrideMasterUrl) {
            firmwareVersionList.add(EnvoyFirmwareVersion(EnvoyFirmwareVersionInfo.MASTER_PACKAGE))
        } else {
            for (firmware in EnvoyFirmwareVersionInfo.values()) {
                if (firmware != EnvoyFirmwareVersionInfo.MASTER_PACKAGE && canDownload(context, firmware)) {
                    firmwareVersionList.add(EnvoyFirmwareVersion(firmware))
                }
            }
        }

        Timber.i("Initialized Firmware Download List, Firmwares to be downloaded for this installer account are:")
        for (firmwareVersion in firmwareVersionList) {
            Timber.i("Firmware files downloaded for %s are %s", firmwareVersion.envoyVersionInfo.directory, firmwareVersion.getNumberOfFilesDownloaded(context))
        }

    }

    /**
     * True only when every entry reports a new version; an empty list also gives true.
     */
    fun isAllNotUpToDate(context: Context): Boolean {
        for (firmware in firmwareVersionList) {
            if (!firmware.isNewVersion(context)) {
                return false
            }
        }
        return true
    }

    /**
     * The opposite check: true when no entry reports a new version, including when the list is
     * empty.
     */
    fun isSoftwareUpToDate(context: Context): Boolean {
        for (firmware in firmwareVersionList) {
            if (firmware.isNewVersion(context)) {
                return false
            }
        }
        return true
    }

    fun logNumberOfFileDownloaded(context: Context) {
        for (firmware in firmwareVersionList) {
        }
    }

    /**
     * Clears the overall flag and every per-entry flag, so a new validation pass starts clean.
     */
    fun resetCheckSum() {
        isOverallCheckSumFailed = false
        for (firmwareVersionInfo in firmwareVersionList) {
            firmwareVersionInfo.hasCheckSumFailed = false
        }
    }

    fun saveEnvoyFirmwareVersionsInPreferences(context: Context) {
        // All ten slots start null, so a package type missing from the list is saved as null.
        val envoyFirmwareVersions = EnvoyFirmware(
            null, null, null, null, null,
            null, null, null, null, null
        )
        for (firmwareVersion in firmwareVersionList) {

            // With no recorded version name, the minimum version configured in Firebase for that
            // package is saved instead.
            var versionName =
                firmwareVersion.versionName ?: EnvoyFirmwareVersionInfo.getMinimumVersionFromFirebase(
                    firmwareVersion.envoyVersionInfo,
                    firmwareVersion.envoyVersionInfo.firebaseEnvoyDetailsKey
                ).version

            // A missing build time is stored as 0.
            val buildTime = firmwareVersion.buildTime ?: 0L

            
            Timber.d("versionName : $versionName -- buildTime : $buildTime")

            val firmwareVersionTmp = FirmwareVersion(versionName, buildTime, firmwareVersion.envoyVersionInfo.directory)
            when (firmwareVersion.envoyVersionInfo) {
                EnvoyFirmwareVersionInfo.ENVOY_DEFAULT -> envoyFirmwareVersions.default = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_5_0 -> envoyFirmwareVersions.envoy50 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.IQ7AM_5_0 -> envoyFirmwareVersions.iq7am50 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE -> envoyFirmwareVersions.ensemble = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_1 -> envoyFirmwareVersions.ensemble71 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_7_2 -> envoyFirmwareVersions.ensemble72 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.IEEE_COMPLIANCE_7_3 -> envoyFirmwareVersions.ieeeCompliance73 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_8_0 -> envoyFirmwareVersions.ensemble80 = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_EMEA -> envoyFirmwareVersions.ensemble3Emea = firmwareVersionTmp
                EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE_3_ROW -> envoyFirmwareVersions.ensemble3Row = firmwareVersionTmp
                // The single master package version is written into each listed device slot, so
                // whichever slot a reader checks sees the master version.
                EnvoyFirmwareVersionInfo.MASTER_PACKAGE -> {
                    with(envoyFirmwareVersions) {
                        default = firmwareVersionTmp
                        envoy50 = firmwareVersionTmp
                        iq7am50 = firmwareVersionTmp
                        ensemble = firmwareVersionTmp
                        ensemble71 = firmwareVersionTmp
                        ensemble72 = firmwareVersionTmp
                        ieeeCompliance73 = firmwareVersionTmp
                        ensemble80 = firmwareVersionTmp
                        ensemble3Emea = firmwareVersionTmp
                    }
                }

            }
        }
        // Nothing is saved if PreferencesManager.getInstance returns null.
        PreferencesManager.getInstance(context)?.saveEnlightenEnvoyFirmwareVersions(envoyFirmwareVersions)
    }

    // takes the build time from each downloaded package versions file and stores it in preferences
    fun setBuildTimeInPreferencesFromPkg(context: Context) {
        for (firmwareVersionInfo in firmwareVersionList) {
            // Entries whose package-versions response cannot be created are skipped and keep their
            // current build time.
            EnvoyFirmwareVersion.createEnvoyPackageVersionsResponseInstance(
                context,
                firmwareVersionInfo.envoyVersionInfo.directory
            )?.let {
                firmwareVersionInfo.buildTime = it.buildTimeGMT
                firmwareVersionInfo.saveBuildTimeInPreference(context)
            }
        }
    }

    /**
     * Maps the directory back to its package type and flags the matching entry. The overall flag
     * is set regardless of a match.
     */
    fun setCheckSum(directory: String) {
        val envoyFirmwareToCheck = EnvoyFirmwareVersionInfo.fromDirectory(directory)

        isOverallCheckSumFailed = true
        for (firmwareVersionInfo in firmwareVersionList) {
            if (envoyFirmwareToCheck == firmwareVersionInfo.envoyVersionInfo) {
                firmwareVersionInfo.hasCheckSumFailed = true
            }
        }
    }

    fun setTotalFilesToDownload(context: Context) {
        for (firmwareVersionInfo in firmwareVersionList) {
            firmwareVersionInfo.totalFilesToDownload = firmwareVersionInfo.getTotalFilesCount(context)
        }
    }

    fun validateChecksum(context: Context) {
        // Runs on the IO dispatcher and returns at once, so callers cannot rely on checksum flags
        // being final when this returns.
        CoroutineScope(Dispatchers.IO).launch {
            for (firmwareVersionInfo in firmwareVersionList) {
                firmwareVersionInfo.validateChecksumForAllDownloadedFiles(context)
            }
        }

    }

    companion object {

        /**
         * Shared cache used by getInstance; it stays null until a profile country exists, and
         * reset clears it.
         */
        private var instance: FirmwareVersions? = null

        fun getInstance(context: Context): FirmwareVersions? {
            
            // Returning null here leaves the cache empty, so a later call after the profile
            // country is set builds the list.
            if (Profile.createInstance(context, true)?.profileCountry == null) {
                // no profile country yet, so nothing is initialised
                return null
            }

            if (instance == null) {
                var versions = PreferencesManager.getInstance(context)?.getEnvoyFirmwareVersions()

                // A list restored from preferences may predate profile or gate changes, so it is
                // trimmed and extended before use.
                versions?.addOrRemoveFirmware(context)

                // nothing saved in preferences, so start with a fresh list
                if (versions == null) {
                    versions = FirmwareVersions()
                    versions.init(context)
                }

                // Setup order: build times and checksum validation first, then file totals, then
                // cleanup, all only on the first build.
                versions.setBuildTimeInPreferencesFromPkg(context)

                versions.validateChecksum(context)

                versions.setTotalFilesToDownload(context)

                FirmwareFileCleanupWorker.trigger(context)

                instance = versions
            }
            // Runs on every call, cached or not, so downloaded-file counts are refreshed each time
            // the instance is fetched.
            instance?.let { setFilesDownloaded(context, it.firmwareVersionList) }
            return instance
        }

        // writes the given build times back to preferences
        fun resetBuildTimesInPreferences(
            context: Context,
            buildTimeMap: HashMap<String, Long>
        ) {
            for (key in buildTimeMap.keys) {
                // A null value for a key is written as 0.
                val buildTime: Long = buildTimeMap[key] ?: 0
                PreferencesManager.getInstance(context)?.saveBuildTime(buildTime, key)
            }
        }

        /**
         * Restores totals captured by saveTotalFilesDownloadCountTemporarily, writing 0 for any
         * null value.
         */
        fun resetTotalFilesDownloadCountInPreferences(
            context: Context,
            fileCount: HashMap<String, Int>
        ) {
            for (key in fileCount.keys) {
             val count = fileCount[key] ?: 0
                PreferencesManager.getInstance(context)?.saveEnvoyFirmwareTotalFiles(
                    count,
                    key
                )
            }
        }

        /**
         * Snapshots the stored build time for every package type, MASTER_PACKAGE included, using 0
         * when preferences are unavailable.
         */
        fun saveBuildTimesTemporarily(context: Context): HashMap<String, Long> {
            val buildTimeMap: HashMap<String, Long> = HashMap()
            for (firmware in EnvoyFirmwareVersionInfo.values()) {
                val key: String = firmware.buildTimeKey
                buildTimeMap[key] = PreferencesManager.getInstance(context)?.getBuildTime(firmware.buildTimeKey) ?: 0
            }
            return buildTimeMap
        }

        /**
         * Same snapshot for the per-package total file counts, keyed by totalFilesToDownloadKey.
         */
        fun saveTotalFilesDownloadCountTemporarily(context: Context): HashMap<String, Int> {
            val totalFilesToDownloadMap: HashMap<String, Int> = HashMap()
            for (firmware in EnvoyFirmwareVersionInfo.values()) {
                val key: String = firmware.totalFilesToDownloadKey
                totalFilesToDownloadMap[key] =
                    PreferencesManager.getInstance(context)
                        ?.getEnvoyFirmwareTotalFiles(firmware.totalFilesToDownloadKey) ?: 0
            }
            return totalFilesToDownloadMap
        }

        fun setFilesDownloaded(context: Context, envoyFirmwareList : ArrayList<EnvoyFirmwareVersion>){
            for (envoyFirmware in envoyFirmwareList){
                envoyFirmware.setNumberOfFilesDownloaded(context)
            }
        }

        // clears the cached instance
        fun reset() {
            // The next getInstance call rebuilds the list from preferences or from scratch.
            instance = null
        }
    }
}
