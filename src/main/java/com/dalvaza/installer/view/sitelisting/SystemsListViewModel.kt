package com.dalvaza.installer.view.sitelisting

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.data.state.doesSystemHaveAddedCountForEnsembleDevices
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.view.base.BaseViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

class SystemsListViewModel(application: Application) :
    BaseViewModel<SystemsRepo>(application, SystemsRepo()) {

    private val systemsRepo = repository

    // Job of the current systems fetch, cancelled when a new fetch starts
    private var fetchSystemsJob: Job? = null

    /**
     * Defaults to the site-name category and is passed to each fetch, so a change takes effect
     * only on the next getSystems call.
     */
    var searchCategory: String = application.getString(R.string.site_name)
    internal var searchText: String = String()

    /**
     * These LiveData objects are the repository's own references, so anything the repository posts
     * reaches observers without being copied here.
     */
    val apiError: MutableLiveData<String> = systemsRepo.getApiErrorRef()
    private val _systemsListData = systemsRepo.getSystemsListDataRef()
    val systemsListData: LiveData<SystemsListData> = _systemsListData

    val syncedData = systemsRepo.getSyncedSystemsListDataRef()
    val createSystemApiStatus = systemsRepo.getCreateSystemAPiStatusRef()
    val createSystemOfflineStatus = systemsRepo.createSystemOfflineStatus

    // Grid profiles loaded from the database
    val gridProfiles = MutableLiveData<List<ZalleRio>>()


    val placesData: MutableLiveData<List<Place>> = systemsRepo.getPlacesDataRef()

    // Get recent searched location from Repository
    internal val recentSearchedPlaces: MutableLiveData<List<Place>> = systemsRepo.getRecentPlacesDataRef()

    val existingOwnerOrHostData: MutableLiveData<Owner> = systemsRepo.getExistingOwnerOrHostDataRef()

    // User Profile Data Reference
    private var userProfile: MutableLiveData<Profile> = systemsRepo.getUserProfile()
    val noticeDetails : MutableLiveData<List<NoticeInfo>> = systemsRepo.getNoticeDetails()

    fun createSystem(sysObject: JSONObject) {
        systemsRepo.createSystem(getApplication(), sysObject)
    }

    fun getGridProfilesList(databaseHelper: DatabaseHelper) {
        // Runs outside viewModelScope, so the database read is not cancelled when the view model
        // is cleared; the result is posted back on the main thread because LiveData.value may only
        // be set there.
        CoroutineScope(Dispatchers.IO).launch {
            val profiles = databaseHelper.zalleRioDao().getAllGridProfiles()
            withContext(Dispatchers.Main) {
                gridProfiles.value = profiles
            }
        }
    }

    fun getRecentSearchedPlaces(): MutableLiveData<List<Place>> {
        return recentSearchedPlaces
    }

    fun getSystemLocation(place: String) {
        systemsRepo.getSystemLocation(getApplication(), place)
    }

    /**
     * Cancels any running fetch and loads the systems list for the given search.
     *
     * @param search
     * @param loadMore
     * @param stage
     * @param refresh
     * @param byUser - To indicate whether it was called by user intentionally to Self-Refresh
     *
     */
    fun getSystems(
        search: String?,
        loadMore: Boolean,
        stage: String,
        refresh: Boolean = false,
        byUser: Boolean = true
    ) {
        val applicationCtx = getApplication<Application>()
        
        // Cancel any previous fetch operation
        fetchSystemsJob?.cancel()

        val searchMessage = "Site search with keyword $search for category $searchCategory"
        Timber.i(searchMessage)

        // Only this job is kept in fetchSystemsJob, so the next call can cancel it; a result from
        // an older search cannot then overwrite the list for a newer one.
        fetchSystemsJob = viewModelScope.launch {
            val databaseHelper = DatabaseHelper.getInstance(applicationCtx)
            val apiClient = OAuth2ApiClientKtxHelper.getInstance(applicationCtx)

            systemsRepo.fetchSystems(applicationCtx, databaseHelper, apiClient, search,
                loadMore, stage, category = searchCategory, refresh = refresh, byUser = byUser)
        }
    }

    fun updateSystem(id: Long, sysObject: JSONObject, systemUpdateCompleted: () -> Unit = {}) {
        systemsRepo.updateSystem(getApplication(), id, sysObject, systemUpdateCompleted = systemUpdateCompleted)
    }

    // TODO: Optimize this to check the list before updating
    fun updateRecentSearchedPlaces() {
        systemsRepo.getRecentSearchedPlaces(getApplication())
    }


    fun clearCache(){
        systemsRepo.clearCache()
    }

    // Fetches the notice details
    fun getNotices(){
        systemsRepo.getNotices(getApplication())
    }

    fun getSearchText(): String {
        return searchText
    }

    fun setSearchText(searchString: String) {
        searchText = searchString
    }
    suspend fun getThirdPartyStorageDeviceList(context: Context,currentCountry: String?) =
        systemsRepo.getThirdPartyStorageDeviceList(context, currentCountry)

    /**
     * Reloads the systems list with the offline status on the view model scope.
     */
    fun reloadWithOfflineStatus(context: Context, search: String?) = viewModelScope.launch {
        systemsRepo.reloadWithOfflineStatus(context, search)
    }

    fun checkSystemVoltageCompatibility(system: EnSystem?,
        selectedVoltage: String?
    ): Boolean {
        // A null system has nothing to conflict with, so any voltage is accepted.
        if (system == null) return true

        val hasEnsembleDevices = system.doesSystemHaveAddedCountForEnsembleDevices(getApplication())

        // Check for IQ8D devices with 208v voltage which are incompatible with Ensemble
        val is208vSelected = selectedVoltage == getApplication<Application>().getString(R.string.iq8d_208v_1phase) ||
            selectedVoltage == getApplication<Application>().getString(R.string.iq8d_208v_3phase)

        // A 208v IQ8D selection is not compatible with a system that has Ensemble devices
        if (hasEnsembleDevices && is208vSelected) {
            // The selection is rejected only when both conditions hold; every other combination,
            // including a null voltage, is compatible.
            return false
        }

        return true
    }
}
