/*
 * Holds the observable state behind a settings screen for two downloadable items, envoy firmware
 * and grid profiles, and starts their downloads. The firmware path runs updateEnvoyFirmware, which
 * decides on auto-download and sets a first button state, then upgradeFirmware, whose response
 * updates the version list, verification flag and button. After that, updateFileDownloadStatus
 * reconciles the button from disk and progress flags on a background coroutine. Grid profile
 * results arrive through the three updateGridProfilesOn methods, which feed gridProfilesUpToDate
 * back into updateGPFileDownloadStatus. Several fields are written with LiveData.value or on
 * Dispatchers.Main, so those methods expect the main thread.
 */
package com.dalvaza.installer.view.settings

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse.ZalleRio
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloadListener
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.download.FileDownloadManagerImpl
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.listeners.OnResultListener
import com.dalvaza.installer.view.base.BaseRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import timber.log.Timber
import java.util.Date

/**
 * Depends on setLoading, setError and networkError from BaseRepo to report progress and failures
 * to the screen; no-argument setLoading() is how each path clears the loading indicator.
 */
class SettingsRepo : BaseRepo() {

    /**
     * Cached result of FirmwareVersions.isSoftwareUpToDate, written by
     * updateFirmwareFileDownloadStatus and the upgradeFirmware callback and read later when
     * updateFileDownloadStatus picks the button state.
     */
    internal var envoyFirmwareUpToDate = false
    /**
     * Null means no status is known yet and maps to LOADING. updateGridProfilesOnStatus sets it
     * from the status code, and updateZalleRioFileInfo can only ever set it to true.
     */
    private val gridProfilesUpToDate = MutableLiveData<Boolean>()
    val defaultProfile = MutableLiveData<ZalleRio>()
    val zalleRioLastUpdatedOn = MutableLiveData<Date>()
    val noOfProfileDownloaded = MutableLiveData<Int>()
    val profileDownloadAction = MutableLiveData<UpgradeButtonState>()
    val envoyFirmwareVersions = MutableLiveData<ArrayList<EnvoyFirmwareVersion>>()
    /**
     * Starts as LOADING; being a StateFlow, assigning the value it already holds emits nothing new
     * to collectors.
     */
    val firmwareDownloadAction = MutableStateFlow(UpgradeButtonState.LOADING).apply {
        value = UpgradeButtonState.LOADING
    }
    val userProfile = MutableLiveData<Profile>()
    /**
     * Tri-state: false while a firmware request is being prepared, null when the request failed or
     * returned no versions, otherwise the result of setFirmwareVerificationStatus.
     */
    val firmwareDownloadVerified: MutableLiveData<Boolean?> = MutableLiveData()
    val zalleRioDownloadError = MutableLiveData<String>()

    init {
        // Assigned with value rather than postValue, so the repo must be constructed on the main
        // thread; the button reads LOADING until a status is computed.
        profileDownloadAction.value = UpgradeButtonState.LOADING
    }

    fun fetchProfile(context: Context) {
        DalvazaHelper.fetchProfile(context, CallCompleteListener { isSuccess, profile ->
            // If no secondary account logged in, the update the userProfile
            val preferencesManager = PreferencesManager.getInstance(context)
            // A missing PreferencesManager counts as no secondary login, so the fetched profile is
            // posted; a null profile is never posted.
            val userLoggedIn = (preferencesManager?.isSecondaryAccountLoggedIn == true)
            // If another user is already logged in, do not change current Profile
            if (!userLoggedIn) {
                profile?.let { userProfile.postValue(it) }
            }
        })
    }

    /**
     * Decodes the stored JSON with gson, marks the profile downloaded only if a file named by its
     * id exists in the grid profiles folder, and posts it; a null context or missing preference
     * posts nothing.
     */
    private fun getDefaultZalleRio(context: Context?) {
        if (context == null) {
            return
        }

        val preferencesManager = PreferencesManager.getInstance(context)
        preferencesManager?.nonEnsembleZalleRio?.let {
            val zalleRio = ServerHelper.gson.fromJson(
                it,
                ZalleRio::class.java
            )
            val isDownloaded =
                FileUtils.existsFile(context, Constants.FilePath.GRID_PROFILES, zalleRio.id)
            zalleRio.downloaded = isDownloaded
            defaultProfile.postValue(zalleRio)
        }
    }

    /**
     * Example: for versions [complete, missing buildTime] all() is false, so true is posted; an
     * empty list makes all() true and posts false.
     */
    private fun setFirmwareVerificationStatus(firmwareVersions: FirmwareVersions) {
        // Posts true when any firmware version lacks a version name or a build time
        firmwareDownloadVerified.postValue(!firmwareVersions.firmwareVersionList.all { it.versionName != null && it.buildTime != null })
    }

    /**
     * Returns whether the download runs automatically: true when the caller asks for it, or when
     * the auto-download preference is on, the device is online and Wi-Fi is connected. Example:
     * preference on and online but on mobile data gives false.
     */
    fun updateEnvoyFirmware(context: Context, continueDownload: Boolean): Boolean {
        Timber.i("Firmware Download ---->  updateEnvoyFirmware continueDownload: $continueDownload")
        // start firmware download automatically if download is allowed under settings
        var autoDownload = continueDownload
        if (!continueDownload) {
            // Check the wifi connection status through the connectivity manager
            val connManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val mWifi = connManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val isConnectedToWifi = (mWifi != null && mWifi.isConnected)
            val firmwareAutoDownload =
                PreferencesManager.getInstance(context)?.isFirmwareAutoDownload ?: false
            val canDownload: Boolean =
                (NetworkUtility.isDeviceOnLine(context) && isConnectedToWifi)
            Timber.i("Settings fragment Auto download: DOWNLOAD Firmware : firmwareAuto $firmwareAutoDownload" +
                        " && canDownload $canDownload && isConnectedToWifi $isConnectedToWifi")
            if (firmwareAutoDownload && canDownload) {
                Timber.i("Settings fragment Auto download: Firmware Download Started...")
                autoDownload = true
            }
        }
        // Cleared before the new request, and written with value, so this method must be called on
        // the main thread.
        firmwareDownloadVerified.value = false
        // runBlocking holds the caller until the IO check finishes. Checksums are reset only when
        // no firmware download is running, so the checksum state of a download in progress is
        // kept.
        runBlocking(Dispatchers.Default) {
            withContext(Dispatchers.IO) {
                if (!FileDownloadManagerImpl.isFirmwareDownloadInProgress(context)) {
                    FirmwareVersions.getInstance(context)?.resetCheckSum()
                }
            }
        }
        // This is only a first state; updateFirmwareFileDownloadStatus just below, and later the
        // upgrade response, can replace it.
        if (autoDownload) {
            firmwareDownloadAction.value = UpgradeButtonState.UPDATING
        } else {
            firmwareDownloadAction.value = UpgradeButtonState.LOADING
        }
        Timber.i("Firmware Download ---->  autoDownload: $autoDownload")
        updateFirmwareFileDownloadStatus(context)
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            // When the cached Profile or ITKAppConfig cannot be built, the profile is fetched
            // first and the upgrade runs in its callback whatever the fetch result, since both
            // callback arguments are ignored.
            if (Profile.createInstance(context) == null || ITKAppConfig.createInstance(context) == null) {
                Timber.i("Firmware Download ---->  fetchProfile: $autoDownload")
                DalvazaHelper.fetchProfile(
                    context,
                    CallCompleteListener<Profile> { _, _ ->
                        upgradeFirmware(context, autoDownload)
                    }, true
                )
            } else {
                Timber.i("Firmware Download ---->  upgradeFirmware: $autoDownload")
                upgradeFirmware(context, autoDownload)
            }
        } else {
            // Offline: loading is cleared and the connection message goes to networkError, with no
            // upgrade request; the computed autoDownload is still returned.
            setLoading()
            networkError.value =
                context.getString(R.string.there_was_a_connection_error_check_that_you_have_network_connectivity)
        }
        Timber.i("Firmware Download ---->  autoDownload: $autoDownload")
        return autoDownload
    }

    /**
     * Refreshes the cached up-to-date flag synchronously before launching the asynchronous button
     * reconciliation, which reads that flag. A missing FirmwareVersions counts as not up to date.
     */
    fun updateFirmwareFileDownloadStatus(context: Context) {
        val firmwareVersions: FirmwareVersions? = FirmwareVersions.getInstance(context)
        envoyFirmwareUpToDate = firmwareVersions?.isSoftwareUpToDate(context) ?: false
        updateFileDownloadStatus(context)
    }

    /**
     * Posts the profile, refreshes file count and date, which can flip gridProfilesUpToDate to
     * true, and only then derives the button from the up-to-date flag. A result of out of date
     * with nothing running starts a download.
     */
    fun updateGPFileDownloadStatus(context: Context, verifyZalleRio: Boolean) {
        val profile = Profile.createInstance(context, true)
        userProfile.postValue(profile)
        updateZalleRioFileInfo(context)

        val isProfileDownloadInProgress = Utility.isDownloadInProgressFor(context, R.string.grid_profile) == true

        profileDownloadAction.value =
            if (isProfileDownloadInProgress) {
                UpgradeButtonState.UPDATING
            } else {
                // Reached only when no download is running, so null gives LOADING, true gives
                // UP_TO_DATE and false gives UPDATING.
                when (gridProfilesUpToDate.value) {
                    null -> UpgradeButtonState.LOADING
                    true -> UpgradeButtonState.UP_TO_DATE
                    false -> if (!isProfileDownloadInProgress) UpgradeButtonState.UPDATING else UpgradeButtonState.UPDATE_NOW
                }
            }

        // Starts a download only for the UPDATING chosen because profiles are out of date. When a
        // download is already running, the check on isProfileDownloadInProgress blocks a second
        // one.
        if (profileDownloadAction.value == UpgradeButtonState.UPDATING
            && !isProfileDownloadInProgress
            && gridProfilesUpToDate.value == false
        ) {
            Timber.i("Grid Profile Download Started...from SettingsRepo updateFileDownloadStatus")
            updateGridProfiles(context)
        }

        Timber.i("Grid Profile Download Started...profileDownloadAction: ${profileDownloadAction.value} isProfileDownloadInProgress: $isProfileDownloadInProgress gridProfilesUpToDate: ${gridProfilesUpToDate.value}")
        getDefaultZalleRio(context)

        // The check passes isDownloadRequest false and forceDownload true to
        // GridProfilesDownloader, on top of any download started above.
        if (verifyZalleRio) {
            Timber.i("Grid Profile Download Started...from SettingsRepo verifyZalleRio is true")
            updateGridProfiles(context, isDownloadRequest = false, forceDownload = true)
        }
    }

    /**
     * Online, the loading indicator stays set until one of the updateGridProfilesOn methods clears
     * it; each of them calls setLoading().
     */
    fun updateGridProfiles(context: Context, isDownloadRequest: Boolean = true, forceDownload : Boolean = false) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            GridProfilesDownloader.download(context,isDownloadRequest, forceDownload, object : OnResultListener {
                override fun onError(response: ErrorResponse?) {
                }

                override fun onStatus(status: Int) {
                }

                override fun onSuccess() {
                }
            })
        } else {
            setLoading()
            // postValue here, unlike the value write on the firmware path, lets this branch run
            // off the main thread.
            networkError.postValue(context.getString(R.string.there_was_a_connection_error_check_that_you_have_network_connectivity))
        }
    }

    /**
     * Only the first error string is compared. The permission error goes to zalleRioDownloadError
     * for the screen to show, and any other error becomes an unknown-error toast. A null response
     * or null list only clears loading.
     */
    fun updateGridProfilesOnError(context: Context, response: ErrorResponse?) {
        Timber.i("Grid Profile Download Started...onError called")
        setLoading()
        response?.let { errors ->
            errors.errors?.let { list ->
                if (list[0] == context.getString(R.string.grid_profile_permission_error)) {
                    zalleRioDownloadError.postValue(context.getString(R.string.grid_profile_permission_error))
                } else {
                    setError(
                        context.getString(R.string.unknown_error),
                        Exception("Grid profile download failed: $list"),
                        ErrorShow.TOAST,
                        ErrorType.ENLIGHTEN
                    )
                }
            }
        }
    }

    /**
     * Status 0 means up to date and any other code means out of date. Example: status 1 sets
     * false, then updateGPFileDownloadStatus picks UPDATING and starts a download, unless the file
     * count already reaches the stored total or a download is running.
     */
    fun updateGridProfilesOnStatus(context: Context, status: Int) {
        Timber.i("Grid Profile Download Started...onStatus called")
        gridProfilesUpToDate.value = (status == 0)
        Timber.i("Grid Profile Download Started...Status == $status")
        updateGPFileDownloadStatus(context, false)
        setLoading()
    }

    /**
     * Written with value, so it expects the main thread; a failure to count the files is only
     * logged and leaves the previous count shown.
     */
    fun updateGridProfilesOnSuccess(
        context: Context,
        gridProfilesDownloadListener: Boolean,
    ) {
        Timber.i("Grid Profile Download Started...onSuccess called")

        setLoading()
        try {
            noOfProfileDownloaded.value = FileUtils.getFilesCount(
                context, Constants.FilePath.GRID_PROFILES
            )
        } catch (e: Exception) {
            Timber.i("exception : %s", e.localizedMessage)
        }
    }

    /**
     * The first lambda passed to upgradeFirmware does nothing, and the second handles the result.
     * Loading is cleared and the button reconciled after every response, successful or not.
     */
    fun upgradeFirmware(context: Context, continueDownload: Boolean) {
        val fwManager = EnvoyFirmwareManager.newInstance(context)
        fwManager.upgradeFirmware(
            continueDownload,
            {

            },
            { isSuccess, _ ->
                val firmwareVersions = FirmwareVersions.getInstance(context)
                Timber.i("Firmware Download ---->  upgradeFirmware response isSuccess: ${isSuccess} firmwareVersions not empty: ${firmwareVersions?.firmwareVersionList?.isNotEmpty()} ")

                if (isSuccess) {
                    val firmwareVersionList = firmwareVersions?.firmwareVersionList
                    if (firmwareVersions != null && !firmwareVersionList.isNullOrEmpty()) {
                        firmwareVersionList.forEach { envoyFirmwareVersion ->
                            Timber.i(envoyFirmwareVersion.envoyVersionInfo.directory)
                        }
                        envoyFirmwareVersions.postValue(firmwareVersionList)
                        envoyFirmwareUpToDate = firmwareVersions.isSoftwareUpToDate(context)
                        setFirmwareVerificationStatus(firmwareVersions)
                        // Up to date wins over continueDownload. Example: not up to date with
                        // continueDownload true gives UPDATING; with false it gives UPDATE_NOW.
                        firmwareDownloadAction.value =
                            when {
                                envoyFirmwareUpToDate -> UpgradeButtonState.UP_TO_DATE
                                continueDownload -> UpgradeButtonState.UPDATING
                                else -> UpgradeButtonState.UPDATE_NOW
                            }
                        firmwareVersionList.forEach { envoyFirmwareVersion ->
                            Timber.i(envoyFirmwareVersion.envoyVersionInfo.directory)
                        }
                    } else {
                        // Null tells observers there was no version list to verify, as opposed to
                        // a verified false.
                        firmwareDownloadVerified.postValue(null)
                    }
                } else {
                    firmwareDownloadVerified.postValue(null)
                }
                // Runs after each response, including failures, and launches another background
                // check that may change firmwareDownloadAction again shortly after.
                updateFirmwareFileDownloadStatus(context)
                // Loading is cleared here after every response.
                setLoading()
            }
        )
    }

    /**
     * Reads progress and checksum flags on Dispatchers.IO, then switches to Main to write state. A
     * new CoroutineScope is created per call, so the work is not tied to any lifecycle, and any
     * Throwable is only logged.
     */
    private fun updateFileDownloadStatus(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val isFirmwareDownloadInProgress = FileDownloadManagerImpl.isFirmwareDownloadInProgress(context)
                val isCheckSumFailed =
                    FirmwareVersions.getInstance(context)?.isOverallCheckSumFailed ?: false
                Timber.i(
                    buildString {
                        append("#FirmwareDownload: ")
                        append("firmwareDownloadAction.value : ${firmwareDownloadAction.value}, ")
                        append("envoyFirmwareUpToDate : $envoyFirmwareUpToDate, ")
                        append("isCheckSumFailed : $isCheckSumFailed, ")
                        append("isFirmwareDownloadInProgress : $isFirmwareDownloadInProgress, ")
                        append("EnvoyFirmwareManager.isDownloadInProgress : ${EnvoyFirmwareManager.isDownloadInProgress}")
                    }
                )

                val firmwareVersion = FirmwareVersions.getInstance(context)
                Timber.i("#FirmwareDownload: "+"FiremwareVersion : ${firmwareVersion?.firmwareVersionList.toJson()}")
                withContext(Dispatchers.Main) {
                    // Up to date needs a passing checksum in both branches. While UPDATING, either
                    // progress flag keeps it UPDATING; otherwise only the file manager's flag
                    // does, and LOADING stays LOADING instead of turning into UPDATE_NOW. Example:
                    // LOADING with no download and no update leaves LOADING, while UPDATE_NOW
                    // stays UPDATE_NOW.
                    firmwareDownloadAction.value =
                        if (firmwareDownloadAction.value == UpgradeButtonState.UPDATING) {
                            when {
                                envoyFirmwareUpToDate && !isCheckSumFailed -> UpgradeButtonState.UP_TO_DATE
                                EnvoyFirmwareManager.isDownloadInProgress || isFirmwareDownloadInProgress -> UpgradeButtonState.UPDATING
                                else -> UpgradeButtonState.UPDATE_NOW
                            }
                        } else {
                            when {
                                envoyFirmwareUpToDate && !isCheckSumFailed -> UpgradeButtonState.UP_TO_DATE
                                isFirmwareDownloadInProgress -> UpgradeButtonState.UPDATING
                                else -> {
                                    if (firmwareDownloadAction.value == UpgradeButtonState.LOADING)
                                        UpgradeButtonState.LOADING
                                    else UpgradeButtonState.UPDATE_NOW
                                }
                            }
                        }

                    // Republishes the current version list on Main so the screen matches the state
                    // chosen above.
                    FirmwareVersions.getInstance(context)?.let {
                        envoyFirmwareVersions.value = it.firmwareVersionList
                    }

                    Timber.i("Firmware Download ---->  firmwareDownloadAction: ${firmwareDownloadAction.value}, " +
                            "isFirmwareDownloadInProgress: $isFirmwareDownloadInProgress, " +
                            "envoyFirmwareUpToDate: $envoyFirmwareUpToDate " +
                            "isCheckSumFailed: $isCheckSumFailed"
                    )
                }
            } catch (e: Throwable) {
                Timber.e("Exception : ${e.localizedMessage}")
            }
        }
    }

    /**
     * Posts the current file count and last-modified date, then compares the count with the total
     * stored in preferences.
     */
    private fun updateZalleRioFileInfo(context: Context) {
        val numFilesDownloadedBeforeDownload = FileUtils.getFilesCount(
            context, Constants.FilePath.GRID_PROFILES
        )
        zalleRioLastUpdatedOn.postValue(
            FileUtils.getLastModifiedDate(
                context, Constants.FilePath.GRID_PROFILES
            )
        )

        noOfProfileDownloaded.postValue(numFilesDownloadedBeforeDownload)
        // Files after download
        val totalZalleRioAfterDownload =
            (PreferencesManager.getInstance(context)?.getTotalZalleRioAfterDownload() ?: 0)
        Timber.i("Grid Profile Download Started...currentDownloadedFiles $numFilesDownloadedBeforeDownload totalZalleRioAfterDownload should be $totalZalleRioAfterDownload")
        // Example: a total of 40 with 40 or more files marks profiles up to date, while 39 files
        // changes nothing. A total of 0, or no preferences, never matches, and nothing here sets
        // the flag back to false.
        if (totalZalleRioAfterDownload in 1..numFilesDownloadedBeforeDownload) {
            Timber.i("Grid Profile Download Started...marking gridProfiles UpToDate since all files downloaded")
            // set upToDate to true
            gridProfilesUpToDate.value = true
            setLoading()
        }
    }

    /**
     * State of an upgrade button in the settings screen.
     *
     * @param textColor text color of the button
     * @param buttonText text is shown on the upgrade field given in strings.xml
     * @param progressVisibility upgrade progress bar visibility
     * @param backgroundColor background drawable for the upgrade field
     */
    enum class UpgradeButtonState(
        val textColor: Int,
        @StringRes val buttonText: Int,
        val progressVisibility: Int,
        val backgroundColor: Int,
    ) {
        UP_TO_DATE(
            R.color.black_50,
            R.string.up_to_date,
            View.GONE,
            R.drawable.shape_button_warm_grey
        ),
        /**
         * The only state whose progress bar is visible; UPDATE_NOW shares its text color and
         * drawable but hides progress.
         */
        UPDATING(
            R.color.white,
            R.string.downloading,
            View.VISIBLE,
            R.drawable.selector_orange_button
        ),
        UPDATE_NOW(
            R.color.white,
            R.string.update_now,
            View.GONE,
            R.drawable.selector_orange_button
        ),
        /**
         * Shares the grey look of UP_TO_DATE and differs only in its text.
         */
        LOADING(
            R.color.black_50,
            R.string.loading,
            View.GONE,
            R.drawable.shape_button_warm_grey
        )
    }

    /**
     * Forwards the downloader's own status flow, so collectors see GridProfilesDownloader state
     * and not fields held in this repo.
     */
    val gridProfilesDownloadStateFlow: StateFlow<GridProfilesDownloadListener> =
        GridProfilesDownloader.getGridProfilesDownloaderStatus()

}
