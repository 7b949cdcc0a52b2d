/*
 * Starts background loads of default settings, ZalleRio options, nameplate data and PIM info. Each
 * runs on the IO dispatcher in viewModelScope, so it is cancelled when the view model is cleared.
 * Results are not returned to callers. Screens exchange ITKSharedEvents through one LiveData, and
 * grid connection types are read back by suspending.
 */
package com.dalvaza.installer.view.home

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsApiFetchUseCase
import com.dalvaza.installer.model.MainActivityRepo
import com.dalvaza.installer.model.data.GridConnectionType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class MainActivitySharedViewModel constructor(
    private val checkAppRelaunchRequiredUseCase: CheckAppRelaunchRequiredUseCase,
    private val mainActivityRepo: MainActivityRepo,
    private val appDefaultSettingsApiFetchUseCase: AppDefaultSettingsApiFetchUseCase
) : ViewModel() {

    fun isAppRelaunchRequired(context: Context) =
        checkAppRelaunchRequiredUseCase.invoke(context)

    val liveDataITKSharedEvents: MutableLiveData<ITKSharedEvents> = MutableLiveData()
    /**
     * Same LiveData instance as the repository's, so repository updates reach observers here
     * directly.
     */
    val liveDataShowToastForPimFailure: MutableLiveData<Boolean> = mainActivityRepo.liveDataShowToastForPimFailure

    fun updateITKSharedEvent(sharedEvent: ITKSharedEvents) {
        Timber.i("ITK Shared Event live data updated")
        // postValue works from any thread, but several posts before the main thread runs keep only
        // the last event.
        liveDataITKSharedEvents.postValue(sharedEvent)
    }

    fun fetchAppDefaultSettings() {
        viewModelScope.launch(Dispatchers.IO) {
            appDefaultSettingsApiFetchUseCase.fetchAndUpdateData()
        }
    }

    fun fetchGridConnectionTypes() {
        viewModelScope.launch(Dispatchers.IO) {
            mainActivityRepo.fetchZalleRioOptions()
        }
    }

    fun fetchNamePlateRatingData() {
        viewModelScope.launch(Dispatchers.IO) {
            mainActivityRepo.fetchNamePlateData()
        }
    }

    fun fetchPIMCountryInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            mainActivityRepo.fetchPIMInfo()
        }
    }

    /**
     * The caller needs a coroutine; the repository read runs on the IO dispatcher.
     */
    suspend fun getAllGridConnectionTypes(): List<GridConnectionType> {
        return withContext(Dispatchers.IO) {
            return@withContext mainActivityRepo.getAllZalleRioOptions()
        }
    }
}
