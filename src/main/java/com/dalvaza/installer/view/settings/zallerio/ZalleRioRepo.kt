/*
 * Keeps a grid profile list and a default profile, loading them from the OAuth2 API when the
 * device is online and from the local database when it is not. The suspend fetch methods turn
 * callback requests into single results with suspendCancellableCoroutine and check isActive before
 * resuming, so a cancelled caller is not resumed. A second source is a map of defaults keyed by
 * country, fetched from the environment's version history host. That map replaces its table, and
 * the profiles that match the user's country and state are saved to preferences and downloaded.
 * fetchGridProfiles fills profiles, then verifyLocalProfiles marks which ones exist on disk,
 * publishes them and reloads defaultProfile, in that order.
 */
package com.dalvaza.installer.view.settings.zallerio

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.base.BaseRepo
import com.dalvaza.installer.repository.AddDeviceSerialsRepo
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRio
import com.dalvaza.installer.view.systems.zallerio.FirebaseZalleRioState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import okhttp3.Headers
import timber.log.Timber

class ZalleRioRepo : BaseRepo() {
    /**
     * The published list with downloaded flags already set by verifyLocalProfiles; only this repo
     * can replace the LiveData.
     */
    var zalleRioData: MutableLiveData<GridProfilesResponse> = MutableLiveData()
        private set
    /**
     * Holds the non-ensemble profile read from preferences or chosen through setDefaultProfile, or
     * null when preferences hold none.
     */
    var defaultProfile: MutableLiveData<GridProfilesResponse.ZalleRio?> = MutableLiveData()
        private set
    /**
     * The last list set by setProfiles or read offline from the database; verifyLocalProfiles
     * reads it and publishes it.
     */
    private var profiles: GridProfilesResponse? = null

    // Stores the non-ensemble and ensemble profiles matching the user's country/state and downloads them.
    fun updateFirebaseDefaults(context: Context?, firebaseZalleRioResponse: HashMap<String, GridProfilesResponse.ZalleRio>, zalleRioList: List<ZalleRio?>) {
        val userProfile = Profile.createInstance(context, true)
        val userCountryZalleRio = firebaseZalleRioResponse[userProfile?.profileCountry]
        // Falls back to the country entry when it has no provinces or none matches the state. For
        // example, a country entry with provinces that lack the user's state yields the country's
        // own id and ensembleId.
        val userStateZalleRio = userCountryZalleRio?.provinces?.get(userProfile?.profileState) ?: userCountryZalleRio
        Timber.i("""
                    updateFirebaseDefaults userCountryZalleRio: ${userCountryZalleRio?.id}
                    userStateZalleRio: ${userStateZalleRio?.id}
                    zalleRioData size : ${zalleRioList.size}
                """.trimIndent())
        // Counts matches so the scan can stop once both a non-ensemble and an ensemble profile
        // have been applied.
        var count = 0
        for (grid in zalleRioList) {
            // Rows with a blank, NA or null-string id are skipped, and the target ids are checked
            // the same way, so two empty ids never count as a match.
            if (isNullOrBlankOrNaOrNullString(grid?.id)) continue
            if (!isNullOrBlankOrNaOrNullString(userStateZalleRio?.id) && grid?.id == userStateZalleRio?.id) {
                count++
                updateZalleRio(context, isEnsemble = false, grid?.get())
            }
            if (!isNullOrBlankOrNaOrNullString(userStateZalleRio?.ensembleId) && grid?.id == userStateZalleRio?.ensembleId) {
                count++
                updateZalleRio(context, isEnsemble = true, grid?.get())
            }
            if (count == 2) break
        }
    }

    private fun updateZalleRio(context: Context?, isEnsemble: Boolean, zalleRio: GridProfilesResponse.ZalleRio?) {
        Timber.d("updateZalleRio - isEnsemble - $isEnsemble, id : ${zalleRio?.id}")
        // Only profiles whose id is still non-blank after trimAgf are stored.
        if (zalleRio != null && zalleRio.id.trimAgf().isNotBlank()) {
            // Set before serializing so the stored JSON carries checked as true.
            zalleRio.checked = true
            val json = ServerHelper.gson.toJson(zalleRio)
            if (isEnsemble) PreferencesManager.getInstance(context)?.setEnsembleFirebaseZalleRio(json)
            else PreferencesManager.getInstance(context)?.nonEnsembleFirebaseZalleRio = json
            // Preferences are written first, and the download is skipped when there is no context.
            if (context != null) GridProfilesDownloader.downloadProfile(context, zalleRio)
        }
    }

    /**
     * Returns the country defaults table. Offline it returns the stored rows. Online it rewrites
     * the table from the response, applies the user's defaults and returns the table read back. On
     * error it records the failure and returns the stored rows. With no database helper every path
     * returns an empty list.
     */
    suspend fun fetchFirebaseZalleRioListFromApiAndStoreItInDb(context: Context, zalleRioList: List<ZalleRio?>): List<FirebaseZalleRio> {
        return suspendCancellableCoroutine { continuation ->
            val currentContext = context.applicationContext
            // The database is only reachable through ITKApplication; otherwise db stays null and
            // every DAO call is skipped.
            val db = if(currentContext is ITKApplication) currentContext.databaseHelper else null
            if(!NetworkUtility.isDeviceOnLine(context))
                CoroutineScope(Dispatchers.IO).launch {
                    if (!continuation.isActive) return@launch
                    continuation.resume(db?.firebaseZalleRioDao()?.getAll() ?: listOf())
                }
            else {
                // This request goes to the environment's versionHistoryUrl through
                // ApiClientHelper, not through the OAuth2 client.
                val envUrl: String = Utility.getEnvironment(context).versionHistoryUrl
                ApiClientHelper.createInstance(envUrl).getDefaultZalleRio().enqueue(object : ApiCallback<HashMap<String, GridProfilesResponse.ZalleRio>>() {
                    override fun onSuccess(response: HashMap<String, GridProfilesResponse.ZalleRio>?, headers: Headers) {
                        // A null body returns an empty list and leaves the stored rows untouched.
                        if (response == null) {
                            if (continuation.isActive)
                                continuation.resume(emptyList())
                            return
                        }
                        CoroutineScope(Dispatchers.IO).launch {
                            // Clearing first makes the table mirror this response, so countries
                            // absent from it are dropped.
                            db?.firebaseZalleRioDao()?.deleteAll()
                            response.forEach {
                                val list = ArrayList<FirebaseZalleRioState>()
                                it.value.provinces?.let {
                                    it.forEach{
                                        // Missing ids become empty strings. For example, province
                                        // "S" with a null value is stored as ("", "S", "").
                                        val status = FirebaseZalleRioState(it.value?.id?:"", it.key, it.value?.ensembleId?:"")
                                        list.add(status)
                                    }
                                }
                                // Each map key, the same key updateFirebaseDefaults looks up by
                                // profile country, is stored with its id, ensembleId and province
                                // states.
                                val profile = FirebaseZalleRio(0, it.value.id, it.value.ensembleId, it.key, list)
                                db?.firebaseZalleRioDao()?.insert(profile)
                            }
                            // Runs after the table is rewritten and before the resume, so the
                            // preferences are set by the time the caller continues.
                            updateFirebaseDefaults(context, response, zalleRioList)
                            if (!continuation.isActive)
                                return@launch
                            continuation.resume(db?.firebaseZalleRioDao()?.getAll() ?: listOf())
                        }
                    }
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        CoroutineScope(Dispatchers.IO).launch {
                            // The error is reported, but the caller still gets the rows already
                            // stored.
                            setError(context.getString(R.string.api_failed), Exception(response?.toString() ?: context.getString(R.string.api_failed)), type = ErrorType.ENLIGHTEN, errorSubType = ErrorSubType.DEFAULT_GRID_PROFILE)
                            if (!continuation.isActive)
                                return@launch
                            continuation.resume(db?.firebaseZalleRioDao()?.getAll() ?: listOf())
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns grid profiles: with a null context an empty list, offline the list from
     * DatabaseUtil, online the converted response after saving it. On an API error it shows a
     * dialog and returns the local list.
     */
    suspend fun fetchZalleRioListFromApiAndStoreItInDb(context: Context?): List<ZalleRio> {
        return suspendCancellableCoroutine { continuation ->
            if (context == null) {
                continuation.resume(emptyList())
                return@suspendCancellableCoroutine
            }
                if(!NetworkUtility.isDeviceOnLine(context)) {
                    CoroutineScope(Dispatchers.IO).launch {
                        if (continuation.isActive)
                            continuation.resume(DatabaseUtil().getAllZalleRioList(context))
                    }
                } else {
                    OAuth2ApiClientHelper.getInstance(context)?.getGridProfiles()?.enqueue(object : ApiCallback<GridProfilesResponse>() {
                        override fun onSuccess(response: GridProfilesResponse?, headers: Headers) {
                            if (response == null) {
                                if (continuation.isActive)
                                    continuation.resume(emptyList())
                                return
                            }
                            CoroutineScope(Dispatchers.IO).launch {
                                if (response.gridProfiles != null) {
                                    Timber.i("Grid Profile fetch success")
                                    // Without ITKApplication the list is still returned but not
                                    // saved.
                                    val db = if(context.applicationContext is ITKApplication) (context.applicationContext as ITKApplication).databaseHelper else null
                                    val exList = arrayListOf<ZalleRio>()
                                    response.gridProfiles.forEach { grid: GridProfilesResponse.ZalleRio? ->
                                        grid?.let { exList.add(ZalleRio.convert(it)) }
                                    }
                                    db?.zalleRioDao()?.insertAllGridProfiles(exList)
                                    if (continuation.isActive)
                                        continuation.resume(exList)
                                } else if (continuation.isActive) {
                                    continuation.resume(emptyList())
                                }
                            }
                        }
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            CoroutineScope(Dispatchers.IO).launch {
                                // A null error body gives the message "null", because toString on
                                // a nullable receiver returns that text.
                                setError(context.getString(R.string.unknown_error), Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
                                if (continuation.isActive)
                                    continuation.resume(DatabaseUtil().getAllZalleRioList(context))
                            }
                        }
                    })
                }
        }
    }

    /**
     * Unlike the suspend fetch, this publishes through LiveData instead of returning a value. A
     * null context does nothing.
     */
    fun fetchGridProfiles(context: Context?) {
        if (context == null) return
        if (!NetworkUtility.isDeviceOnLine(context)) {
            val db = DatabaseHelper.getInstance(context)
            val list = ArrayList<GridProfilesResponse.ZalleRio>()
            db?.zalleRioDao()?.getAllGridProfiles()?.forEach {
                list.add(it.get())
            }
            // An empty table still publishes an empty response, not null.
            profiles = GridProfilesResponse(list)
            verifyLocalProfiles(context)
            setLoading()
            return
        }
        // The no-argument setLoading call follows each completion path below and the offline path
        // above.
        setLoading(context.getString(R.string.loading))
        OAuth2ApiClientHelper.getInstance(context)?.getGridProfiles()?.enqueue(object : ApiCallback<GridProfilesResponse>() {

            override fun onSuccess(response: GridProfilesResponse?, headers: Headers) {
                // A null response sets profiles to null, so verifyLocalProfiles publishes null and
                // marks nothing.
                setProfiles(response)
                verifyLocalProfiles(context)
                setLoading()
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // zalleRioData is not updated here, so observers keep their earlier value.
                setLoading()
                setError(context.getString(R.string.unknown_error), Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
            }
        })
    }

    /**
     * Saves the chosen profile as nonEnsembleUserZalleRio and publishes it with its file date. A
     * missing file gives a null date, so downloaded is false.
     */
    fun setDefaultProfile(context: Context, profile: GridProfilesResponse.ZalleRio) {
        PreferencesManager.getInstance(context)?.nonEnsembleUserZalleRio = ServerHelper.gson.toJson(profile)
        profile.lastUpdatedOn = FileUtils.getLastModifiedDate(context, Constants.FilePath.GRID_PROFILES, profile.id)
        profile.downloaded = profile.lastUpdatedOn != null
        defaultProfile.value = profile
    }

    fun updateEnvoyWithApi(context: Context?, activationId: Long, envoyList: ArrayList<Envoy>, zalleRio: ZalleRio?, listener: ((isZalleRioNeedsToUpdate: Boolean) -> Unit)?, envoyIndex: Int) {
        // Passes the call to a new AddDeviceSerialsRepo instance, along with the listener and
        // envoyIndex.
        AddDeviceSerialsRepo().updateEnvoy(context, activationId, envoyList, zalleRio, listener, envoyIndex)
    }

    fun updateIntegratorGatewayWithApi(context: Context?, activationId: Long, igList: ArrayList<IntegratorGateway>, zalleRio: ZalleRio?, listener: ((isZalleRioNeedsToUpdate: Boolean) -> Unit)?) {
        // Same delegation as updateEnvoyWithApi, but without an index.
        AddDeviceSerialsRepo().updateIntegratorGateway(context, activationId, igList, zalleRio, listener)
    }

    /**
     * Expects profiles to be set already. It marks each profile downloaded when a file named by
     * its id exists, publishes the list and then reloads the default profile.
     */
    fun verifyLocalProfiles(context: Context) {
        profiles?.gridProfiles?.forEach {
            // A null entry leaves its downloaded flag unset; a null id is checked as an empty name.
            it?.downloaded = FileUtils.existsFile(context, Constants.FilePath.GRID_PROFILES, it?.id.orEmpty())
        }
        zalleRioData.value = profiles
        getDefaultProfile(context)
    }

    private fun getDefaultProfile(context: Context?) {
        if (context == null) return
        // Reads nonEnsembleZalleRio; when it is absent, defaultProfile is cleared to null.
        val userZalleRio = PreferencesManager.getInstance(context)?.nonEnsembleZalleRio
        if (userZalleRio != null) {
            val selectedProfile = ServerHelper.gson.fromJson(userZalleRio, GridProfilesResponse.ZalleRio::class.java)
            // A null date from the file lookup marks the stored profile as not downloaded.
            selectedProfile.lastUpdatedOn = FileUtils.getLastModifiedDate(context, Constants.FilePath.GRID_PROFILES, selectedProfile.id)
            selectedProfile.downloaded = selectedProfile.lastUpdatedOn != null
            defaultProfile.value = selectedProfile
        } else {
            defaultProfile.value = null
        }
    }

    /**
     * Only stores the list; observers see nothing until verifyLocalProfiles runs.
     */
    fun setProfiles(profiles: GridProfilesResponse?) {
        this.profiles = profiles
    }
}
