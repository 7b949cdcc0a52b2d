/*
 * Backs the settings screen with LiveData about firmware packages and grid profiles, judging
 * firmware current by comparing server package build times with those of the local files.
 * updateEnvoyFirmware asks EnvoyFirmwareManager for up to four package responses, recomputes the
 * up-to-date flag, then either keeps the firmware button updating or moves on to
 * updateGridProfiles. updateDownloadedFileStatus is the shared refresh: it reads preferences,
 * folder dates and an optional checksum-failure intent, then checks DownloadManager in the
 * background to set both button states. Private checksum flags carry failures between refreshes
 * until the next firmware update resets them.
 */
package com.dalvaza.installer.repository

import android.app.DownloadManager
import android.app.DownloadManager.Query
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.View

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.envoy.FileDownloadStatus
import com.dalvaza.installer.model.data.envoy.STATUS
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.FirmwarePackageUtil
import com.dalvaza.installer.utils.FirmwarePackageUtil.FIRMWARE
import com.dalvaza.installer.utils.GridProfilesDownloadCallback
import com.dalvaza.installer.utils.OnResultListener
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.EnvoyFirmwareManager
import com.dalvaza.installer.view.base.BaseRepo

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.simpleframework.xml.core.Persister

import timber.log.Timber

/**
 * This is repository class for for Settings, app's settings.
 * Hold all functions, which are related to setting screen
 */

class SettingsRepo : BaseRepo() {
    /**
     * Bundles what a download button needs for one state: text color and label resources, progress
     * indicator visibility and background drawable; only UPDATING shows the progress indicator.
     */
    enum class UpgradeButtonState(val textColor: Int, val buttonText: Int, val progressVisibility: Int, val backgroundColor: Int) {
        UP_TO_DATE(R.color.black_50, R.string.up_to_date, View.GONE, R.drawable.shape_button_warm_grey),
        UPDATING(R.color.white, R.string.updating, View.VISIBLE, R.drawable.selector_orange_button),
        UPDATE_NOW(R.color.white, R.string.update_now, View.GONE, R.drawable.selector_orange_button)
    }

    /**
     * Set from the grid profile status code; null means no status has arrived yet, which the
     * button logic treats the same as up to date.
     */
    var gridProfilesUpToDate: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Server package responses in the order EnvoyFirmwareManager returns them: index 0 fills this
     * field, 1 the Ensemble field, 2 the 6_1 field and 3 the 7_0 field.
     */
    val envoyPackageVersionResponse = MutableLiveData<EnvoyPackageVersionsResponse?>()
    val envoyEnsemblePackageVersionResponse = MutableLiveData<EnvoyPackageVersionsResponse?>()
    val envoyEnsemble_6_1_PackageVersionResponse = MutableLiveData<EnvoyPackageVersionsResponse?>()
    val envoyEnsemble_7_0_PackageVersionResponse = MutableLiveData<EnvoyPackageVersionsResponse?>()
    val envoyFirmwareUpToDate: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Version names for the four packages; each refresh sets them from the stored version
     * preferences, and clears them when those are absent.
     */
    val newFirmwareVersion = MutableLiveData<String?>()
    val newEnsembleFirmwareVersion = MutableLiveData<String?>()
    val newEnsemble_6_1FirmwareVersion = MutableLiveData<String?>()
    val newEnsemble_7_0FirmwareVersion = MutableLiveData<String?>()

    /**
     * Versions read from the package versions file inside the local envoy and ensemble folders.
     */
    val currentFirmwareVersion = MutableLiveData<String?>()
    val currentEnsembleFirmwareVersion = MutableLiveData<String?>()
    /**
     * Server build times copied from the responses after each successful firmware check; null
     * where a response is missing.
     */
    val buildTime = MutableLiveData<Long?>()
    val buildTimeEnsemble = MutableLiveData<Long?>()
    val buildTimeEnsemble_6_1 = MutableLiveData<Long?>()
    val buildTimeEnsemble_7_0 = MutableLiveData<Long?>()

    var zalleRioData: MutableLiveData<GridProfilesResponse?> = MutableLiveData()

    /**
     * Per-package status with the folder's last modified date; it becomes ERROR with the checksum
     * message when a checksum-failure intent names that folder.
     */
    var envoyFirmwareLastUpdatedOn : MutableLiveData<FileDownloadStatus> =  MutableLiveData()
    var ensembleFirmwareLastUpdatedOn : MutableLiveData<FileDownloadStatus> =  MutableLiveData()
    var ensemble_6_1_FirmwareLastUpdatedOn : MutableLiveData<FileDownloadStatus> =  MutableLiveData()
    var ensemble_7_0_FirmwareLastUpdatedOn : MutableLiveData<FileDownloadStatus> =  MutableLiveData()
    /**
     * Date of the grid_profiles folder and its file count, re-read on every status refresh.
     */
    var zalleRioLastUpdatedOn : MutableLiveData<Date> =  MutableLiveData()
    var noOfProfileDownloaded : MutableLiveData<Int> =  MutableLiveData()
    var defaultProfile : MutableLiveData<GridProfilesResponse.ZalleRio?> = MutableLiveData()

    var firmwareDownloadAction : MutableLiveData<UpgradeButtonState> = MutableLiveData()
    var profileDownloadAction : MutableLiveData<UpgradeButtonState> = MutableLiveData()

    /**
     * Both buttons start as up to date until the first refresh decides otherwise.
     */
    init {
        firmwareDownloadAction.value = UpgradeButtonState.UP_TO_DATE
        profileDownloadAction.value = UpgradeButtonState.UP_TO_DATE
    }

    /**
     * Resolved on first use by isFirmWareUptoDate and then reused; if no profile or company
     * details exist at that moment, false is cached.
     */
    private var ensembleSupportedCountry: Boolean? = null

    var userProfile: MutableLiveData<Profile> = MutableLiveData<Profile>()

    /**
     * Set from a checksum-failure intent and cleared at the start of each updateEnvoyFirmware; any
     * true flag stops the firmware button from going from UPDATING to UP_TO_DATE.
     */
    private var isEnsembleFileChecksumFailed : Boolean = false
    private var isEnvoyFileChecksumFailed : Boolean = false
    private var isEnsemble6_1FileChecksumFailed : Boolean = false
    private var isEnsemble7_0FileChecksumFailed : Boolean = false
    /**
     * True from the start of updateEnvoyFirmware until its server callback ends, so a refresh in
     * between keeps the button at UPDATING instead of UPDATE_NOW.
     */
    private var isFirmwareDownloadJustStarted: Boolean = false

    // Publishes the version of the first "am33" application package of the response
    private fun updateFirmwareVersion(response: EnvoyPackageVersionsResponse?, data: MutableLiveData<String?>) {
        // A null response, null package list or a list without an am33 app entry leaves data
        // unchanged, so the earlier value stays visible.
        response?.packages?.let {
            for (version in it) {
                if ("am33" == version.platform && "app" == version.type) {
                    data.value = Version(version.version).toString()
                    break
                }
            }
        }
    }

    /**
     * Returns true only when each relevant local build time equals the server one. Example: Envoy
     * server 1000 and local 1000, Ensemble server 2000 and local 2000, country not
     * Ensemble-supported gives true; if supported, a 6_1 server time of 3000 against local 2999
     * gives false.
     */
    fun isFirmWareUptoDate(context: Context): Boolean {
        var status = false
        // A missing server response counts as build time 0, so that package matches only if the
        // local build time read is also 0.
        val buildTime: Long = envoyPackageVersionResponse.value?.buildTimeGMT ?: 0
        val buildTimeEnsemble: Long = envoyEnsemblePackageVersionResponse.value?.buildTimeGMT ?: 0
        val buildTimeEnsemble6_1: Long = envoyEnsemble_6_1_PackageVersionResponse.value?.buildTimeGMT ?: 0
        val buildTimeEnsemble7_0: Long = envoyEnsemble_7_0_PackageVersionResponse.value?.buildTimeGMT ?: 0

        if (ensembleSupportedCountry == null){
            val profile = Profile.createInstance(context)
            ensembleSupportedCountry = profile?.companyDetails?.isEnsembleSupportedCountry(context) ?: false
        }

        with ( DevPreferencesManager.getInstance(context)) {
            // With the master URL override only the single master package is compared, against the
            // Envoy response build time; the Ensemble responses are not looked at.
            if (this?.getOverrideMasterUrl() == true) {
                val masterBuildTimeGMT: Long = FirmwarePackageUtil.getFirmwareBuildTime(context, FIRMWARE.MASTER)
                if (buildTime == masterBuildTimeGMT) {
                    status = true
                }
            }
            else {
                // Checks run in order Envoy, Ensemble, then 6_1 and 7_0, which only
                // Ensemble-supported countries must match; any mismatch ends with false.
                val clientFirmwareBuildTime = FirmwarePackageUtil.getFirmwareBuildTime(context, FIRMWARE.ENVOY)
                if (clientFirmwareBuildTime == buildTime) {
                    val clientFirmwareBuildTimeEnsemble =
                        FirmwarePackageUtil.getFirmwareBuildTime(context, FIRMWARE.ENSEMBLE)

                    if (buildTimeEnsemble == clientFirmwareBuildTimeEnsemble) {

                        if (ensembleSupportedCountry == true) {
                            val clientFirmwareBuildTimeEnsemble_6_1 =
                                FirmwarePackageUtil.getFirmwareBuildTime(context, FIRMWARE.ENSEMBLE_6_1)
                            if (buildTimeEnsemble6_1 != clientFirmwareBuildTimeEnsemble_6_1) {
                                return false
                            }
                        }
                        if (ensembleSupportedCountry == true) {
                            val clientFirmwareBuildTimeEnsemble_7_0 =
                                FirmwarePackageUtil.getFirmwareBuildTime(context, FIRMWARE.ENSEMBLE_7_0)
                            if (buildTimeEnsemble7_0 != clientFirmwareBuildTimeEnsemble_7_0) {
                                return false
                            }
                        }
                        // status becomes true only after every check in this branch has passed.
                        status = true
                    }
                }
            }
        }
        return status
    }

    /**
     * Parses the folder's package versions XML with Simple XML and returns the version of its
     * first am33 app package. Any read or parse exception leaves the response null, so a missing
     * file or bad XML yields null, as does a file without such a package.
     */
    fun updateCurrentFirmwareVersion(context: Context?, folderName: String?): String? {
        var currentFirmwareVersion: String? = null
        val persister: Persister = Persister()
        var response: EnvoyPackageVersionsResponse? = null
        try {
            response =
                persister.read(
                    EnvoyPackageVersionsResponse::class.java,
                    FileUtils.readFile(context, folderName, EnvoyHelper.Files.PKG_VERSIONS.fileName)
                )
        } catch (e: java.lang.Exception) {
        }
        response?.packages?.let {
            for (version in it) {
                if ("am33" == version.platform && "app" == version.type) {
                    currentFirmwareVersion = Version(version.version).toString()
                    break
                }
            }
        }
        return currentFirmwareVersion
    }

    /**
     * Refreshes every status field from local state, then sets button states in the background.
     * initialize true also starts a grid profile request; calls inside this repo pass false, which
     * keeps updateGridProfiles, whose status callback calls back here, from looping.
     */
    fun updateDownloadedFileStatus(context: Context, initialize: Boolean, intent: Intent?) {
        // LiveData.setValue must run on the main thread, so this method has to be called from it.
        userProfile.setValue(Profile.createInstance(context, true))

        PreferencesManager.getInstance(context)?.enlightenEnvoyFirmwareVersions?.let{
            newEnsembleFirmwareVersion.value = it.ensemble?.versionName
            newFirmwareVersion.value = it.default?.versionName
            newEnsemble_6_1FirmwareVersion.value = it.ensemble_6_1?.versionName
            newEnsemble_7_0FirmwareVersion.value = it.ensemble_7_0?.versionName
        } ?: run {
            newEnsembleFirmwareVersion.value = null
            newFirmwareVersion.value = null
            newEnsemble_6_1FirmwareVersion.value = null
            newEnsemble_7_0FirmwareVersion.value = null
        }

        // An intent with extras is treated as a checksum-failure report; if the extras lack the
        // FIRMWARE_FILE_CHECKSUM_FAILED key, none of the four statuses change in this call.
        if (intent?.extras != null) {
            val fileName = intent.extras?.getString("FIRMWARE_FILE_CHECKSUM_FAILED")
            fileName?.let {
                // The failed file's folder picks which status gets the ERROR entry; a folder
                // matching none of the five names changes nothing.
                val folder = FileUtils.getFolderName(fileName)

                if (folder == "ensemble") {
                    ensembleFirmwareLastUpdatedOn.value = FileDownloadStatus(
                        STATUS.ERROR,
                        FileUtils.getLastModifiedDate(context, "ensemble", null),
                        context.getString(R.string.firmware_download_checksum_error)
                    )
                }
                else if (folder == "envoy") {
                    envoyFirmwareLastUpdatedOn.value = FileDownloadStatus(
                        STATUS.ERROR,
                        FileUtils.getLastModifiedDate(context, "envoy", null),
                        context.getString(R.string.firmware_download_checksum_error)
                    )
                }
                else if (folder == "ensemble_6_1") {
                    ensemble_6_1_FirmwareLastUpdatedOn.value = FileDownloadStatus(
                        STATUS.ERROR,
                        FileUtils.getLastModifiedDate(context, "ensemble_6_1", null),
                        context.getString(R.string.firmware_download_checksum_error)
                    )
                }
                else if (folder == "ensemble_7_0") {
                    ensemble_7_0_FirmwareLastUpdatedOn.value = FileDownloadStatus(
                        STATUS.ERROR,
                        FileUtils.getLastModifiedDate(context, "ensemble_7_0", null),
                        context.getString(R.string.firmware_download_checksum_error)
                    )
                }
                else if (folder == "master_package") {
                    // The master package stands in for all separate packages, so its error status
                    // is copied into all four fields.
                    envoyFirmwareLastUpdatedOn.value = FileDownloadStatus(
                        STATUS.ERROR,
                        FileUtils.getLastModifiedDate(context, "master_package", null),
                        context.getString(R.string.firmware_download_checksum_error)
                    )
                    ensembleFirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
                    ensemble_6_1_FirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
                    ensemble_7_0_FirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
                }
            }
        } else { // access in general mode
            // Without an intent every status is SUCCESS with its folder's modified date; with the
            // master override all four share the master package date.
            val isMasterOverride = DevPreferencesManager.getInstance(context)?.getOverrideMasterUrl() == true
            if (isMasterOverride) {
                envoyFirmwareLastUpdatedOn.value = FileDownloadStatus(
                    STATUS.SUCCESS,
                    FileUtils.getLastModifiedDate(context, "master_package", null),
                    null
                )
                // Since no envoy and ensemble software downloaded separately so assigning master package status directly.
                ensembleFirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
                ensemble_6_1_FirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
                ensemble_7_0_FirmwareLastUpdatedOn.value = envoyFirmwareLastUpdatedOn.value
            } else {
                envoyFirmwareLastUpdatedOn.value = FileDownloadStatus(
                    STATUS.SUCCESS,
                    FileUtils.getLastModifiedDate(context, "envoy", null),
                    null
                )
                ensembleFirmwareLastUpdatedOn.value = FileDownloadStatus(
                    STATUS.SUCCESS,
                    FileUtils.getLastModifiedDate(context, "ensemble", null),
                    null
                )
                ensemble_6_1_FirmwareLastUpdatedOn.value = FileDownloadStatus(
                    STATUS.SUCCESS,
                    FileUtils.getLastModifiedDate(context, "ensemble_6_1", null),
                    null
                )
                ensemble_7_0_FirmwareLastUpdatedOn.value = FileDownloadStatus(
                    STATUS.SUCCESS,
                    FileUtils.getLastModifiedDate(context, "ensemble_7_0", null),
                    null
                )
            }
        }
        zalleRioLastUpdatedOn.value = FileUtils.getLastModifiedDate(context, "grid_profiles", null)
        noOfProfileDownloaded.value = FileUtils.getFilesCount(context, "grid_profiles")

        // Only the envoy and ensemble folders are read for current versions; the 6_1 and 7_0
        // packages have no current-version field.
        currentFirmwareVersion.value = updateCurrentFirmwareVersion(context, "envoy")
        currentEnsembleFirmwareVersion.value = updateCurrentFirmwareVersion(context, "ensemble")

        // The default profile is stored as JSON; its downloaded flag is recomputed from whether a
        // file named by the profile id exists in grid_profiles.
        PreferencesManager.getInstance(context)?.defaultZalleRio?.let{
            val profile = ServerHelper.getGson().fromJson<GridProfilesResponse.ZalleRio>(it, GridProfilesResponse.ZalleRio::class.java)
            profile.downloaded = FileUtils.existsFile(context, "grid_profiles", profile.id)
            defaultProfile.value = profile
        }
        // DownloadManager is queried on an IO thread; the button states are applied back on the
        // main thread, and any exception here is only printed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val downloadManager: DownloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // Only pending or running downloads are returned, so a finished firmware or
                // profile download no longer counts as in progress.
                val cursor: Cursor = downloadManager.query(Query().setFilterByStatus(DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING))
                var isProcessOfFirmwareDownloadingRunning = false
                var isProfileDownloading = false
                // Rows are matched by their description against the envoy software and grid
                // profile strings; the loop stops at the last row or once both kinds are found,
                // and an empty cursor leaves both false.
                cursor.use {
                    cursor.moveToFirst()
                    while (cursor.count > 0) {
                        val description =
                            cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION))
                        if (description == context.getString(R.string.envoy_software)) {
                            isProcessOfFirmwareDownloadingRunning = true
                        } else if (description == context.getString(R.string.grid_profile)) {
                            isProfileDownloading = true
                        }
                        if (cursor.isLast || (isProcessOfFirmwareDownloadingRunning && isProfileDownloading)) {
                            break
                        }
                        cursor.moveToNext()
                    }
                }

                // Flags set here stay true until updateEnvoyFirmware resets them, so later
                // refreshes without the intent still see the failure; a master_package failure
                // counts as an Envoy failure.
                if (intent?.extras != null) {
                    val fileName = intent.extras?.getString("FIRMWARE_FILE_CHECKSUM_FAILED")
                    fileName?.let {
                        val folder = FileUtils.getFolderName(fileName)
                        if (folder == "ensemble_7_0") {
                            isEnsemble7_0FileChecksumFailed = true
                        } else if (folder == "ensemble_6_1") {
                            isEnsemble6_1FileChecksumFailed = true
                        } else if (folder == "ensemble") {
                            isEnsembleFileChecksumFailed = true
                        } else if (folder == "envoy") {
                            isEnvoyFileChecksumFailed = true
                        } else if (folder == "master_package") {
                            isEnvoyFileChecksumFailed = true
                        }
                    }
                }
                // This block can only run once the main thread is free, after
                // updateDownloadedFileStatus has returned, so it reads the envoyFirmwareUpToDate
                // value set at its end.
                withContext(Dispatchers.Main) {
                    if (isProcessOfFirmwareDownloadingRunning) {
                        firmwareDownloadAction.value = UpgradeButtonState.UPDATING
                    } else {
                        // Leaving UPDATING with no firmware download running. Example: up to date
                        // with no flags gives UP_TO_DATE; up to date with the Ensemble flag set
                        // gives UPDATE_NOW, unless an update has just started, which keeps
                        // UPDATING.
                        if (firmwareDownloadAction.value == UpgradeButtonState.UPDATING) {
                            firmwareDownloadAction.value = if (envoyFirmwareUpToDate.value == true && !isEnvoyFileChecksumFailed && !isEnsembleFileChecksumFailed
                                && !isEnsemble6_1FileChecksumFailed && !isEnsemble7_0FileChecksumFailed) {
                                UpgradeButtonState.UP_TO_DATE
                            } else if (isFirmwareDownloadJustStarted) {
                                UpgradeButtonState.UPDATING
                            } else {
                                UpgradeButtonState.UPDATE_NOW
                            }
                        } else {
                            // From any other state the button follows the up-to-date check alone;
                            // the checksum flags are not consulted.
                            firmwareDownloadAction.value = if (envoyFirmwareUpToDate.value == true) {
                                UpgradeButtonState.UP_TO_DATE
                            } else {
                                UpgradeButtonState.UPDATE_NOW
                            }
                        }
                    }
                    if (isProfileDownloading) {
                        profileDownloadAction.value = UpgradeButtonState.UPDATING
                    } else {
                        // A null value, before any grid profile status arrived, shows as up to
                        // date; only an explicit false offers UPDATE_NOW.
                        profileDownloadAction.value = if (gridProfilesUpToDate.value == true || gridProfilesUpToDate.value == null) {
                            UpgradeButtonState.UP_TO_DATE
                        } else {
                            UpgradeButtonState.UPDATE_NOW
                        }
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
        // Uses the responses from the last firmware check; before any check all four are null and
        // compare as build time 0.
        envoyFirmwareUpToDate.value = isFirmWareUptoDate(context)
        if (initialize) updateGridProfiles(context, false)
    }

    /**
     * Fetches the server package versions and, when downloadEnvoyFirmware is true, lets
     * EnvoyFirmwareManager download them; otherwise it continues with a grid profile check. The
     * callback fills the response fields, recomputes the up-to-date flag and refreshes all
     * statuses.
     */
    fun updateEnvoyFirmware(context: Context, downloadEnvoyFirmware: Boolean) {
        // Clearing the checksum flags before a new attempt lets the button reach UP_TO_DATE again
        // once the new files match.
        isEnsembleFileChecksumFailed = false
        isEnvoyFileChecksumFailed = false
        isEnsemble6_1FileChecksumFailed = false
        isEnsemble7_0FileChecksumFailed = false
        isFirmwareDownloadJustStarted = true

        if (downloadEnvoyFirmware) {
            firmwareDownloadAction.value = UpgradeButtonState.UPDATING
        }

        // Refreshes local state before the network call so the screen reflects it while the
        // request runs.
        updateDownloadedFileStatus(context, false, null)

        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val firmwareManager: EnvoyFirmwareManager = EnvoyFirmwareManager(null)
            firmwareManager.upgradeFirmware(context, downloadEnvoyFirmware, object: CallCompleteListener<Any?>{
                override fun onComplete(status: Boolean?, result: Any?) {
                    @Suppress("UNCHECKED_CAST")
                    val listResult: List<EnvoyPackageVersionsResponse>? = result as List<EnvoyPackageVersionsResponse>?
                    if (status == true && listResult != null) {
                        // Each index is stored only if present, so a shorter list leaves
                        // higher-index fields with values from an earlier check. Example: a list
                        // of two updates Envoy and Ensemble and keeps the old 6_1 and 7_0
                        // responses.
                        if (listResult.isNotEmpty())
                            envoyPackageVersionResponse.value = listResult[0]

                        if (listResult.size > 1)
                            envoyEnsemblePackageVersionResponse.value = listResult[1]

                        if (listResult.size > 2)
                            envoyEnsemble_6_1_PackageVersionResponse.value = listResult[2]

                        if (listResult.size > 3)
                            envoyEnsemble_7_0_PackageVersionResponse.value = listResult[3]

                        envoyFirmwareUpToDate.value = isFirmWareUptoDate(context)

                        // When a download was requested but the files do not match yet, the button
                        // stays UPDATING rather than offering UPDATE_NOW.
                        firmwareDownloadAction.value = if (envoyFirmwareUpToDate.value == true)
                            UpgradeButtonState.UP_TO_DATE
                        else if (downloadEnvoyFirmware) {
                            UpgradeButtonState.UPDATING
                        } else {
                            UpgradeButtonState.UPDATE_NOW
                        }

                        // Build times are only published after a successful response; a failure
                        // leaves the earlier values.
                        buildTime.value = envoyPackageVersionResponse.value?.buildTimeGMT
                        buildTimeEnsemble.value = envoyEnsemblePackageVersionResponse.value?.buildTimeGMT
                        buildTimeEnsemble_6_1.value = envoyEnsemble_6_1_PackageVersionResponse.value?.buildTimeGMT
                        buildTimeEnsemble_7_0.value = envoyEnsemble_7_0_PackageVersionResponse.value?.buildTimeGMT

                        updateFirmwareVersion(envoyPackageVersionResponse.value, newFirmwareVersion)
                        updateFirmwareVersion(envoyEnsemblePackageVersionResponse.value, newEnsembleFirmwareVersion)
                        updateFirmwareVersion(envoyEnsemble_6_1_PackageVersionResponse.value, newEnsemble_6_1FirmwareVersion)
                        updateFirmwareVersion(envoyEnsemble_7_0_PackageVersionResponse.value, newEnsemble_7_0FirmwareVersion)

                        updateDownloadedFileStatus(context, false, null)

                        // With a download requested, loading is cleared and the button set back to
                        // UPDATING, though the background check of the refresh above may still
                        // change it once it sees the running downloads; a plain check goes on to
                        // grid profiles.
                        if (downloadEnvoyFirmware) {
                            setLoading()
                            firmwareDownloadAction.value = UpgradeButtonState.UPDATING
                        } else {
                            updateGridProfiles(context, false)
                        }
                    } else {
                        // On failure the same split holds: a download request only clears loading,
                        // a plain check still continues with grid profiles.
                        if (downloadEnvoyFirmware) {
                            setLoading()
                        } else {
                            updateGridProfiles(context, false)
                        }
                    }
                    isFirmwareDownloadJustStarted = false
                }

            })
        } else {
            // Offline, no request is made; only the connection error is published through
            // networkError.
            setLoading()
            networkError.value = context.getString(R.string.there_was_a_connection_error_check_that_you_have_network_connectivity)
        }
    }

    /**
     * Requests the grid profile list and hands the response to GridProfilesDownloadCallback, which
     * gets downloadFiles and reports back through the listener below; each listener path calls
     * setLoading() without text to match the setLoading(text) made before the request.
     */
    fun updateGridProfiles(context: Context, downloadFiles: Boolean) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val listener = object : OnResultListener {
                override fun onSuccess() {
                    setLoading()
                    try {
                        // The count is re-read from the grid_profiles folder; a failure here is
                        // only logged.
                        noOfProfileDownloaded.value = FileUtils.getFilesCount(context, "grid_profiles")
                    } catch (ex: Exception) {
                        Timber.i("exception : ${ex.message}")
                    }
                }

                override fun onError(errors: ErrorResponse?) {
                    setLoading()
                    setError(context.getString(R.string.unknown_error), Exception("Grid profile download failed: ${errors?.errors}"), ErrorShow.TOAST, ErrorType.ENLIGHTEN)
                }

                // Code 0 marks the profiles up to date, any other code out of date. Example: 0
                // gives true and the refresh that follows shows UP_TO_DATE; 1 gives false and,
                // with no profile download running, UPDATE_NOW.
                override fun onStatus(responseCode: Int) {
                    gridProfilesUpToDate.value = responseCode == 0
                    updateDownloadedFileStatus(context, false, null)
                    setLoading()
                }

            }
            val data = Bundle()
            // Logs the start of the list request as an analytics event with an empty bundle.
            AnalyticsUtil.getInstance().logEvent(context, "getting_grid_profiles_list_started", data)

            val serverHelper: OAuth2ApiClientHelper.OAuth2ApiClient? = OAuth2ApiClientHelper.getInstance(context)

            serverHelper?.getGridProfiles()?.enqueue(GridProfilesDownloadCallback(listener, context, downloadFiles))
        } else {
            setLoading()
            networkError.value = context.getString(R.string.there_was_a_connection_error_check_that_you_have_network_connectivity)
        }
    }
}
