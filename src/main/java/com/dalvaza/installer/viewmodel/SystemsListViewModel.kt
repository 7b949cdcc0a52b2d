/*
 * Passes the systems repository's observable data through to the UI and starts loads. getSystems
 * calls the repository directly when offline; when online it raises the loading flag and runs the
 * local-systems update on the IO dispatcher. getGridProfilesList reads grid profiles off the main
 * thread and publishes them on it.
 */
package com.dalvaza.installer.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.repository.SystemsRepo
import com.dalvaza.installer.view.base.BaseViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SystemsListViewModel(application: Application) :
    BaseViewModel<SystemsRepo>(application, SystemsRepo()) {
    val repo get() = repository


    /**
     * Each field below refers to the repository's own object, so UI observers see updates the
     * repository makes.
     */
    val systemsRepo = repo
    val apiError = systemsRepo.apiError
    val systemsListData = systemsRepo.systemsListData
    val syncedData = systemsRepo.syncedData
    val createSystemApiStatus = systemsRepo.createSystemApiStatus
    val createSystemOfflineStatus = systemsRepo.createSystemOfflineStatus
    /**
     * Owned by this view model rather than the repository and filled only by getGridProfilesList.
     */
    var gridProfiles = MutableLiveData<List<ZalleRio>>()
    val placesData = systemsRepo.placesData
    val recentSearchedPlaces = systemsRepo.recentSearchedPlaces
    var userProfile = systemsRepo.userProfile

    fun getSystems(searchSystemTxt: String?, clearPlaceId: Boolean, stage: String) {
        getApplication<Application>().apply {
            if (!NetworkUtility.isDeviceOnLine(this)) {
                systemsRepo.getSystems(this, searchSystemTxt, clearPlaceId, stage)
            } else {
                systemsRepo.isLoading.value = true
                // Inside launch, this refers to the CoroutineScope, so the Application is captured
                // here first.
                val ctx = this
                CoroutineScope(Dispatchers.IO).launch {
                    systemsRepo.updateLocalSystems(ctx, ctx, clearPlaceId, searchSystemTxt, true, stage)
                }
            }
        }
    }

    fun getGridProfilesList(databaseHelper: DatabaseHelper) {
        CoroutineScope(Dispatchers.IO).launch {
            val gridProfilesResponse = databaseHelper.zalleRioDao().getAllGridProfiles()
            // MutableLiveData.value may only be set on the main thread, so the result is handed
            // back there.
            withContext(Dispatchers.Main) {
                gridProfiles.value = gridProfilesResponse
            }
        }
    }
}
