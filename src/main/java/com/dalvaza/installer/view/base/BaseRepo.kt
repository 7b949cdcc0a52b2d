/*
 * Base for repositories that keeps the LiveData streams views observe for loading state, errors,
 * network notices and the current system, and that subclasses post to. It also gets a JWT token,
 * updating a system and storing devices in the local database. A token comes from preferences
 * first and is fetched over the network only when the stored one is empty. System updates come in
 * a callback form (enqueue) and a suspend form, and both write the result into the local database.
 * Local device inserts and deletes run in fire-and-forget IO coroutines. The shared state is
 * systemData, the SiteDataManager site and the stored JWT token.
 */
package com.dalvaza.installer.view.base

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.InvalidDevice
import com.dalvaza.installer.model.data.Loading
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.SessionAndTokenManager
import com.dalvaza.installer.modules.network.ApiResult
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.listeners.RefreshSystemLocalListener
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import org.json.JSONObject
import timber.log.Timber

/**
 * Base Repo class to implement common functions
 * **/
open class BaseRepo {

    // The streams below are read both as properties and through their get functions.
    @get:JvmName("isLoadingLiveData")
    val isLoading = MutableLiveData<Boolean>()
    /**
     * Every setError overload posts its message here too. Both updateSystem forms write either the
     * first server error message or the generic unknown-error string into it.
     */
    @get:JvmName("errorTextLiveData")
    val errorText = MutableLiveData<String>()
    /**
     * Receives the network-unavailable text when a system update runs offline. The update is still
     * stored locally in that case.
     */
    @get:JvmName("networkErrorLiveData")
    val networkError = MutableLiveData<String>()
    /**
     * Holds the system currently in use. resetIQSCAddedAndHomeOwnerWalkthroughFlag and
     * updateEnsembleEnvoyReplacementSkippedTime read it, and updateToDb replaces it through
     * updateSystemData.
     */
    @get:JvmName("systemDataLiveData")
    val systemData = MutableLiveData<EnSystem>()
    /**
     * setLoading posts the loader text here together with isLoading, so a null message means the
     * loader is hidden.
     */
    @get:JvmName("loadingLiveData")
    val loading = MutableLiveData<String>()
    /**
     * Private, and reachable only through getCustomLoading; setCustomLoading posts a whole Loading
     * value (flag, message and type) in one step.
     */
    private val customLoading = MutableLiveData<Loading>()
    /**
     * Private, and reachable only through getError; setError posts here and to errorText together.
     */
    private val error = MutableLiveData<Error>()
    @get:JvmName("isSearchingLiveData")
    val isSearching = MutableLiveData<Boolean>()
    /**
     * Set to true by the local delete helpers before they walk their serial number list, and to
     * false after the loop ends.
     */
    @get:JvmName("invalidSerialnumberDeletingLiveData")
    val invalidSerialnumberDeleting = MutableLiveData<Boolean>()
    @get:JvmName("unexpectedErrorLiveData")
    val unexpectedError: MutableLiveData<String> = MutableLiveData()


    /**
     * Returns the stored token when it is non-empty; otherwise it asks getNewJwtToken, which may
     * call the server. A null from both collapses to an empty string, so callers always get a
     * String. The preference reads and the blocking token request run on the IO dispatcher.
     */
    suspend fun getJwtToken(context: Context): String = withContext(Dispatchers.IO) {

        var token: String? = getOldJwtToken(context)
        // isNullOrEmpty treats an empty string as missing, so after resetJwtToken the next call
        // fetches a fresh token.
        if(token.isNullOrEmpty())
            token = getNewJwtToken(context)
        token.orEmpty()
    }


    fun getCustomLoading(): MutableLiveData<Loading> {
        return customLoading
    }

    fun getError(): MutableLiveData<Error> {
        return error
    }

    fun getErrorText(): MutableLiveData<String> {
        return errorText
    }

    fun getInvalidSerialnumberDeleting(): MutableLiveData<Boolean> {
        return invalidSerialnumberDeleting
    }

    /**
     * Builds a one-entry header map with the token under hems-auth-token. An empty token still
     * produces the entry.
     */
    fun getJwtTokenHeaderMap(jwtToken: String): Map<String, String>{
        return mutableMapOf<String, String>().apply {
            this["hems-auth-token"] = jwtToken
        }
    }

    fun getLoading(): MutableLiveData<String> {
        return loading
    }

    fun getNetworkError(): MutableLiveData<String> {
        return networkError
    }

    fun getSystemData(): MutableLiveData<EnSystem> {
        return systemData
    }

    fun getUnexpectedError(): MutableLiveData<String> {
        return unexpectedError
    }

    fun isLoading(): MutableLiveData<Boolean> {
        return isLoading
    }

    fun isSearching(): MutableLiveData<Boolean> {
        return isSearching
    }

    /**
     * Passes straight through to the AnalyticsUtil singleton, which receives the nullable context
     * unchanged.
     */
    fun logEvent(context: Context?, event: String, bundle: Bundle) {
        AnalyticsUtil.getInstance().logEvent(context, event, bundle)
    }

    /** Resets the isIQSCAdded flag for SOLROVO devices and, optionally,
     * the homeowner walkthrough flag, in memory and in the local database.
     * **/
    fun resetIQSCAddedAndHomeOwnerWalkthroughFlag(
        context: Context,
        isIQSCAdded: Boolean,
        deviceType: DeviceType = DeviceType.SOLROVO,
        shouldResetHomeOwnerWalkthrough: Boolean = true
    ) {
        Timber.i("resetIQSCAddedFlag: isIQSCAdded: $isIQSCAdded")
        Timber.i("shouldResetHomeOwnerWalkthrough: $shouldResetHomeOwnerWalkthrough")
        // Only SOLROVO changes the IQSC flag; other types can still reset the walkthrough flag.
        if(deviceType == DeviceType.SOLROVO){
            // The in-memory copies (the shared site and the current systemData value) change
            // first. Either may be null, and then the safe call skips it without error.
            SiteDataManager.getInstance()?.site?.newIqscAdded = isIQSCAdded
            systemData.value?.newIqscAdded = isIQSCAdded
        }
        if(shouldResetHomeOwnerWalkthrough){
            SiteDataManager.getInstance()?.site?.homeWalkthroughComplete = false
            systemData.value?.homeWalkthroughComplete = false
        }
        // The database write happens only when a shared site exists, and its systemId picks the
        // row. The coroutine is not awaited, so this method returns before the row is written.
        SiteDataManager.getInstance()?.site?.let {site ->
            val systemId = site.systemId
            CoroutineScope(Dispatchers.IO).launch {
                val database = DatabaseHelper.getInstance(context)!!.systemDao()
                // If no stored system has that id, nothing is written. Otherwise the row is marked
                // updatedOffline and gets the same two flag rules as the in-memory step, then it
                // is saved.
                database.fetchSystemById(systemId)?.let { system ->
                    system.updatedOffline = true
                    if(deviceType == DeviceType.SOLROVO){
                        system.newIqscAdded = isIQSCAdded
                    }
                    if(shouldResetHomeOwnerWalkthrough){
                        system.homeWalkthroughComplete = false
                    }
                    database.updateSystem(listOf(system))
                }
            }
        }
    }

    /**
     * This sets an empty string rather than null; getJwtToken treats both the same and fetches a
     * new token on its next call.
     */
    fun resetJwtToken(context: Context){
        PreferencesManager.getInstance(context)?.jwtToken = ""
    }

    /**
     * With no arguments this posts not-loading, no message and type NONE, which clears the custom
     * loader.
     */
    fun setCustomLoading(
        isLoading: Boolean = false,
        message: String? = null,
        type: LoadingType = LoadingType.NONE
    ) {
        // postValue is allowed from any thread. Several posts made before the main thread runs can
        // reach observers as only the last value.
        customLoading.postValue(
            Loading(isLoading, message, type)
        )
    }

    /**
     * Posts the full Error and the plain message, and returns true in every case. The two
     * overloads below map their parameter names onto this one, so an unset exception becomes a
     * generic Exception with a fixed message.
     */
    fun setError(
        message: String,
        exception: Exception = Exception("Something went wrong!"),
        show: ErrorShow = ErrorShow.DIALOG,
        type: ErrorType = ErrorType.ENLIGHTEN,
        errorSubType: ErrorSubType = ErrorSubType.DEFAULT,
        backPressEnabled: Boolean = true
    ): Boolean {
        // The Error is posted before the text, and both use postValue, so this can be called off
        // the main thread.
        error.postValue(Error(message, exception, show, type, errorSubType, backPressEnabled))
        errorText.postValue(message)
        return true
    }

    /** The same, under the parameter names (showError, errorType) that other repos call it by. */
    fun setError(
        message: String,
        exception: Throwable = Exception("Something went wrong!"),
        showError: ErrorShow = ErrorShow.DIALOG,
        errorType: ErrorType,
        errorSubType: ErrorSubType = ErrorSubType.DEFAULT,
        backPressEnabled: Boolean = true
    ): Boolean = setError(
        message, exception as? Exception ?: Exception(exception), showError, errorType, errorSubType, backPressEnabled
    )

    /** The same, for the callers that name the error's sub type subType. */
    fun setError(message: String, type: ErrorType, subType: ErrorSubType): Boolean =
        setError(message, type = type, errorSubType = subType)

    /**
     * A non-null message shows the loader with that text, and null hides it. For example,
     * setLoading("Updating") posts loading = "Updating" and isLoading = true; setLoading() posts
     * null and false.
     */
    fun setLoading(message: String? = null) {
        loading.postValue(message)
        isLoading.postValue(message != null)
    }

    /** To update system details in with ensemble replacement requested flags **/
     suspend fun updateEnsembleEnvoyReplacementSkippedTime(
        context: Context?,
        envoyReplacementRequested: Boolean,
        envoyReplacementSkippedTime: Long?
    ) {
        // With no current system it returns silently and sends no request.
        val system = systemData.value ?: return
        // The body holds only the two replacement fields. Android's JSONObject.put drops the key
        // when the value is null, so a null skipped time is left out of the request.
        val updateSysObject = JSONObject()
        updateSysObject.put("ens_replacement_requested",
            envoyReplacementRequested)
        updateSysObject.put("ens_replacement_prov_skipped_at",
            envoyReplacementSkippedTime)

        // The lambda is the mapping step: it changes the current system object in place and
        // returns it. updateSystem then stores and republishes that object whatever the server
        // answered.
        updateSystem(context,
                    system.systemId,
                    updateSysObject
        ){
             system.apply {
                 ensembleEnvoyReplacementRequested = envoyReplacementRequested
                 ensembleEnvoyReplacementDialogSkippedAt = envoyReplacementSkippedTime
             }
        }
    }

    /**
     * Callback form. A null context does nothing at all, and no listener is called. Online it
     * enqueues the request and reports the result in the callbacks; offline it stores the change
     * locally and reports success straight away.
     */
    fun updateSystem(
        context: Context?,
        sysObject: EnSystem,
        callCompleteListener: CallCompleteListener<Any>?,
        showLoader: Boolean,
        refreshSystemLocalListener: RefreshSystemLocalListener?
    ) {
        context?.let {
            // The loader is shown only when asked for, but every later branch hides it again with
            // setLoading(null).
            if (showLoader)
                setLoading(context.getString(R.string.updating_system_details))

            val database = DatabaseHelper.getInstance(context)
            if (NetworkUtility.isDeviceOnLine(context)) {
                // The request carries the system id and the string form of sysObject as its body.
                OAuth2ApiClientHelper.getInstance(context)?.updateSystem(
                    sysObject.systemId,
                    sysObject.toString()
                )?.enqueue(
                    object : ApiCallback<EnSystem?>(false) {
                        // A JSON body with a non-empty errorMessages array puts its first entry
                        // into errorText. A JSON body without one sets no text. Any other body
                        // sets the unknown-error string. On every path the listener gets false
                        // exactly once.
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            setLoading(null)
                            if (response is JSONObject) {
                                if (response.has("errorMessages")) {
                                    val errorMsgArray =
                                        response.optJSONArray("errorMessages")
                                    if (errorMsgArray != null && errorMsgArray.length() > 0) {
                                        errorText.value = errorMsgArray[0].toString()
                                        // This early return skips the shared onComplete call
                                        // below, so completion is reported here first.
                                        callCompleteListener?.onComplete(false, null)
                                        return
                                    }
                                }
                            } else {
                                errorText.value = context.getString(R.string.unknown_error)
                            }
                            callCompleteListener?.onComplete(false, null)
                        }

                        // The local refresh listener gets the sysObject that was sent, not the
                        // server response. The response, if any, is marked stored and not
                        // updatedOffline, then written on IO; the listener gets true without
                        // waiting for that write.
                        override fun onSuccess(response: EnSystem?, headers: Headers) {
                            setLoading(null)
                            refreshSystemLocalListener?.onRefreshSystemLocally(sysObject)
                            response?.let {
                                response.locallyStored = true
                                response.updatedOffline = false
                                CoroutineScope(Dispatchers.IO).launch {
                                    database?.systemDao()?.updateSystem(listOf(response))
                                }
                            }
                            callCompleteListener?.onComplete(true, null)
                        }
                    }
                )
            } else {
                // Offline, the row is marked updatedOffline with createdOffline cleared, then
                // stored. The listener still gets true although the server has not seen the
                // change.
                sysObject.run {
                    this.createdOffline = false
                    this.updatedOffline = true
                }
                CoroutineScope(Dispatchers.IO).launch {
                    database?.systemDao()?.updateSystem(listOf(sysObject))
                }
                refreshSystemLocalListener?.onRefreshSystemLocally(sysObject)
                // These direct value assignments, like those in onError, are setValue calls, which
                // LiveData allows only on the main thread.
                networkError.value = context.getString(R.string.network_unavailable)
                setLoading(null)
                callCompleteListener?.onComplete(true, null)
            }
        }
    }

    /** Sends the system update to the server and stores the mapped system locally in every case **/
    suspend fun updateSystem(
        context: Context?,
        systemId: Long,
        jsonObject: JSONObject,
        mapJsonObjectToEnSystem: () -> EnSystem
    ) {
        // A null context returns before any network call or database write.
        if (context == null) return
        val database = DatabaseHelper.getInstance(context)!!
        // The suspend request ends in one of three ApiResult outcomes, and each one calls
        // updateToDb. The local copy therefore changes whether or not the server accepts the
        // update.
        val result = OAuth2ApiClientKtxHelper.getInstance(context)
            .updateSystem(systemId, jsonObject)
        when (result) {
            is ApiResult.Success -> {
                result.data
                // On success the only work is storing the mapped system and republishing it.
                updateToDb(mapJsonObjectToEnSystem, database, this)
            }

            is ApiResult.Failure -> {
                val response = result.data.response
                // The local write comes before the error parsing, so the early return below cannot
                // skip it.
                updateToDb(mapJsonObjectToEnSystem, database, this)
                if (response is JSONObject) {
                    if (response.has("errorMessages")) {
                        val errorMsgArray =
                            response.optJSONArray("errorMessages")
                        if (errorMsgArray != null && errorMsgArray.length() > 0) {
                            // postValue is used here because this suspend function may be running
                            // off the main thread.
                            errorText.postValue(errorMsgArray[0].toString())
                            return
                        }
                    }
                } else {
                    errorText.postValue(context.getString(R.string.unknown_error))
                }
            }

            is ApiResult.NoNetwork -> {
                // With no network, the notice is posted first and the change is still stored
                // locally.
                networkError.postValue(context.getString(R.string.network_unavailable))
                updateToDb(mapJsonObjectToEnSystem, database, this)
            }
        }
    }

    /**
     * Calls the mapper and marks the result createdOffline = false and updatedOffline = true in
     * all three outcomes, success included. It then writes the row and sets it as systemData.
     * Every shown call passes this as baseRepo.
     */
    private fun updateToDb(
        mapJsonObjectToEnSystem: () -> EnSystem,
        database: DatabaseHelper,
        baseRepo: BaseRepo
    ) {
        val updatedEnSystemSite = mapJsonObjectToEnSystem().apply {
            createdOffline = false
            updatedOffline = true
        }
        database.systemDao().updateSystem(
            listOf(updatedEnSystemSite)
        )
        baseRepo.updateSystemData(updatedEnSystemSite)
    }


    /** To add valid serial numbers to local database **/
    fun addValidSerialNumbersLocally(
        context: Context?,
        systemId: Long,
        deviceType: DeviceType,
        serialNumbersToDelete: List<InvalidDevice>
    ) {
        // A null context does nothing. Otherwise the work starts on a new IO scope and this method
        // returns at once.
        context?.let {
            CoroutineScope(Dispatchers.IO).launch {
                addDeviceLocally(context, systemId, serialNumbersToDelete, deviceType)
            }
        }
    }

    /** To delete incompatable envoy from local database **/
    fun deleteIncompatableEnvoyLocally(
        context: Context?,
        systemId: Long,
        serialNumbersToDelete: List<String>
    ) {
        // Same pattern as addValidSerialNumbersLocally: nothing happens for a null context, and
        // the deletion runs later on IO.
        context?.let {
            CoroutineScope(Dispatchers.IO).launch {
                deleteEnvoyLocally(context, systemId, serialNumbersToDelete)
            }
        }
    }

    /** To delete incompatable microinverters from local database **/
    fun deleteIncompatableMicroinvertersLocally(
        context: Context?,
        systemId: Long,
        microsSerialNumbersToDelete: List<String>
    ) {
        // Same pattern again, for microinverters: the call returns at once and the deletion runs
        // on IO.
        context?.let {
            CoroutineScope(Dispatchers.IO).launch {
                deleteMicrosLocally(context, systemId, microsSerialNumbersToDelete)
            }
        }
    }

    /**
     * setValue, so this must run on the main thread. A null clears the current system for
     * observers.
     */
    fun updateSystemData(data: EnSystem?) {
        systemData.value = data
    }


    private suspend fun addDeviceLocally(
        context: Context,
        systemID: Long,
        devices: List<InvalidDevice>,
        deviceType: DeviceType
    ) {
        // The whole body runs on IO. The stored system row is only checked to exist; if no row has
        // the id, no device is touched.
        withContext(Dispatchers.IO) {
            val database = DatabaseHelper.getInstance(context)!!.systemDao()
            database.fetchSystemById(systemID)?.let {
                // For each device, a record with the same serial is looked up, and a null serial
                // is looked up as an empty string. A match has its offline flags cleared and is
                // saved; otherwise a new record is inserted. For example, serial S with a null
                // envoyIndex and no stored match is inserted as a record with serial S, envoyRefId
                // 0 and this systemId.
                devices.forEach { device ->
                    when (deviceType) {
                        DeviceType.ENVOY -> {
                            val envoy = database.fetchEnvoyBySerialNumber(device.serialNum ?: "")
                            envoy?.run {
                                this.createdOffline = false
                                this.updatedOffline = false
                                database.updateEnvoy(this)
                                Timber.i("Envoy update to local")
                            } ?: run {
                                database.storeEnvoys(
                                    listOf(
                                        Envoy(
                                            device.serialNum ?: "",
                                            partNumber = device.partNumber,
                                            envoyRefId = device.envoyIndex ?: 0,
                                            systemId = systemID
                                        )
                                    )
                                )
                                Timber.i("Envoy add to local")
                            }
                        }
                        DeviceType.MICRO_INVERTERS -> {
                            val microInverters =
                                database.fetchMicroInverterBySerialNumber(
                                    device.serialNum ?: ""
                                )
                            // Microinverters are also set to status active, both when updated and
                            // when inserted.
                            microInverters?.run {
                                this.createdOffline = false
                                this.updatedOffline = false
                                this.status = "active"
                                database.updateInverter(this)
                                Timber.i("MicroInverter update to local")
                            } ?: run {
                                database.storeInverters(
                                    listOf(
                                        Inverter(
                                            device.serialNum ?: "",
                                            partNumber = device.partNumber,
                                            envoyRefId = device.envoyIndex ?: 0,
                                            status = "active",
                                            systemId = systemID
                                        )
                                    )
                                )
                                Timber.i("MicroInverter add to local")
                            }
                        }
                        DeviceType.AC_BATTERIES -> {
                            val acBatteries =
                                database.fetchBatteryBySerialNumber(
                                    device.serialNum ?: ""
                                )
                            acBatteries?.run {
                                this.createdOffline = false
                                this.updatedOffline = false
                                database.updateBattery(this)
                                Timber.i("ACB update to local ${this.toJson()}")
                            } ?: run {
                                // A null part number becomes an empty string for batteries; the
                                // other types pass it through as it is.
                                database.storeBatteries(
                                    listOf(
                                        Battery(
                                            device.serialNum ?: "",
                                            partNumber = device.partNumber ?: "",
                                            envoyRefId = device.envoyIndex ?: 0,
                                            systemId = systemID
                                        )
                                    )
                                )
                                Timber.i("ACB add to local")
                            }
                        }
                        DeviceType.Q_RELAY -> {
                            val torriLia =
                                database.fetchTorriLiaBySerialNumber(
                                    device.serialNum ?: ""
                                )
                            torriLia?.run {
                                this.createdOffline = false
                                this.updatedOffline = false
                                database.updateTorriLia(this)
                                Timber.i("TorriLia update to local ${this.toJson()}")
                            } ?: run {
                                database.storeQRelays(
                                    listOf(
                                        TorriLia(
                                            device.serialNum ?: "",
                                            partNumber = device.partNumber,
                                            envoyRefId = device.envoyIndex ?: 0,
                                            systemId = systemID
                                        )
                                    )
                                )
                                Timber.i("TorriLia add to local")
                            }
                        }
                        // Extenders are stored as ensemble devices with no envoyRefId. Any device
                        // type not handled in this when is skipped.
                        DeviceType.EXTENDER -> {
                            val extender =
                                database.fetchEnsembleDeviceBySerialNum(
                                    device.serialNum ?: ""
                                )
                            extender?.run {
                                this.createdOffline = false
                                this.updatedOffline = false
                                database.updateEnsembleDevice(listOf(this))
                                Timber.i("Extender update to local ${this.toJson()}")
                            } ?: run {
                                database.storeEnsembleDevices(
                                    listOf(
                                        EnsembleDevice(
                                            partNumber = device.partNumber,
                                            serialNumber = device.serialNum ?: "",
                                            systemId = systemID
                                        )
                                    )
                                )
                                Timber.i("Extender add to local")
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    /** To delete incompatable envoy locally **/
    private suspend fun deleteEnvoyLocally(
        context: Context, systemID: Long,
        serialNumbers: List<String>
    ) {
        // Envoys found by serial are deleted outright, whether or not they were created offline,
        // unlike microinverters. After each deletion the system row is saved unchanged, and
        // serials with no stored envoy are skipped.
        withContext(Dispatchers.IO){
            invalidSerialnumberDeleting.postValue(true)
            val database = DatabaseHelper.getInstance(context)!!.systemDao()
            database.fetchSystemById(systemID)?.let { system ->
                serialNumbers.forEach {
                    database.fetchEnvoyBySerialNumber(it)?.let { envoy ->
                        database.deleteEnvoy(envoy)
                        database.updateSystem(listOf(system))
                        Timber.i("Envoy deleted from local")
                    }
                }
                // Posted only after every serial in the list has been handled.
                invalidSerialnumberDeleting.postValue(false)
            }
        }
    }

    /** To delete incompatable microinverter locally **/
    private suspend fun deleteMicrosLocally(context: Context, systemID: Long,
                                            serialNumbers: List<String>) {
        withContext(Dispatchers.IO) {
            invalidSerialnumberDeleting.postValue(true)
            val database = DatabaseHelper.getInstance(context)!!.systemDao()
            database.fetchSystemById(systemID)?.let { system ->
                serialNumbers.forEach {
                    // A microinverter created offline is deleted outright. Any other is kept, with
                    // deletedOfflineFrom set to this systemID. Serials with no stored record are
                    // skipped.
                    database.fetchMicroInverterBySerialNumber(it)?.let { inverter ->
                        if (inverter.createdOffline) {
                            database.deleteInverter(inverter)
                        } else {
                            inverter.deletedOfflineFrom = systemID
                            database.updateInverter(inverter)
                        }
                        database.updateSystem(listOf(system))
                        Timber.i("Inverter deleted from local")
                    }
                }
                invalidSerialnumberDeleting.postValue(false)
            }
        }
    }

    /**
     * Offline, or when the API helper is null, it returns the stored token. Otherwise it requests
     * a new token with the session cookie and stores the body's token only on a successful
     * response. The result is always read back from preferences, so a failed request returns
     * whatever was stored before.
     */
    private suspend fun getNewJwtToken(context: Context): String? {
        return withContext(Dispatchers.IO) {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                return@withContext PreferencesManager.getInstance(context)?.jwtToken
            }
            val headers = mutableMapOf<String, String>().apply {
                // The session id is added to the cookie value as it comes back from
                // SessionAndTokenManager.
                val enlightenToken = SessionAndTokenManager.getSessionAndToken(context)
                put(
                    "Cookie", "_enlighten_4_session=" + enlightenToken.data?.sessionId
                )
            }

            val apiServiceInterface = OAuth2ApiClientHelper.getInstance(context) ?: return@withContext PreferencesManager
                .getInstance(context)?.jwtToken
            val response = apiServiceInterface.getJwtTokenForHems(headers)
            // Only a successful response overwrites the stored token; an unsuccessful or null
            // response leaves it as it was.
            response?.let { if (it.isSuccessful) PreferencesManager.getInstance(context)?.jwtToken = it.body()?.token}
            val jwtToken: String? = PreferencesManager.getInstance(context)?.jwtToken
            jwtToken //returns the result
        }
    }

    /**
     * A plain read of the stored token. It may be null or empty, and getJwtToken treats both as
     * missing.
     */
    private fun getOldJwtToken(context: Context): String? {
        return PreferencesManager.getInstance(context)?.jwtToken
    }
}
