/*
 * Exposes the settings screen's firmware, grid-profile and user-profile LiveData by handing out
 * the same MutableLiveData objects held by a SettingsRepo that this ViewModel creates and passes
 * to BaseViewModel. Nothing is computed here, so whatever the repository posts reaches observers
 * of these properties. Every field is captured once, during construction, in declaration order.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.envoy.FileDownloadStatus
import com.dalvaza.installer.repository.SettingsRepo
import com.dalvaza.installer.view.base.BaseViewModel

import java.util.Date

class SettingsViewModel(application: Application) :
    BaseViewModel<SettingsRepo>(application, SettingsRepo()) {
    /**
     * This getter reads repository from BaseViewModel on each access, while settingsRepo below
     * stores it once.
     */
    val repo get() = repository

    /**
     * This must stay above the init block and the property initializers, because Kotlin runs them
     * in source order and they all read settingsRepo; declared lower, it would still be null when
     * they run.
     */
    val settingsRepo = repo

    init {
        val gridProfilesUpToDate: MutableLiveData<Boolean> = settingsRepo.gridProfilesUpToDate
    }

    /**
     * Each property is a shared reference to the repository's own LiveData, not a snapshot, so
     * values the repository sets appear here.
     */
    val newFirmwareVersion: MutableLiveData<String?> = settingsRepo.newFirmwareVersion
    val newEnsembleFirmwareVersion: MutableLiveData<String?> = settingsRepo.newEnsembleFirmwareVersion
    val currentFirmwareVersion: MutableLiveData<String?> = settingsRepo.currentFirmwareVersion
    val currentEnsembleFirmwareVersion: MutableLiveData<String?> =
        settingsRepo.currentEnsembleFirmwareVersion
    val buildTime: MutableLiveData<Long?> = settingsRepo.buildTime
    /**
     * Because this is a var, assigning a new LiveData changes only this ViewModel's reference, and
     * the repository keeps posting to its own instance.
     */
    var envoyFirmwareLastUpdatedOn: MutableLiveData<FileDownloadStatus> =
        settingsRepo.envoyFirmwareLastUpdatedOn
    var ensembleFirmwareLastUpdatedOn: MutableLiveData<FileDownloadStatus> =
        settingsRepo.ensembleFirmwareLastUpdatedOn
    var zalleRioLastUpdatedOn: MutableLiveData<Date> = settingsRepo.zalleRioLastUpdatedOn
    var noOfProfileDownloaded: MutableLiveData<Int> = settingsRepo.noOfProfileDownloaded
    var defaultProfile: MutableLiveData<GridProfilesResponse.ZalleRio?> =
        settingsRepo.defaultProfile
    var firmwareDownloadAction: MutableLiveData<SettingsRepo.UpgradeButtonState> =
        settingsRepo.firmwareDownloadAction
    var profileDownloadAction: MutableLiveData<SettingsRepo.UpgradeButtonState> =
        settingsRepo.profileDownloadAction
    var userProfile: MutableLiveData<Profile> = settingsRepo.userProfile
    var newEnsemble_6_1FirmwareVersion: MutableLiveData<String?> =
        settingsRepo.newEnsemble_6_1FirmwareVersion
    var ensemble_6_1_FirmwareLastUpdatedOn: MutableLiveData<FileDownloadStatus> =
        settingsRepo.ensemble_6_1_FirmwareLastUpdatedOn
    var newEnsemble_7_0FirmwareVersion: MutableLiveData<String?> =
        settingsRepo.newEnsemble_7_0FirmwareVersion
    var ensemble_7_0_FirmwareLastUpdatedOn: MutableLiveData<FileDownloadStatus> =
        settingsRepo.ensemble_7_0_FirmwareLastUpdatedOn
}
