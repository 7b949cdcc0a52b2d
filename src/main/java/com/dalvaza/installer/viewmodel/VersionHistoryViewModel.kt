/*
 * Gives the UI access to version history data. The data comes from the repository instance passed
 * to the base view model.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.data.VersionHistoryData
import com.dalvaza.installer.repository.VersionHistoryRepo
import com.dalvaza.installer.view.base.BaseViewModel

class VersionHistoryViewModel(application: Application) :
    BaseViewModel<VersionHistoryRepo>(application, VersionHistoryRepo()) {
    val repo get() = repository


    private val versionHistoryRepo: VersionHistoryRepo = repo
    /**
     * The same LiveData object the repository holds, so repository updates reach observers.
     */
    val versionHistoryData: MutableLiveData<List<VersionHistoryData>> =
        versionHistoryRepo.versionHistoryData
}
