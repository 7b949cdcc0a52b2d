/*
 * Backs the settings screen by holding the repository's grid-profile, firmware-download,
 * default-profile and user-profile observables, taken once at construction, so the UI observes the
 * same objects that SettingsRepo writes to. Most methods pass the Application context to a
 * matching repository call. The one added piece of logic is checkAndUpdateDownloadButtonStates.
 * When offline, it sets both download buttons to LOADING. When online, it schedules a single
 * firmware-status check after 5 seconds. Auto-download settings and the user email are read and
 * written through PreferencesManager.
 */
package com.dalvaza.installer.view.settings

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.GridProfilesDownloadListener
import com.dalvaza.installer.view.base.BaseViewModel
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class SettingsViewModel(application: Application) : BaseViewModel<SettingsRepo>(application, SettingsRepo()) {
  private val settingsRepo = repository
  /**
   * These references are read from the repository only once, so if the repository later swaps in a
   * new object, these fields still point at the old one.
   */
  val zalleRioLastUpdatedOn: MutableLiveData<Date> = settingsRepo.zalleRioLastUpdatedOn
  val noOfProfileDownloaded = settingsRepo.noOfProfileDownloaded
  val defaultProfile: MutableLiveData<GridProfilesResponse.ZalleRio> = settingsRepo.defaultProfile
  val firmwareDownloadAction: MutableStateFlow<SettingsRepo.UpgradeButtonState> = settingsRepo.firmwareDownloadAction
  val profileDownloadAction: MutableLiveData<SettingsRepo.UpgradeButtonState> = settingsRepo.profileDownloadAction
  val userProfile: MutableLiveData<Profile> = settingsRepo.userProfile
  val envoyFirmwareVersions: MutableLiveData<ArrayList<EnvoyFirmwareVersion>> = settingsRepo.envoyFirmwareVersions
  val firmwareDownloadVerified: MutableLiveData<Boolean?> = settingsRepo.firmwareDownloadVerified
  val zalleRioDownloadError: MutableLiveData<String> = settingsRepo.zalleRioDownloadError
  val gridProfilesDownloadStateFlow: StateFlow<GridProfilesDownloadListener> = settingsRepo.gridProfilesDownloadStateFlow

  /**
   * Holds the pending delayed status check so that a newer call can cancel it, which keeps at most
   * one check waiting.
   */
  private var _downloadButtonCheckJob: Job? = null

  fun fetchProfile() {
    settingsRepo.fetchProfile(getApplication())
  }

  fun updateFirmwareFileDownloadStatus(){
    settingsRepo.updateFirmwareFileDownloadStatus(getApplication())
  }
  fun updateEnvoyFirmware(continueDownload:Boolean) {
    settingsRepo.updateEnvoyFirmware(getApplication(), continueDownload)
  }
  /**
   * Same repository call as updateEnvoyFirmware with continueDownload set to false, but this one
   * returns the repository's Boolean result instead of discarding it.
   */
  fun verifyFirmware(): Boolean {
    return settingsRepo.updateEnvoyFirmware(getApplication(), false)
  }

  fun checkAndUpdateDownloadButtonStates() {
    // When offline, both buttons stay in LOADING and no check is scheduled.
    if (!NetworkUtility.isDeviceOnLine(getApplication())) {
      firmwareDownloadAction.value = SettingsRepo.UpgradeButtonState.LOADING
      profileDownloadAction.value = SettingsRepo.UpgradeButtonState.LOADING
      return
    }
    // Cancelling first collapses quick repeated calls into one check: calls at 0s and 3s give a
    // single status update at about 8s. The job runs in viewModelScope, so it stops when the view
    // model is cleared.
    _downloadButtonCheckJob?.cancel()
    _downloadButtonCheckJob = viewModelScope.launch {
      // Wait 5 seconds before checking the download status.
      delay(5000L)
      settingsRepo.updateFirmwareFileDownloadStatus(getApplication())
    }
  }

  /**
   * Grid-profile status is refreshed before firmware status.
   */
  fun updateDownloadedFileStatus(verifyZalleRio: Boolean) {
    updateGPFileDownloadStatus(verifyZalleRio)
    updateFirmwareFileDownloadStatus()
  }

  fun updateGPFileDownloadStatus(verifyZalleRio:Boolean) {
    settingsRepo.updateGPFileDownloadStatus(getApplication(),verifyZalleRio)
  }
   fun updateGridProfilesOnError(response: ErrorResponse?) {
     settingsRepo.updateGridProfilesOnError(getApplication(),response)
  }
   fun updateGridProfilesOnStatus(status: Int) {
     settingsRepo.updateGridProfilesOnStatus(getApplication(),status)
  }
   fun updateGridProfilesOnSuccess(gridProfilesDownloadListener: Boolean) {
     settingsRepo.updateGridProfilesOnSuccess(getApplication(),gridProfilesDownloadListener)
  }

  fun getFirmwareAutoDownload(): Boolean {
    // Falls back to false when no PreferencesManager instance is available.
    return PreferencesManager.getInstance(getApplication())?.isFirmwareAutoDownload?:false
  }

  fun setFirmwareAutoDownload(isAuto: Boolean) {
    PreferencesManager.getInstance(getApplication())?.isFirmwareAutoDownload=isAuto
    val autoConnectionType =
      PreferencesManager.getInstance(getApplication())?.getAutoDownloadConnectionType()
    // Whether auto download is being turned on or off, a connection type of NONE makes the
    // frequency WIFI_ONLY.
    if (autoConnectionType == NetworkConstants.AutoDownloadPref.NONE) {
      PreferencesManager.getInstance(getApplication())?.setAutoDownloadFrequency(NetworkConstants.AutoDownloadPref.WIFI_ONLY)
    }
  }

  fun updateGridProfiles() {
    Timber.i("Grid Profile Download Started...from SettingsViewModel")
    settingsRepo.updateGridProfiles(getApplication())
  }

  fun getUserEmail(): String {
    // Returns an empty string when there is no preferences instance or no stored email.
    return  PreferencesManager.getInstance(getApplication())?.userEmail ?: ""
  }
}
