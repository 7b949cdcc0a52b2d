/*
 * Backs the site listing and site creation screens. Server calls made through the OAuth2 clients
 * report their results into the repo's LiveData fields, and when the device is offline the same
 * inputs are written to the local database through createOrUpdateSystemLocally. Listing runs in a
 * fixed order: read the stage-keyed cache, then a status check that removes sites with stage -1
 * from the local database, then a paged fetch whose page is merged into systemsListData. That
 * field is both output and input, because load-more reads its next link and current list, so each
 * page depends on the fetch before it.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.system.Owner
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsGetUseCase
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.data.NoticeResponse
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.data.PlacesResposne
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.StructuredFormatting
import com.dalvaza.installer.model.data.SystemStatusResponse
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toArrayList
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.toLowCase
import com.dalvaza.installer.view.base.BaseRepo
import com.google.gson.Gson
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * Loading and network-error state come from BaseRepo through isLoading() and getNetworkError();
 * callbacks set them with value, while coroutine code uses postValue.
 */
class SystemsRepo : BaseRepo() {

    /**
     * Holds either the first server error message or a localized fallback; it is set from
     * callbacks, from fetchSystemsAndUpdateDb and from checkErrorsFromResponse.
     */
    internal var apiError: MutableLiveData<String> = MutableLiveData()
    /**
     * True is posted from an IO coroutine after a successful create, and false is set in every
     * create error branch.
     */
    internal var createSystemApiStatus: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * fetchSystemsAndUpdateDb reads this value back for the next link and the current list, so it
     * must hold the previous page before load-more is requested.
     */
    private var systemsListData: MutableLiveData<SystemsListData> = MutableLiveData()
    internal var syncedData: MutableLiveData<SystemsListData> = MutableLiveData()
    private var placesData: MutableLiveData<List<Place>> = MutableLiveData()
    private var recentSearchedPlaces: MutableLiveData<List<Place>> = MutableLiveData()
    /**
     * Filled from a 422 create error body under existing_owner or existing_host, and parsed as
     * Owner in both cases.
     */
    internal var existingOwnerOrHostData: MutableLiveData<Owner> = MutableLiveData()
    internal var createSystemOfflineStatus: MutableLiveData<Boolean> = MutableLiveData()
    private var userProfile: MutableLiveData<Profile> = MutableLiveData()
    /**
     * Set from a fresh server fetch, from stored notices when offline, or to null on a notice
     * error.
     */
    private var noticeDetails: MutableLiveData<List<NoticeInfo>> = MutableLiveData()

    /**
     * When enSystem is given, stored completion timestamps are merged into it and it is sent
     * instead of sysObject. Offline, the site is saved as a local edit and the completion callback
     * runs at once; online, the callback and shouldUpdateDbFromResponse go to
     * UpdateSystemCallback.
     */
    fun updateSystem(
        context: Context?,
        id: Long,
        sysObject: JSONObject = JSONObject(),
        enSystem: EnSystem? = null,
        shouldUpdateDbFromResponse: Boolean = true,
        systemUpdateCompleted: () -> Unit = {}
    ) {
        // Running the callback even with no context means a caller waiting on completion is always
        // told.
        if (context == null) {
            systemUpdateCompleted()
            return
        }
        context.let {
            isLoading().value = true

            val dbHelper = DatabaseHelper.getInstance(it)
            // Offline edit: isCreate false and offline true send the save to
            // DatabaseUtil.insertLocallyOnEditSite inside createOrUpdateSystemLocally.
            if(!NetworkUtility.isDeviceOnLine(it)) {
                this.createOrUpdateSystemLocally(it, sysObject, false, true, enSystem)
                getNetworkError().value = it.getString(R.string.network_unavailable)
                isLoading().value = false
                systemUpdateCompleted()
            } else {

                //Pre update FV timestamps from preferences
                enSystem?.let { addFVCompletedTime(context, enSystem) }


                // If getInstance yields null, the safe calls skip both request creation and
                // enqueue, so no request is sent.
                OAuth2ApiClientHelper.getInstance(it)
                    ?.run { updateSystem(id, enSystem?.toString() ?: sysObject.toString()) }
                    ?.enqueue(UpdateSystemCallback(this, it, sysObject, enSystem, systemUpdateCompleted, shouldUpdateDbFromResponse, dbHelper))
            }
        }
    }

    /**
     * Online, the create request is queued. Offline, the site is inserted locally as a create with
     * offline true, and a network error is raised.
     */
    fun createSystem(context: Context?, sysObject: JSONObject) {
        context?.let {
            isLoading().value = true

            val dbHelper = DatabaseHelper.getInstance(it)
            if (NetworkUtility.isDeviceOnLine(it)) {
                OAuth2ApiClientHelper.getInstance(it)
                    ?.run { createSystem(sysObject.toString()) }
                    ?.enqueue(object : ApiCallback<EnSystem>() {

                        // Success leaves the loading flag as it is; only createSystemApiStatus
                        // reports the outcome.
                        override fun onSuccess(response: EnSystem?, headers: Headers) {
                           // No global loader for create sys
                            CoroutineScope(Dispatchers.IO).launch{

                                // A response without systemId skips the local insert but still
                                // sets Constants.enSystem and posts true.
                                response?.systemId?.let { createdSysId ->
                                    if (dbHelper.systemDao()?.getSystemIdIfPresent(createdSysId.toLong()) == null) {
                                        // The response is passed as enSysObj, and
                                        // createOrUpdateSystemLocally prefers it over sysObject,
                                        // so the server's copy, with its id, is what gets stored.
                                        this@SystemsRepo.createOrUpdateSystemLocally(
                                            it,
                                            sysObject,
                                            true,
                                            false,
                                            response
                                        )
                                    }
                                }
                                // The created site becomes the current one: the form, closing, hands it to the hub.
                                Constants.enSystem = response
                                createSystemApiStatus.postValue(true)
                            }
                        }



                        // Branches are checked in order: 422 with existing_owner, 422 with
                        // existing_host, a JSON object with errorMessages, a non-empty JSON array,
                        // then the generic message. For example, a 422 body holding only
                        // existing_host fills existingOwnerOrHostData and leaves apiError
                        // unchanged.
                        override fun onError(code: Int, error: Any?, headers: Headers?) {
                           isLoading().value = false
                            if(code==422 && error is JSONObject && error.has(
                                    "existing_owner")){
                                existingOwnerOrHostData.value = Gson().fromJson(
                                    error.optJSONObject(
                                        "existing_owner"
                                    )?.toString(),
                                    Owner::class.java
                                )
                            } else if (code==422 && error is JSONObject && error.has(
                                    "existing_host")){
                                existingOwnerOrHostData.value = Gson().fromJson(
                                    error.optJSONObject(
                                        "existing_host"
                                    )?.toString(),
                                    Owner::class.java
                                )
                            } else if (error is JSONObject && error.has("errorMessages")) {
                                // An empty errorMessages array leaves apiError unchanged, yet the
                                // status below is still set to false.
                                error.optJSONArray("errorMessages")?.let { array ->
                                    if(array.length() > 0) {
                                        apiError.value = array.get(0).toString()
                                    }
                                }
                            } else if (error is JSONArray && error.length() > 0) {
                                apiError.value = error.get(0).toString()
                            } else {
                                apiError.value = it.getString(R.string.unknown_error)
                            }

                            // Runs after every branch, including the owner and host cases, so
                            // observers always get a false outcome on error.
                            createSystemApiStatus.value = false
                        }
                    })

            } else{
                this.createOrUpdateSystemLocally(it, sysObject, true, true)
                getNetworkError().value = it.getString(R.string.network_unavailable)
            }
        }
    }

    /**
     * Overwrites three completion timestamps on system in place with values stored in preferences
     * under the system id, before the object is sent. Functional validation and integrator gateway
     * validation ask helper predicates whether to sync; functional testing uses a direct
     * comparison.
     */
    private fun addFVCompletedTime(context: Context, system: EnSystem) {
        // The server values are captured before any of them are overwritten, so each comparison
        // uses the original value.
        val currentFVCompletedTime = system.functionalValidationCompletedTime
        val currentFTCompletedTime = system.functionalTestingCompletedTime
        val currentIntegratorGatewayValidationCompletedTime = system.integratorGatewayValidationCompletedTime


        Timber.i("system functionalValidationCompletedTime : $currentFVCompletedTime")

        // Despite its name, this holds the Boolean returned by the predicate, not a timestamp.
        val preferenceFVCompletedTime = LiveStatusFunctionalTestUtil.functionalValidationCompleteSyncRequired(
            context,
            system.systemId.toString(),
            currentFVCompletedTime
        )
        if (preferenceFVCompletedTime) {
            val timestamp = PreferencesManager.getInstance(context)
                ?.getSiteDetailsFromPreferencesInteger(
                    system.systemId.toString(),
                    "LIVE_STATUS_FT"
                )
            // The field changes only when preferences return a non-null value.
            timestamp?.let { system.functionalValidationCompletedTime = it }
            Timber.i("Functional Validation date sync needed to enlighten. $timestamp")
        } else {
            Timber.i("Functional Validation date sync not needed.")
        }

        // A missing preferences instance or a missing entry both become 0L, which the check below
        // treats as nothing stored.
        val functionalTestingCompleteTime = PreferencesManager.getInstance(context)
            ?.getSiteDetailsFromPreferencesInteger(
                system.systemId.toString(),
                "LIVE_STATUS_FT_COMPLETE"
            ) ?:0L

        // Replaces the value only when the stored one is non-zero and newer. With 1700 stored and
        // 1500 on the system it becomes 1700; with 0 stored, or 1400 stored, 1500 stays.
        if ((functionalTestingCompleteTime != 0L) && (functionalTestingCompleteTime > (currentFTCompletedTime))) {
            system.functionalTestingCompletedTime = functionalTestingCompleteTime
            Timber.i("Functional Testing Completion date sync needed to enlighten. $functionalTestingCompleteTime")
        } else {
            Timber.i("Functional Testing Completion date sync not needed.")
        }

        val shouldSyncIntegratorGatewayValidationDate = IntegratorGatewayUtils.isIntegratorGatewayValidationSyncRequired(
            context,
            system.systemId.toString(),
            currentIntegratorGatewayValidationCompletedTime)

        // No log is written when the predicate returns false.
        if(shouldSyncIntegratorGatewayValidationDate) {
            val integratorGatewayValidationTime = PreferencesManager.getInstance(context)
                ?.getSiteDetailsFromPreferencesInteger(
                    system.systemId.toString(),
                    "INTEGRATOR_GATEWAY_VALIDATION"
                )

            integratorGatewayValidationTime?.let { times ->
                system.integratorGatewayValidationCompletedTime = times }

            Timber.i("Integrator Gateway Validation date sync needed to enlighten. $integratorGatewayValidationTime")
        }
    }

    /**
     * Runs on an IO coroutine and returns the Job so callers can wait for the write. enSysObj
     * takes priority over the parsed JSON, and if parsing yields null nothing is written. A create
     * goes to insertSystem with offline passed through; an offline edit goes to DatabaseUtil; an
     * online edit is flagged for sync and inserted with different flags.
     */
    internal fun createOrUpdateSystemLocally(context: Context, sysJsonObject: JSONObject, isCreate: Boolean, offline: Boolean = false, enSysObj : EnSystem? = null): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val dbHelper = DatabaseHelper.getInstance(context)
            val ensys = enSysObj ?: jsonToEnSystem(sysJsonObject)
            val userDetails = Profile.createInstance(context)?.userDetails

            ensys?.run {
                // Stamps the site with the signed-in user's id as a string and, when present, that
                // user's software release config.
                userDetails?.userId?.let { userId = it.toString() }
                userDetails?.softwareReleaseConfig?.let { ensys.softwareReleaseConfig = it }
                if(isCreate) {
                    dbHelper.systemDao()?.insertSystem(
                        ensys, true, offline, false
                    )
                }
                else if (offline) {
                    DatabaseUtil.insertLocallyOnEditSite(context, ensys)
                } else {
                    // Marks the online edit as needing sync before it is stored.
                    ensys.isSyncRequired = true
                    dbHelper.systemDao()?.insertSystem(
                        ensys, false, false, true
                    )
                }
            }
        }
    }

    /**
     * Converts by serializing the JSON object to a string and parsing it with ServerHelper's Gson
     * into EnSystem.
     */
    internal fun jsonToEnSystem(sysObject: JSONObject): EnSystem? {
        return ServerHelper.gson.fromJson(sysObject.toString(), EnSystem::class.java)
    }

    /**
     * The cache is read only for a plain first page while online. For example, search "" with
     * loadMore false and online true gives true, while search "abc" or loadMore true gives false.
     */
    private fun shouldGetFromCache(search: String?, loadMore: Boolean, isDeviceOnline: Boolean): Boolean {
        return ((search == null || search.isEmpty()) && !loadMore && isDeviceOnline)
    }

    /**
     * Saving checks only the search text, so the merged list after a load-more without a search is
     * cached too.
     */
    private fun shouldSaveInCache(search: String?): Boolean {
        return (search == null || search.isEmpty())
    }

    fun clearCache() {
        SystemsListCacheHelper.clear()
    }

    /**
     * A refresh clears the cache; otherwise a cache hit for the stage is posted and the method
     * returns. Offline, a fetch runs only when auto is true, and its failure path falls back to
     * local data. Online, local ids are checked for remote deletion before the fetch. byUser is
     * passed as isUpdateUIWhenNetworkDown.
     */
    suspend fun fetchSystems(
        context: Context?,
        databaseHelper: DatabaseHelper?,
        apiClient: OAuth2ApiClientKtxHelper.OAuth2ApiClient?,
        search: String?,
        loadMore: Boolean,
        stage: String?,
        auto: Boolean = true,
        category: String?,
        refresh: Boolean = false,
        byUser: Boolean = true
    )
    {
        context?.let { classContext ->
            val isOnline = NetworkUtility.isDeviceOnLine(classContext)
            // A refresh skips the cache read, so the network is always tried.
            if (refresh) {
                clearCache()
            } else if (shouldGetFromCache(search, loadMore, isOnline)) {
                // The cache is keyed by stage, so each stage keeps its own first page.
                val cacheData = SystemsListCacheHelper.get(stage)
                if (cacheData != null) {
                    systemsListData.postValue(cacheData)
                    return
                }
            }

            // The offline path posts no loading state; the fetch is still attempted so its failure
            // branch loads the list from the database.
            if (!isOnline) {
                if (auto) {
                    fetchSystemsAndUpdateDb(
                        classContext,
                        apiClient!!,
                        search,
                        loadMore,
                        stage,
                        category,
                        byUser
                    )
                }
                return
            }
            // Loading is posted rather than set, because this suspend function may run off the
            // main thread.
            isLoading().postValue(true)
            val systemIdList = databaseHelper?.systemDao()?.fetchLocalSystemList()
            if (systemIdList == null || systemIdList.isEmpty()) {
                if (auto) {
                    fetchSystemsAndUpdateDb(
                        classContext,
                        apiClient!!,
                        search,
                        loadMore,
                        stage,
                        category,
                        byUser
                    )
                }

                return
            }
            // Builds the id list for the status call; for example ids [12, 34, 56] give "12,34,56"
            // with a size of 3.
            val systemIdString = systemIdList.joinToString(
                separator = ","
            ) { it.toString() }
            // Runs before the listing fetch, so sites the server reports with stage -1 are removed
            // locally first.
            deleteSystemIfExistsInDb(
                databaseHelper,
                apiClient!!,
                systemIdString,
                systemIdList.size
            )

            // With auto false, only the deletion check runs.
            if (!auto) {
                return
            }
            fetchSystemsAndUpdateDb(
                classContext,
                apiClient,
                search,
                loadMore,
                stage,
                category,
                byUser
            )
        }
    }


    /**
     * Chooses the search parameter from the category, calls the listing API and publishes the
     * result. Success merges pages and may cache the result; failure or no network falls back to
     * local database data.
     */
    private suspend fun fetchSystemsAndUpdateDb(
        context: Context,
        apiClient: OAuth2ApiClientKtxHelper.OAuth2ApiClient,
        queryString: String?,
        isLoadMore: Boolean,
        stage: String?,
        searchFilterType: String?,
        isUpdateUIWhenNetworkDown: Boolean,
    ) {
        // Next page link is only used when loading more
        val next = if (isLoadMore) systemsListData.value?.next?.takeIf { it.isNotEmpty() } else null
        // An empty query becomes null, so the request carries no filter text.
        val searchQuery = if (queryString.isNullOrEmpty()) null else queryString
        Timber.i("getSystemsListing category: $searchFilterType")
        // The category is compared with localized string resources. Any category that does not
        // match, including null, sends the query as the general first argument.
        val response = when (searchFilterType) {
            context.getString(R.string.city) ->
                apiClient.getSystemsListing(city = searchQuery, stage = stage, next = next)
            context.getString(R.string.site_name) ->
                apiClient.getSystemsListing(name = searchQuery, stage = stage, next = next)
            context.getString(R.string.site_id) ->
                apiClient.getSystemsListing(id = searchQuery, stage = stage, next = next)
            context.getString(R.string.zip_code) ->
                apiClient.getSystemsListing(zip = searchQuery, stage = stage, next = next)
            context.getString(R.string.installer_reference) ->
                apiClient.getSystemsListing(refId = searchQuery, stage = stage, next = next)
            context.getString(R.string.envoy_serial_number) ->
                apiClient.getSystemsListing(num = searchQuery, stage = stage, next = next)
            else ->
                apiClient.getSystemsListing(searchQuery, stage = stage, next = next)
        }
        when (response) {
            is ApiResult.Failure -> {
                Timber.i("getSystemsListing onFailure: ${response.data.code}")
                // Only the first component of the returned value, the local list, is used.
                val (listData) = DatabaseUtil().fetchLocalDataAsync(
                    context,
                    queryString,
                    isLoadMore,
                    stage
                )
                isLoading().postValue(false)

                // The flag controls only the error message; the local list below is posted either
                // way.
                if (isUpdateUIWhenNetworkDown) {
                    // 418 is reported as no internet connection
                    if (response.data.code == 418) {
                        getNetworkError().postValue(context.getString(R.string.internet_error))
                    } else
                        apiError.postValue(context.getString(R.string.unknown_error))
                }
                // The fallback list has no next link, so load-more cannot page further from it.
                systemsListData.postValue(SystemsListData(null, listData?.toArrayList()))
            }
            is ApiResult.Success -> {

                // This local value shadows the field, so this.systemsListData is needed below to
                // reach the LiveData.
                val (systemsListData) = DatabaseUtil().parseResponseAsync(
                    context,
                    response.data.response,
                    isLoadMore,
                    queryString
                )
                isLoading().postValue(false)
                // Load-more appends the new page to the shown list, and otherwise the page
                // replaces it. For example, current [A, B] plus page [B, C] on load-more gives [A,
                // B, C], since distinct keeps the first of any equal entries.
                val systemList = this.systemsListData.value?.systems ?: ArrayList()
                var temp = ArrayList(systemList)
                if (!isLoadMore) {
                    temp.clear()
                }
                temp.addAll(systemsListData?.systems ?: ArrayList())
                val next = systemsListData?.next
                temp = temp.distinct().toArrayList()
                val data = SystemsListData(next, temp)
                this.systemsListData.postValue(data)
                // Only unsearched results are saved, under the same stage key that fetchSystems
                // reads.
                if (shouldSaveInCache(queryString)) {
                    SystemsListCacheHelper.save(data, stage)
                }
            }
            is ApiResult.NoNetwork -> {
                Timber.i("getSystemsListing onNoNetwork")
                // Same local fallback as Failure, but the internet error is always the message
                // shown when the flag is set.
                val (listData) = DatabaseUtil().fetchLocalDataAsync(
                    context,
                    queryString,
                    isLoadMore,
                    stage
                )
                isLoading().postValue(false)
                if (isUpdateUIWhenNetworkDown) {
                    getNetworkError().postValue(context.getString(R.string.internet_error))
                }
                systemsListData.postValue(SystemsListData(null, listData?.toArrayList()))
            }
        }
    }

    /**
     * Online, it queries places by search text and publishes the places list. Offline, it clears
     * loading and reports the network error.
     */
    fun getSystemLocation(context: Context?, search: String) {
        context?.let {
            if (NetworkUtility.isDeviceOnLine(context)) {
                isLoading().value = true
                // Place lookups use the environment's maps address (the public Places endpoint
                // unless set otherwise) with the geocode type and the environment's API key.
                ApiClientHelper.createInstance(Utility.getAppEnvironment().mapsApiUrl)
                    .places(
                        Utility.getAppEnvironment().googleApiKey,
                        "geocode", search
                    )
                    .enqueue(object : ApiCallback<PlacesResposne>() {
                        // A null response publishes null.
                        override fun onSuccess(response: PlacesResposne?, headers: Headers) {
                            placesData.value = response?.places
                            isLoading().value = false
                        }

                        // Every error code is shown as the same generic message.
                        override fun onError(code: Int, error: Any?, headers: Headers?) {
                            isLoading().value = false
                            apiError.value = it.getString(R.string.unknown_error)
                        }
                    })
            } else {
                isLoading().value = false
                getNetworkError().value = it.getString(R.string.network_unavailable)
            }
        }
    }

    /**
     * Online, with both a user id and a country, it fetches notices, keeps read flags from stored
     * copies, publishes them and stores them. Without either value it only logs and posts nothing.
     * Offline, it publishes the stored notices.
     */
    fun getNotices(ctx: Context?) {
        ctx?.let {
            if (NetworkUtility.isDeviceOnLine(ctx)) {
                val userId = Profile.createInstance(ctx)?.userDetails?.userId
                val country =  Profile.createInstance(ctx)?.profileCountry
                if(userId == null || country == null){
                    Timber.i("can't get notice[banner] details - userId or country is not valid")
                }else{
                    OAuth2ApiClientHelper.getInstance(it)?.run { getNotices(userId, country) }
                        ?.enqueue(object : ApiCallback<NoticeResponse?>() {
                            override fun onSuccess(response: NoticeResponse?, headers: Headers) {
                                response?.let {
                                    Timber.i("Notice Response success")
                                    val dbHelper = DatabaseHelper.getInstance(ctx)
                                    val savedNotices: List<NoticeInfo>? = dbHelper.noticeInfoDao()?.getNoticeInfo()
                                    val notices: MutableList<NoticeInfo> = ArrayList()
                                    // Copies isRead and isReadInMain from a stored notice with the
                                    // same id, so a refresh keeps read state. For example, stored
                                    // id 7 marked read makes the fetched notice 7 read too.
                                    val eachNoticeInfo = {notice: NoticeInfo ->
                                        if (savedNotices?.any { it.id == notice.id } == true) {
                                            val savedNotice = savedNotices.firstOrNull { it.id == notice.id }
                                            savedNotice?.let {
                                                notice.isRead = it.isRead
                                                notice.isReadInMain = it.isReadInMain
                                            }
                                        }
                                        notices.add(notice)
                                        Unit
                                    }
                                    // Text notices come before image notices in the published
                                    // list.
                                    response.textNotices?.forEach(eachNoticeInfo)
                                    response.imageNotices?.forEach(eachNoticeInfo)
                                    getNoticeDetails().value = notices
                                    // The merged list, with read flags carried over, is stored
                                    // through insertOrDelete after it is published.
                                    dbHelper.noticeInfoDao()?.insertOrDelete(notices)
                                }
                            }

                            override fun onError(code: Int, error: Any?, headers: Headers?) {
                                Timber.i("Notice Response : ${error} - code")
                                // Clearing to null lets observers tell a failed fetch apart from
                                // an empty list.
                                getNoticeDetails().value = null
                            }
                        })
                }
            }else {
                // Offline, the stored notices are read and set directly on the calling thread.
                noticeDetails.value = DatabaseHelper.getInstance(it)?.noticeInfoDao()?.getNoticeInfo()
            }
        }
    }

    /**
     * Reads a JSON array string from preferences; each object needs description and mainText,
     * since getString throws JSONException when a key is missing. An empty array publishes an
     * empty list, and a null preference publishes nothing.
     */
    fun getRecentSearchedPlaces(context: Context) {
        PreferencesManager.getInstance(context)?.recentSearchedPlaces?.let { data ->
            val jsonArray = JSONArray(data)
            val places: MutableList<Place> = ArrayList()
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    val item = jsonArray.getJSONObject(i)
                    places.add(
                        Place(
                            item.getString("description"),
                            StructuredFormatting(item.getString("mainText"))
                        )
                    )
                }
            }
            recentSearchedPlaces.value = places
        }
    }

    /**
     * Asks the server for the status of the given ids, passing -1 as the third argument. Every
     * returned system with stage -1 that is also stored locally is deleted; a response other than
     * Success changes nothing.
     */
    private suspend fun deleteSystemIfExistsInDb(
        databaseHelper: DatabaseHelper?,
        apiClient: OAuth2ApiClientKtxHelper.OAuth2ApiClient,
        systemIdString: String?,
        systemIdStringSize: Int
    ) {
        databaseHelper?.systemDao()?.let { systemDao ->
            apiClient.getSystemsStatus(systemIdString, systemIdStringSize, -1).let { response ->
                if (response is ApiResult.Success) {
                    (response.data.response as SystemStatusResponse?)?.systems?.let { systems ->
                        systems.forEach { system ->
                            system?.let {
                                // stage -1 marks systems to remove from the local db
                                if (it.stage == -1) {
                                    // Entries without a systemId, or not found locally, are
                                    // skipped.
                                    it.systemId?.let { sysId ->
                                        systemDao.fetchSystemByIdAsync(sysId.toLong())?.let { enSystem ->
                                            systemDao.deleteThisSystem(enSystem)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the current list again as a first page with the given search, then sets it on the
     * main thread so observers see it at once.
     */
    suspend fun reloadWithOfflineStatus(context: Context, search: String?) {
        val localData = DatabaseUtil().parseResponseAsync(context, systemsListData.value, false, search)
        withContext(Dispatchers.Main) {
            systemsListData.value = localData.first
        }
    }

    /**
     * The getters below return the live objects themselves, so observers and the repo share one
     * instance.
     */
    fun getApiErrorRef() = apiError

    fun getSystemsListDataRef() = systemsListData

    fun getSyncedSystemsListDataRef() = syncedData

    fun getPlacesDataRef() = placesData

    fun getRecentPlacesDataRef() = recentSearchedPlaces

    fun getCreateSystemAPiStatusRef() = createSystemApiStatus

    fun getCreateSystemOfflineStatus() = createSystemOfflineStatus

    fun getExistingOwnerOrHostDataRef() = existingOwnerOrHostData

    fun getUserProfile() = userProfile

    fun getNoticeDetails() = noticeDetails

    /**
     * Returns true only for a JSON object with a non-empty errorMessages array, after clearing
     * loading and showing the first message. Because it uses value, it must be called on the main
     * thread.
     */
    fun checkErrorsFromResponse(response: Any?) : Boolean {
        if(response is JSONObject && response.has("errorMessages")){
            response.optJSONArray("errorMessages")?.let {
                if(it.length() > 0) {
                    isLoading().value = false
                    apiError.value = it.get(0).toString()
                    return true
                }
            }
        }
        return false
    }


    /**
     * Loads the third_party_storage settings and takes the first manufacturer_list entry whose
     * country list contains currentCountry, returning an empty list if there is none. The
     * oem_manufacturers text is turned into a list with Others moved to the end. For example,
     * ["A", "Others", "B"] becomes [A, B, Others].
     */
    suspend fun getThirdPartyStorageDeviceList(context: Context, currentCountry: String?): List<String>? {
        // The lazy delegate builds the use case on first access, in the call just below.
        val appDefaultSettingsGetUseCase by lazy { appDefaultSettingsUseCaseProvider(context)() }
        val settingsList = appDefaultSettingsGetUseCase.getAppDefaultSettings(
            settingsName = "third_party_storage",
            settingType = "manufacturer_list"
        ) ?: return emptyList()

        Timber.i("getThirdPartyStorageDeviceList settingList fetched: $settingsList")
        // The type is compared with "manufacturer_list".toLowCase().
        val currentCountrySettings = settingsList.firstOrNull { it.type == "manufacturer_list".toLowCase()
                                    && it.countriesList.contains(currentCountry) } ?: return emptyList()
        Timber.i("getThirdPartyStorageDeviceList found current country in: $currentCountrySettings")
        // A missing oem_manufacturers key leads to a null return, not an empty list.
        val stringOfManufacturers = currentCountrySettings.configMap["oem_manufacturers"]
        Timber.i("getThirdPartyStorageDeviceList manufacturer list is $stringOfManufacturers")

        // Splitting on commas means a manufacturer name that contains a comma is split into two
        // entries.
        val cleanedArray = stringOfManufacturers?.replace("[", "")?.replace("]", "")
        val returnList = cleanedArray?.split(',')?.map { it.trim().replace("\"", "") } as MutableList<String>?
        returnList?.run {
            // Others is always appended, even when it was not in the stored list.
            indexOf("Others").let {
                if (it != -1) {
                    removeAt(it)
                }
            }
            add("Others")
        }

        Timber.i("getThirdPartyStorageDeviceList list created is $returnList")
        return returnList
    }
}
