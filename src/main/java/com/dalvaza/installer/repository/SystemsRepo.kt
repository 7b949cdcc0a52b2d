/*
 * Loads, caches and syncs installer systems and exposes the results as LiveData. When online,
 * getSystems requests a page from the server and hands the result to DatabaseUtil background
 * tasks. It falls back to the local database on error or when offline. Each task reports back
 * through onTaskComplete, whose integer type picks the LiveData to set.
 * createOrUpdateSystemLocally saves a new or edited system offline the same way.
 * updateLocalSystems asks the server for the status of locally stored systems, deletes those
 * marked removed, then may refetch the list.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.base.BaseRepo
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import org.json.JSONObject
import retrofit2.Call

class SystemsRepo : BaseRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    /**
     * Holds the latest listing request so a new getSystems call can cancel one still running,
     * keeping a single listing request in flight.
     */
    var systemsCall: Call<SystemsListData>? = null

    val apiError = MutableLiveData<String>()
    val createSystemApiStatus = MutableLiveData<Boolean>()
    val createSystemOfflineStatus = MutableLiveData<Boolean>()
    val systemsListData = MutableLiveData<SystemsListData>()
    val syncedData = MutableLiveData<SystemsListData>()
    val placesData = MutableLiveData<List<Place>>()
    val recentSearchedPlaces = MutableLiveData<List<Place>>()
    val userProfile = MutableLiveData<Profile>()

    fun createOrUpdateSystemLocally(
        obj: JSONObject,
        dbHelper: DatabaseHelper?,
        isCreateSystem: Boolean,
        afterSync: Boolean
    ) {
        val gson = Gson()
        // Gson maps the JSON onto EnSystem, and keys without a matching field are ignored.
        val sysInfo = gson.fromJson(obj.toString(), EnSystem::class.java)
        sysInfo?.let {
            it.locallyStored = true

            // A create sets only createdOffline and an update sets only updatedOffline. The other
            // flag keeps whatever value the JSON carried.
            if(isCreateSystem)
                it.createdOffline = isCreateSystem
            else
                it.updatedOffline = !isCreateSystem

            // 301: local save or update
            DatabaseUtil.CreateOrUpdateSysAsync(
                dbHelper,
                it,
                isCreateSystem,
                301,
                this,
                afterSync
            ).execute()
        }
    }

    //Fetch systems
    fun getSystems(context: Context?, search: String?, loadMore: Boolean, stage: String?) {
        context?.let { ctx ->
            val dbInstance = DatabaseHelper.getInstance(ctx)
            if (NetworkUtility.isDeviceOnLine(ctx)) {
                // Paging continues from the previous result's next value. A missing or empty next,
                // or loadMore false, sends null as the page.
                val nextPage = if (loadMore) systemsListData.value?.next?.let {
                    if (it.isEmpty()) null else it
                } else null

                // An empty or null search sends no filter.
                val filter = if (TextUtils.isEmpty(search)) null else search

                systemsCall?.let {
                    it.cancel()
                }

                systemsCall = OAuth2ApiClientHelper.getInstance(ctx)?.getSystemsListing(filter, stage, nextPage)
                systemsCall?.enqueue(object : ApiCallback<SystemsListData>() {
                    override fun onSuccess(`object`: SystemsListData?, headers: Headers) {
                        val data = `object` as SystemsListData?
                        DatabaseUtil.ParseResponseAsync(
                            DatabaseHelper.getInstance(ctx),
                            data,
                            loadMore,
                            search,
                            300,
                            this@SystemsRepo
                        ).execute()
                    }

                    override fun onError(code: Int, `object`: Any?, headers: Headers?) {
                        // On failure the error is shown, and the list is still filled from the
                        // local database as type 302.
                        apiError.value = ctx.getString(R.string.unknown_error)

                        DatabaseUtil.FetchLocalDataAsync(
                            dbInstance, search, loadMore, 302, stage, this@SystemsRepo
                        ).execute()
                    }
                })
            } else {
                /*Fetch local systems*/
                networkError.value = ctx.getString(R.string.network_unavailable)

                // Offline reads the same local data as the error path, so the UI gets a list
                // either way.
                DatabaseUtil.FetchLocalDataAsync(
                    dbInstance, search, loadMore, 302, stage, this@SystemsRepo
                ).execute()
            }
        }
    }

    /**
     * Routes background results by the type each task was started with. 300 is a parsed server
     * listing, 302 a local list, 301 a local save and 308 synced data. Every type, known or not,
     * clears isLoading.
     */
    override fun onTaskComplete(type: Int, data: Any?, isNavigationStarted: Boolean) {
        when(type) {
            300 -> systemsListData.value = data as? SystemsListData
            // A local list is wrapped with no next value, so a later loadMore sends a null page.
            302 -> systemsListData.value = SystemsListData(null, data as? ArrayList<EnSystem>)
            301 -> {
                // Hard cast: a 301 result must be a non-null EnSystem or this throws.
                Constants.enSystem = data as EnSystem
                // The offline-create status is signalled only when the task reports that
                // navigation started.
                if (isNavigationStarted) createSystemOfflineStatus.value = true
            }
            308 -> syncedData.value = data as? SystemsListData
        }
        isLoading.value = false
    }

    suspend fun fetchProfile(context: Context) {
        // A null profile leaves userProfile unchanged. Only the LiveData write is moved to Main.
        Profile.createInstance(context, false)?.let {
            withContext(Dispatchers.Main) {
                userProfile.value = it
            }
        }
    }

    suspend fun updateLocalSystems(ctx: Context, context: Context?, loadMore: Boolean, search: String?, auto: Boolean, stage: String?) {
        // Collects local ids as a comma-separated list; for example, ids 5 and 9 give "5,9".
        var stringIds = ""

        DatabaseHelper.getInstance(ctx)?.systemDao()?.also { systemDao ->
            val localSystems = systemDao.fetchLocalSystems()
            // With no local systems, the status request is skipped. Returning leaves the also
            // block, and the list is refetched only when auto is true.
            if (localSystems.isEmpty()) {
                /*Fetch new systems if all local system got synced*/
                withContext(Dispatchers.Main) {
                    if (auto) getSystems(ctx, search, loadMore, stage)
                }
                return
            }

            localSystems.forEach { stringIds += "${it.systemId}," }

            // The list is non-empty here, so there is always a trailing comma to drop.
            stringIds = stringIds.substring(0, stringIds.length - 1)

            val localSysSize = localSystems.size
            val syncCall =
                OAuth2ApiClientHelper.getInstance(ctx)?.getSystemsStatus(stringIds, localSysSize, -1)
            withContext(Dispatchers.IO) {
                try {
                    syncCall?.let {
                        // execute blocks until the response arrives, which is why it runs on the
                        // IO dispatcher.
                        val response = syncCall.execute()
                        if (response?.isSuccessful == true) {
                            response.body()?.systems?.forEach { system ->
                                val stage = system?.stage ?: 0

                                // A stage of -1 marks a system removed on the server. A missing
                                // stage counts as 0 and keeps the row.
                                val isDeleted = stage == -1

                                if (isDeleted) {
                                    val localSys =
                                        system?.systemId?.toLong()
                                            ?.let { systemDao.fetchSystemById(it) }
                                    localSys?.let {
                                        //Delete system which is no more present on server
                                        systemDao.deleteSystem(it)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is only logged, so the refetch below still runs.
                    e.printStackTrace()
                }
            }

            /*Fetch new systems*/
            withContext(Dispatchers.Main) {
                // Runs on Main because getSystems writes LiveData values and enqueues the listing
                // call.
                if (auto) getSystems(ctx, search, loadMore, stage)
            }
        }
    }
}
