/*
 * Loads a site's configuration and details from the cloud API and copies them into the shared
 * SiteDataManager site, the inherited systemData holder and local DAOs. fetchSystemConfig hands a
 * successful response to mapSystemConfigResponse, which starts one unawaited IO coroutine per
 * config section; each section checks its own reason code and, for most sections, a feature gate
 * before writing. Other methods work out the Envoy connectivity step state, merge offline-created
 * devices into a fetched system, turn a system into grouped response lists, store extenders, and
 * publish IEEE compliance popup text through LiveData. Almost every method reads or writes
 * SiteDataManager.getInstance().site, so results depend on which call last changed that object.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.hems.data.room.HemsDeviceEntity
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.IEEESerialNumbers
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.LoginResponse
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.ExtendersEnlighten
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonEnsembleResponse
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import okhttp3.Headers
import retrofit2.Call
import timber.log.Timber

/**
 * Adds site-level fetching and mapping on top of EnvoyInventoryRepo. Members used here but not
 * declared in it, such as systemData, isPhoneEnvoyConnected, currentEnvoySerialNumber,
 * currentEnvoyFirmwareVersion, envoyInfo and setError, come from the parent class or its scope.
 */
open class SiteDataRepo : EnvoyInventoryRepo() {

    private var isTokenGenerated: MutableLiveData<Boolean> = MutableLiveData()

    private var isTokenApiCalled: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Both popup holders carry ready-to-show message text built by checkIQAndIGCompliance; a null
     * value means no popup for that device kind.
     */
    val showIEEEPopUpForIG = MutableLiveData<String>()
    val showIEEEPopUpForIQ = MutableLiveData<String>()
    val hemsDeviceDataListLiveData = MutableLiveData<HemsDeviceEntity>()

    val enlmTokenResponse = MutableLiveData<LoginResponse>()

    /**
     * fetch system config
     */
    fun fetchSystemConfig(
        context: Context, systemId: Long,
        isForceRequest: Boolean = false,
        parametersToInclude: String? = SystemConfigParameters.ALL.stringRes,
        callCompleteListener: CallCompleteListener<SystemConfig>? = null
    ) {

        // Call API to get the System Config
        OAuth2ApiClientHelper.getInstance(context)?.getSystemConfig(
            systemId,
            parametersToInclude
        )
            ?.enqueue(object : ApiCallback<SystemConfig>() {
                // If the client helper is null, no request is sent and the listener is never
                // called. On success the response is logged as JSON before it is mapped.
                override fun onSuccess(response: SystemConfig?, headers: Headers) {
                    Timber.i("fetchSystemConfig: response: ${response.toJson()}")

                    // Map the system config response and return to the caller
                    mapSystemConfigResponse(context, response)
                    // mapSystemConfigResponse only launches background coroutines and returns at
                    // once, so the listener hears about success before the site and database
                    // updates have finished.
                    callCompleteListener?.onComplete(true, response)
                }

                // Failure is recorded through setError with ErrorShow.NONE, so nothing is shown by
                // this call itself.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("fetchSystemConfig: api failed: code: $code")
                    setError(
                        context.getString(R.string.unable_get_the_system_config),
                        Exception("System Config Api Failed$response"),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                    // The listener gets true with a null result here, so callers tell failure
                    // apart from success by the null config, not by the flag.
                    callCompleteListener?.onComplete(true, null)
                }
            })
    }

    /**
     * process updated system config
     */
    fun mapSystemConfigResponse(context: Context, response: SystemConfig?) {
        // A null response changes nothing. Otherwise each section below runs in its own IO
        // coroutine that is not tied to any scope, so the nine updates run at the same time, in no
        // fixed order, and the caller can neither wait for them nor cancel them.
        if (response == null) return

        // Map battery array data
        CoroutineScope(Dispatchers.IO).launch { updateBatteryArrayData(context, response) }

        // Map battery config data
        CoroutineScope(Dispatchers.IO).launch {
            // Battery config only replaces SiteDataManager.storageConfig; it writes nothing to the
            // database.
            updateBatteryConfigData(context, response)
        }

        // Map dry contact data
        CoroutineScope(Dispatchers.IO).launch { updateObteRenData(context, response) }

        // Map PEL data
        CoroutineScope(Dispatchers.IO).launch { updatePelData(context, response) }

        // Map PCS data
        CoroutineScope(Dispatchers.IO).launch { updatePcsData(context, response) }

        // Map Aggregate PEL data
        CoroutineScope(Dispatchers.IO).launch { updateAggregatePelData(context, response) }

        // Map Max Import Limiting data
        CoroutineScope(Dispatchers.IO).launch { updateMaxImportLimitingData(context, response) }

        // Map DER data
        CoroutineScope(Dispatchers.IO).launch { updateDERData(context, response) }

        // Map BatteryMode data
        CoroutineScope(Dispatchers.IO).launch { updateBatteryModeData(context, response) }

    }

    /**
     * Function to fetch system details
     * @param context - Context of the activity/fragment from where this function is being called
     * @param systemId - Id of the system for which details is being fetched
     * @param isForceRequest - indicates if it is needed to get the details of the system using API
     */
    fun fetchSystemStatus(
        context: Context, systemId: Long, isForceRequest: Boolean,
        callCompleteListener: CallCompleteListener<EnSystem>?
    ) {
        // Check if system details is required through API call or can be taken from the cache
        if (!isForceRequest) {

            // Check if system status is already cached, then return it
            if (SiteDataManager.getInstance().siteStatus != null) {
                // Unless a refresh is forced, a cached siteStatus is returned with no network
                // call. A null cache falls through to the API even when isForceRequest is false.
                callCompleteListener?.onComplete(true, SiteDataManager.getInstance().siteStatus)
                return
            }
        }

        // Call API to get the system details
        val call: Call<EnSystem>? =
            OAuth2ApiClientHelper.getInstance(context)?.getSystem(systemId)
        // With a null client helper, the call is null, nothing is enqueued and the listener is
        // never called.
        call?.enqueue(object : ApiCallback<EnSystem>() {
            override fun onSuccess(response: EnSystem?, headers: Headers) {
                // Result handling moves to fetchSystemStatusOnSuccess on an IO coroutine. This
                // repo and the listener go with it, so calling the listener on success is that
                // function's job.
                CoroutineScope(Dispatchers.IO).launch {
                    fetchSystemStatusOnSuccess(
                        response,
                        context,
                        this@SiteDataRepo,
                        systemId,
                        callCompleteListener
                    )
                }
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                // A 404 is shown as the system having been deleted from the cloud; every other
                // code gets the generic message.
                if (code == 404) {
                    setError(
                        context.getString(R.string.system_deleted_from_dalvaza_cloud),
                        Exception("$response"),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                } else {
                    setError(
                        context.getString(R.string.unable_get_the_system_deatils),
                        Exception("$response"),
                        ErrorShow.NONE,
                        ErrorType.ENLIGHTEN
                    )
                }
                // The analytics event carries the system id as a long and the HTTP code as a
                // string, for example "500".
                val bundle = Bundle()
                bundle.putLong("system_id", systemId)
                bundle.putString("code", code.toString())
                AnalyticsUtil.getInstance().logEvent(
                    context,
                    "get_system_error",
                    bundle
                )
                // Unlike fetchSystemConfig, failure here reports false with a null system.
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * Pair is used
     * 1st param is for setting Envoy connectivity step
     * 2nd param is indicating overall step is completed or not completed
     */
    fun getSelroBexSubStatusState(
        context: Context, shouldAddSubStateIcon: Boolean
    ): Pair<SystemSubStatus, SystemState> {

        // Starts from the connected case: COMPLETE, with a message naming the phone's current
        // Wi-Fi SSID. The branches below overwrite these defaults.
        var systemSubStatus =
            SystemSubStatus(
                State.COMPLETE,
                context.getString(R.string.a_envoy_connected_to_itk, EnvoyHelper.getSsid(context))
            )
        var systemState = SystemState.COMPLETE


        // Check if Phone is Envoy connected
        if (isPhoneEnvoyConnected.value == true) {
            // Over Wi-Fi, the message switches to the Envoy serial seen over Wi-Fi. The icon is
            // CONNECTED only when the caller asks for icons and NONE otherwise.
            if (EnvoyHelper.isEnvoyConnectedViaWifi(context)) {
                // IF ENVOY CONNECTED VIA WIFI
                systemSubStatus = SystemSubStatus(
                    if (shouldAddSubStateIcon) {
                        State.CONNECTED
                    } else State.NONE,
                    context.getString(
                        R.string.status_message_connected_to_envoy_via_wifi,
                        SiteDataManager.getInstance().envoySNOverWIFI
                    )
                )
            }
            // Only ensemble sites make the state depend on the Envoy's own internet link, giving
            // IN_PROGRESS when no Envoy status is cached or it is offline. Non-ensemble sites stay
            // COMPLETE whenever the phone is connected.
            val site = SiteDataManager.getInstance().site
            if (site != null && site.isEnsembleSystem(context)) {
                val envoyStatus = SiteDataManager.getInstance().envoyStatus
                systemState =
                    if (envoyStatus == null || !envoyStatus.isEnvoyConnectedToInternet()) {
                        SystemState.IN_PROGRESS
                    } else {
                        SystemState.COMPLETE
                    }
            }
        } else {
            // Not connected to the phone: the message says so, and the icon is INCOMPLETE or NONE.
            systemSubStatus = SystemSubStatus(
                if (shouldAddSubStateIcon) {
                    State.INCOMPLETE
                } else State.NONE,
                context.getString(R.string.envoy_is_not_connected_to_itk)
            )
            val site = SiteDataManager.getInstance().site
            // Only the first Envoy of the site is looked at for the normal-state check, even when
            // the site holds several.
            val envoy: Envoy? =
                site?.envoys?.firstOrNull()

            Timber.i("Envoy Connectivity step 4: ExpectedEnvoysCount:" + site?.expectedEnvoyCount)
            Timber.i("Envoy Connectivity step 4: EnvoysCount:" + site?.envoys?.size)
            Timber.i("Envoy Connectivity step 4: Envoy State isNormal:" + SystemUtils.isNormal(envoy))

            // Decision: expectedEnvoyCount of 0 gives INCOMPLETE. Otherwise, no Envoys on the site
            // gives INCOMPLETE, and with Envoys the first one decides: normal gives COMPLETE,
            // anything else gives IN_PROGRESS. A null site has an Envoy count of 0 and so ends as
            // INCOMPLETE. Example: expected 1, two Envoys, first not normal, gives IN_PROGRESS.
            systemState =
                if (site == null || site.expectedEnvoyCount != 0) {
                    if ((site?.envoys?.size ?: 0) != 0) {
                        val envoysExistsAndInNormalState = SystemUtils.isNormal(envoy)
                        Timber.i("Envoy Connectivity step 4: envoysExistsAndInNormalState:" + envoysExistsAndInNormalState)

                        // check envoy online/offline status
                        if (envoysExistsAndInNormalState) {
                            SystemState.COMPLETE
                        } else {
                            // Envoy exists but is not in normal state
                            SystemState.IN_PROGRESS
                        }
                    } else {
                        SystemState.INCOMPLETE
                    }
                } else {
                    SystemState.INCOMPLETE
                }
        }

        // A COMPLETE result drops to IN_PROGRESS while an Envoy firmware upgrade is still
        // recommended. INCOMPLETE and IN_PROGRESS pass through unchanged.
        val finalSystemState =
            if (systemState == SystemState.COMPLETE && !isMinimumSwVersionCheckMet(context)) {
                SystemState.IN_PROGRESS
            } else {
                systemState
            }

        return Pair(systemSubStatus, finalSystemState)
    }

    /**
     * method to fetch the inverters data
     * @param context
     * @param systemId
     * @param pageNum
     * @param pageSize
     * @param state
     * @param callCompleteListener
     * @param retryCount
     */
    fun getInverterList(
        context: Context,
        systemId: Long?,
        pageNum: Int, pageSize: Int, state: String,
        callCompleteListener: CallCompleteListener<List<Inverter>>? = null,
        retryCount: Int = 0
    ) {
        // A null systemId sends nothing and never calls the listener.
        systemId?.let { safeSystemId ->
            val call: Call<List<Inverter>>? =
                OAuth2ApiClientHelper.getInstance(context)?.getInvertersData(
                    safeSystemId,
                    pageNum,
                    pageSize,
                    state,
                )
            // The callback receives every request argument, the retry count, this repo and the
            // listener. Handling the result and calling the listener are left to
            // InverterListCallback.
            call?.enqueue(
                InverterListCallback(
                    retryCount,
                    this@SiteDataRepo,
                    context,
                    systemId,
                    pageNum,
                    pageSize,
                    state,
                    callCompleteListener,
                )
            )
        }
    }

    /**
     * Encharges come first, then solroVo devices; a null list counts as empty. Both are stored in
     * one DAO call, and an empty list is passed when the system has neither.
     */
    suspend fun saveEnsembleDeviceToDb(context: Context, enSystem: EnSystem) {
        val ensembleDeviceList =
            enSystem.encharges.orEmpty() + enSystem.solroVo.orEmpty()
        DatabaseHelper.getInstance(context)?.systemDao()
            ?.storeEnsembleDeviceList(ensembleDeviceList)
    }


    /**
     * Switches to the IO dispatcher and returns the task's Boolean result. The task takes its
     * arguments in a different order (context, ignoreNoNetworkError, isShowLoader, systemId), so
     * keep the mapping when editing.
     */
    suspend fun fetchHemsDeviceData(
        systemId: Long,
        context: Context,
        isShowLoader: Boolean = true,
        ignoreNoNetworkError: Boolean = false
    ): Boolean {
        return withContext(Dispatchers.IO) {
            fetchHemsDeviceDataTask(
                context,
                ignoreNoNetworkError,
                isShowLoader,
                systemId
            )
        }
    }


    /**
     * Calls the DAO directly without suspending and yields null when the database helper or the
     * DAO is null.
     */
    fun getHemsDeviceDataNonSuspending(systemId: Long, context: Context) =
        DatabaseHelper.getInstance(context)?.hemsDeviceDao()?.getHemsDeviceData(systemId)

    /**
     * Suspending read of the locally stored HEMS data for the system, with the same null result
     * when the helper or DAO is missing.
     */
    suspend fun getHemsDeviceDataSingleShotLocally(systemId: Long, context: Context) =
        DatabaseHelper.getInstance(context)?.hemsDeviceDao()?.getLocalHemsDeviceData(systemId)


    /**
     * Although it suspends, it only enqueues the request and returns before the token arrives;
     * EnvoyTokenCallback receives the result and the listener.
     */
    suspend fun fetchEnvoyToken(
        context: Context?,
        envoySerialNumber: String,
        callCompleteListener: CallCompleteListener<String>?,
    ) {
        context?.let {
            // A null context or an offline device ends the call silently, and the listener is
            // never called in either case.
            if (!NetworkUtility.isDeviceOnLine(context)) return
            val params = HashMap<String, String>()
            // The token endpoint is keyed by the Envoy serial under the "serial_num" form field.
            params["serial_num"] = envoySerialNumber
            val call =
                EntrezAuthApiClientHelper.getInstance(context)?.getTokens(params)
            call?.enqueue(
                EnvoyTokenCallback(
                    envoySerialNumber,
                    callCompleteListener
                )
            )
        }
    }

    /**
     * Changes the given response in place, merging locally created offline inverters, relays and
     * batteries into its lists. DAO reads run synchronously on the caller's thread, and nothing
     * happens when the DAO or the cached siteId is null.
     */
    fun checkAndGetMergedOfflineNonEnsembleDevicesResponse(
        context: Context,
        response: EnSystem
    ) {
        Timber.d("checkAndGetMergedOfflineNonEnsembleDevicesResponse..")
        DatabaseHelper.getInstance(context)?.systemDao()?.let { dao ->
            val systemId = SiteDataManager.getInstance().siteId?.toLong() ?: return
            // Only devices flagged createdOffline are kept; takeIf turns an empty result into
            // null, so the response list is replaced only when at least one offline device exists.
            val offlineInvertersList =
                dao.fetchInvertersBySysIdOffline(systemId)?.filter { it.createdOffline }
                    ?.takeIf { it.isNotEmpty() }
            offlineInvertersList?.let {
                response.inverters = DeviceUtils.getMergedListOfDevices(
                    response.inverters,
                    it
                )
            }
            // The same offline merge is applied to the nsrs list.
            val offlineNonEnsembleDevices =
                dao.fetchQRelaysBySysIdOffline(systemId)?.filter { it.createdOffline }
                    ?.takeIf { it.isNotEmpty() }
            offlineNonEnsembleDevices?.let {
                response.nsrs =
                    DeviceUtils.getMergedListOfDevices(response.nsrs, it)
            }
            // And finally to the AC batteries list, using DeviceUtils.getMergedListOfDevices in
            // each case.
            val batteryDevices =
                dao.fetchBatterysBySysIdOffline(systemId)?.filter { it.createdOffline }
                    ?.takeIf { it.isNotEmpty() }
            batteryDevices?.let {
                response.batteries =
                    DeviceUtils.getMergedListOfDevices(response.batteries, it)
            }
        }
    }

    /**
     * fetch system details from local database
     */
    fun fetchSystemFromDatabase(
        context: Context, systemId: Long?,
        callCompleteListener: CallCompleteListener<EnSystem>?
    ): Job {
        // Returns the Job so a caller can join or cancel the database read. Results go to the
        // listener through fetchSystemFromDatabaseTask, which also receives this repo.
        return CoroutineScope(Dispatchers.IO).launch {
            fetchSystemFromDatabaseTask(systemId, context, callCompleteListener, this@SiteDataRepo)
        }
    }

    /**
     * Stores the dry contact details in the local database
     */
    fun createOrUpdateObteRenLocally(
        context: Context,
        obteRen: ObteRenConfigDataResponse,
        offline: Boolean
    ): Job {
        // The offline flag is passed through unchanged to the task, which does the database write
        // on IO.
        return CoroutineScope(Dispatchers.IO).launch {
            createOrUpdateObteRenLocallyTask(context, obteRen, offline)
        }
    }

    /**
     * Converts the encharges and enpowers of the system into ensemble responses
     */
    fun systemToEnsembleResponse(system: EnSystem?): List<EnsembleResponse> {
        // A non-null system always yields exactly two entries, "encharges" then "enpowers", each
        // possibly empty; a null system yields an empty list. Example: three encharges and null
        // solroVo give [encharges(3), enpowers(0)]. The device objects themselves are not copied.
        val list = ArrayList<EnsembleResponse>()
        if (system !=null) {
            val encharges: ArrayList<EnsembleDevice> = ArrayList()
            val enCharges: List<EnsembleDevice>? = system.encharges
            if (enCharges != null) {
                for (encharge in enCharges) {
                    val ensembleDevice: EnsembleDevice = encharge
                    encharges.add(ensembleDevice)
                }
            }
            val engChargeResponse = EnsembleResponse(encharges, "encharges")
            list.add(engChargeResponse)
            val enPowers: ArrayList<EnsembleDevice> = ArrayList()
            val solroVo: List<EnsembleDevice>? = system.solroVo
            if (solroVo != null) {
                for (power in solroVo) {
                    val ensembleDevice: EnsembleDevice = power
                    enPowers.add(ensembleDevice)
                }
            }
            val solroVoResponse = EnsembleResponse(enPowers, "enpowers")
            list.add(solroVoResponse)
        }
        Timber.d("SystemToEnsembleResponse List size :${list.size}")
        return list
    }

    /**
     * A non-null system yields two entries, "q_relays" and "ac_batteries"; a null system yields an
     * empty list.
     */
    fun systemToNonEnsembleResponse(system: EnSystem?): List<NonEnsembleResponse> {
        val list = ArrayList<NonEnsembleResponse>()
        if (system != null) {
            val qRelays: ArrayList<TorriLia> = ArrayList()
            val nsrs: List<TorriLia>? = system.nsrs
            if (nsrs != null) {
                for (torriLia in nsrs) {
                    // The validated flag is taken from the cached site's relay with the same
                    // serial. No cached site or no match sets it to false. This changes the relay
                    // objects inside system.nsrs themselves.
                    val matchedTorriLia = SiteDataManager.getInstance().site?.nsrs?.find { nsr ->
                        nsr.serialNumber == torriLia.serialNumber
                    }

                    torriLia.isValidated = matchedTorriLia?.isValidated ?: false
                    qRelays.add(torriLia)
                }
            }
            // Example: relays A and B where only A is cached as validated give q_relays [A(true),
            // B(false)].
            val torriLiaResponse = NonEnsembleResponse(qRelays, "q_relays")
            list.add(torriLiaResponse)
            val batteries: ArrayList<Battery> = ArrayList()
            val batteryList: List<Battery>? = system.batteries
            if (batteryList != null) {
                for (battery in batteryList) {
                    val ensembleDevice: Battery = battery
                    batteries.add(ensembleDevice)
                }
            }
            val batteryResponse = NonEnsembleResponse(batteries, "ac_batteries")
            list.add(batteryResponse)
        }
        Timber.d("SystemToNonEnsembleResponse List size :${list.size}")
        return list
    }

    /**
     * Readable from outside, but only this class can change it.
     */
    var maxRetryCount: Int = 2
        private set

    /**
     * Suspends until fetchEnlmTokenTask finishes on the IO dispatcher.
     */
    suspend fun fetchEnlmToken(context: Context) {
        withContext(Dispatchers.IO) { fetchEnlmTokenTask(context) }
    }


    /**
     * Deletes the system's extenders one at a time, skipping null entries. A null database helper
     * or DAO leaves storage untouched.
     */
    suspend fun deleteAllExtenderFromLocal(context: Context, sysId: Long) {
        val db = DatabaseHelper.getInstance(context) ?: return
        db.extenderDao()?.let { dao ->
            val extenderList = dao.fetchExtenderListById(sysId)
            extenderList?.forEach {
                it?.let { extender -> dao.deleteThisExtender(extender) }
            }
        }
    }

    /**
     * A null list does nothing. Each entry becomes an Extender model that is both stored locally
     * and placed into the in-memory site and systemData.
     */
    suspend fun mapExtenders(context: Context, sysId: Long, response: List<ExtendersEnlighten?>?) {
        if (response == null) return
        for (extendersEnlighten in response) {
            val extender = Extender(
                extendersEnlighten?.serialNumber,
                extendersEnlighten?.reportingEnvoy,
                extendersEnlighten?.partNumber,
                extendersEnlighten?.lastReport,
                extendersEnlighten?.created,
                extendersEnlighten?.status,
                extendersEnlighten?.firmwareVersion,
                extendersEnlighten?.hardwareAssemblyNumber
            )
            val db = DatabaseHelper.getInstance(context)
            // A missing DAO skips only this entry; the loop goes on with the next one.
            val dao = db?.extenderDao() ?: continue
            // The local list is read again on every pass, so an extender inserted earlier in this
            // loop counts as existing for later entries.
            val localExtenderList = dao.fetchExtenderListById(sysId) ?: ArrayList()
            // Whether to update or insert depends on the converted record's equality with a stored
            // one. Both paths clear the offline flag and stamp the system id.
            val ex = ExtenderLocalData.convert(extender)
            // Check if extender exists
            if (localExtenderList.contains(ex)) dao.updateThisExtender(
                ex.apply {
                    updatedOffline = false
                    this.sysId = sysId
                }
            ) else {
                dao.insertThisExtender(
                    ex.apply { createdOffline = false; this.sysId = sysId })
            }
            // Removing before adding moves an equal extender to the end, so there are no
            // duplicates. When the site's extenders list is null it stays null and the extender is
            // not added.
            SiteDataManager.getInstance().site?.let { s -> s.extenders = s.extenders?.toMutableList()?.apply { remove(extender); add(extender) } }
            // The same replacement is applied to the inherited systemData value, if one is set.
            systemData.value?.let { s -> s.extenders = s.extenders?.toMutableList()?.apply { remove(extender); add(extender) } }
        }
    }

    /**
     * Check if the min sw version is met, if yes ,then systemState should be set to complete otherwise in progress
     */
    fun isMinimumSwVersionCheckMet(context: Context): Boolean {
        // Returns true when no upgrade is recommended. With the phone on an Envoy, only that
        // Envoy's live firmware and part number are checked.
        val system = SiteDataManager.getInstance().site
        if (isPhoneEnvoyConnected.value == true) {
            val upgradeHelper = EnvoyUpgradeHelper(
                context, system,
                currentEnvoySerialNumber.value
            )
            val firmwareVersionInfoPair =
                upgradeHelper.getEnvoyUpgradeVersionToRecommend(
                    Version(currentEnvoyFirmwareVersion.value),
                    envoyInfo.value?.device?.partNumber,
                    false
                )
            Timber.i("Firmware version ${firmwareVersionInfoPair.first}")
            // A null recommended version means the current firmware is new enough.
            return firmwareVersionInfoPair.first == null
        } else {
            // Offline, every Envoy on the site must pass. A null swVersion or any recommendation
            // returns false at the first failure, and an empty list returns true. Example: two
            // Envoys with the second lacking swVersion gives false.
            system?.envoys?.let { envoys ->
                for (envoy in envoys) {
                    val upgradeHelper = EnvoyUpgradeHelper(
                        context, system, null,
                        envoyIndex = envoy.envoyRefId
                    )
                    val firmwareVersionInfoPair =
                        upgradeHelper.getEnvoyUpgradeVersionToRecommend(
                            Version(
                                SystemUtils.parseEnvoySwVersion(
                                    envoy.swVersion
                                )
                            ), envoy.partNumber, false
                        )
                    Timber.i("Firmware version for ${envoy.serialNumber} ${firmwareVersionInfoPair.first} - software version: ${envoy.swVersion}")
                    if (envoy.swVersion == null || firmwareVersionInfoPair.first != null)
                        return false
                }
                return true
            }
        }
        // Reached when offline and the site or its Envoys list is null, which counts as not met.
        return false
    }

    /**
     * Compares Envoy and gateway part numbers against the app config's IEEE-compatible list and
     * stores the serials it flags per system. When the system already has stored serials, only new
     * ones are named, so a device is reported once. Because it sets LiveData.value, it must run on
     * the main thread.
     */
    fun checkIQAndIGCompliance(context: Context, system: EnSystem?) {
        val envoys = system?.envoys
        val integratorGateways = system?.integratorGateways
        val itkAppConfig = ITKAppConfig.createInstance(context)
        val ieeeCompatibleEnvoys = itkAppConfig?.ieeeCompatibleEnvoy
        val systemId = system?.systemId
        var existingSerialNumbers =
            systemId?.let {
                DatabaseHelper.getInstance(context)?.ieeeSerialNumbersDao()
                    ?.getSerialNumbers(it)
            }
        var existingSerialNumbersList = existingSerialNumbers?.serialNumbers?.toMutableList()

        // A new record is made only when none is stored for this system, so exactly one of
        // ieeeSerialNumbers and existingSerialNumbersList drives the loops. When both are null,
        // for example with no systemId, nothing is flagged.
        val ieeeSerialNumbers = if (existingSerialNumbers == null) {
            systemId?.let { IEEESerialNumbers(systemId) }
        } else {
            null
        }

        val serialNumberList = ArrayList<String>()

        // Checks run only once the integrator gateway is scanned and the phone is online;
        // otherwise both popups are cleared.
        if (IntegratorGatewayUtils.isIntegratorGatewayScanned(
                system,
                context
            ) && NetworkUtility.isDeviceOnLine(context)
        ) {

            // Counts flagged Envoys only; it decides between the singular and plural Envoy
            // messages.
            var count = 0

            // Envoys part
            var nvEnvoysNames = ""
            if (envoys != null) {
                for (envoy in envoys) {
                    val shortPartNumber = envoy.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
                    // A device is flagged only when the compatible list exists and lacks its short
                    // part number; a missing config or list flags nothing.
                    if (ieeeCompatibleEnvoys?.contains(shortPartNumber) == false) {
                        if (ieeeSerialNumbers != null) {
                            // Builds a comma-separated name list, for example "A" and then "A, B".
                            nvEnvoysNames += if (nvEnvoysNames == "") {
                                envoy.serialNumber
                            } else {
                                ", " + envoy.serialNumber
                            }
                            count++
                            serialNumberList.add(envoy.serialNumber)
                        } else if (existingSerialNumbersList?.contains(envoy.serialNumber) == false) {
                            nvEnvoysNames += if (nvEnvoysNames == "") {
                                envoy.serialNumber
                            } else {
                                ", " + envoy.serialNumber
                            }
                            count++
                            existingSerialNumbersList.add(envoy.serialNumber)
                        }
                    }
                }
            }

            // Gateways part
            var nvGatewaysNames = ""
            // Gateways follow the same rules as Envoys but do not change count, and their message
            // has no plural form.
            if (integratorGateways != null) {
                for (integratorGateway in integratorGateways) {
                    // Convert partNumber to shortPartNumber
                    val shortPartNumber =
                        integratorGateway.partNumber?.let { DeviceUtils.getShortPartNumber(it) }
                    if (ieeeCompatibleEnvoys?.contains(shortPartNumber) == false) {
                        if (ieeeSerialNumbers != null) {
                            nvGatewaysNames += if (nvGatewaysNames == "") {
                                integratorGateway.serialNumber
                            } else {
                                ", " + integratorGateway.serialNumber
                            }
                            serialNumberList.add(integratorGateway.serialNumber)
                        } else if (existingSerialNumbersList?.contains(integratorGateway.serialNumber) == false) {
                            nvGatewaysNames += if (nvGatewaysNames == "") {
                                integratorGateway.serialNumber
                            } else {
                                ", " + integratorGateway.serialNumber
                            }
                            existingSerialNumbersList.add(integratorGateway.serialNumber)
                        }
                    }
                }

            }

            // Saves the serials: an existing record is updated with the grown list, and a new one
            // is added with the serials collected above.
            if (ieeeSerialNumbers == null) {
                if (existingSerialNumbersList != null) {
                    existingSerialNumbers?.serialNumbers = existingSerialNumbersList
                    existingSerialNumbers?.let {
                        DatabaseHelper.getInstance(context)?.ieeeSerialNumbersDao()
                            ?.updateSerialNumbers(it)
                    }
                }
            } else {
                ieeeSerialNumbers.serialNumbers = serialNumberList
                DatabaseHelper.getInstance(context)?.ieeeSerialNumbersDao()
                    ?.addSerialNumbers(ieeeSerialNumbers)
            }

            // Example: two flagged Envoys make count 2 and select the plural message; one selects
            // the singular.
            if (nvEnvoysNames != "") {
                // envoy_iq model not compatible
                showIEEEPopUpForIQ.value =
                    if (count > 1) context.getString(
                        R.string.gateway_not_iee_compliant_plural,
                        nvEnvoysNames
                    ) else context.getString(
                        R.string.gateway_not_iee_compliant_singular,
                        nvEnvoysNames
                    )
            } else {
                showIEEEPopUpForIQ.value = null
            }

            // Gateway names, when any are flagged, go into one message whatever their number.
            if (nvGatewaysNames != "") {
                // integrator_gateway model not compatible
                showIEEEPopUpForIG.value = context.getString(
                    R.string.integrator_gateway_not_iee_compliant,
                    nvGatewaysNames
                )
            } else {
                showIEEEPopUpForIG.value = null
            }

        } else {
            showIEEEPopUpForIQ.value = null
            showIEEEPopUpForIG.value = null
        }


    }
    /**
     * Applies the battery array data of the system config response
     * It updates the site object with batteryArray data
     */
    private fun updateBatteryArrayData(
        context: Context,
        response: SystemConfig
    ) {
        // Without a site, -1 is used both as the analytics id and for the local lookup.
        val systemId = SiteDataManager.getInstance().site?.systemId ?: -1L
        if ((response.batteryArrayConfig?.reason?.contains(
                "200"
            ) == true)
            &&
            AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")
        ) {
            // Battery Array [Enlighten] data fetched successfully
            Timber.i("Battery Array fetched [Enlighten] successfully")

            val bundle = Bundle()
            bundle.putLong("system_id", systemId)
            AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array", bundle)

            val bundle2 = Bundle()
            bundle2.putLong("system_id", systemId)
            AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array_success", bundle2)

            SiteDataManager.getInstance().site?.batteryArrays = response.batteryArrayConfig?.data?.arrays

        } else {
            Timber.i(
                "Battery Array data fetch [Enlighten] error - ${response.batteryArrayConfig?.reason} - ${response.batteryArrayConfig?.message}"
            )
            val bundle = Bundle()
            bundle.putLong("system_id", systemId)
            bundle.putString("code", response.batteryArrayConfig?.reason)
            AnalyticsUtil.getInstance().logEvent(context, "get_encharge_array_error", bundle)

            // If array data is not fetched, get arrays from local database - offline changes
            val batteryArrays = DatabaseHelper.getInstance(context)?.systemDao()?.fetchSystemById(systemId)?.batteryArrays
            // The local fallback keeps arrays changed offline; a null result leaves the site's
            // current arrays in place.
            if (batteryArrays != null) {
                SiteDataManager.getInstance().site?.batteryArrays = batteryArrays
            }
        }
    }

    /**
     * Applies the battery config settings data of the system config response
     * It updates the site object with storageConfig data
     */
    private fun updateBatteryConfigData(context: Context, response: SystemConfig) {
        // Only a success reason with non-null data replaces storageConfig; otherwise the previous
        // value stays.
        when {
            response.batterySettingsConfig?.reason?.contains(
                "200"
            ) == true -> {
                // Battery Array Settings [Enlighten] data fetched successfully
                Timber.i("Battery Config fetched [Enlighten] successfully")
                response.batterySettingsConfig?.data?.let {
                    SiteDataManager.getInstance().storageConfig= it
                }
            }

            else -> {
                Timber.i(
                    "Battery Config data fetch [Enlighten] error - ${response.batterySettingsConfig?.reason} - ${response.batterySettingsConfig?.message}"
                )
            }
        }
    }

    /**
     * Applies the Dry Contact config data of the system config response when dry contacts are allowed.
     * It updates the local application state and database with the retrieved contact information.
     *
     */
    private fun updateObteRenData(context: Context, response: SystemConfig) {

        /** check createdOffline / updatedOffline
         * in case of offline changes and no internet, system config gives old value from enlighten
         * return if the local data was created or updated offline
         */
        systemData.value?.let { system ->
            val obteRenDetails =
                DatabaseHelper.getInstance(context)?.dryContactdao()
                    ?.fetchObteRenDetails("${system.systemId}")
            val createdOffline = obteRenDetails?.createdOffline
            val updatedOffline = obteRenDetails?.updatedOffline

            Timber.i("dry contact createdOffline: $createdOffline, updatedOffline: $updatedOffline")

            if (obteRenDetails?.createdOffline == true || obteRenDetails?.updatedOffline == true) {
                return
            }
        }

        when {
            response.obteRenConfig?.reason?.contains(
                "200"
            ) == true &&
                    ObteRenUtils.isObteRenAllowed(context) -> {
                // Dry Contact [Enlighten] data fetched successfully
                Timber.i("Dry Contact settings fetched [Enlighten] successfully")
                response.obteRenConfig?.data?.let {
                    SiteDataManager.getInstance().obteRen= it.contacts

                    SiteDataManager.getInstance().site?.obteRen = it.contacts
                    // The server contacts are saved with both offline flags cleared. The save runs
                    // in another unawaited coroutine started by createOrUpdateObteRenLocally.
                    createOrUpdateObteRenLocally(
                        context, ObteRenConfigDataResponse(
                            "${SiteDataManager.getInstance().site?.systemId}",
                            createdOffline = false, updatedOffline = false,
                            modifiedByHomeOwner = it.modifiedByHomeOwner, contacts = it.contacts
                        ),
                        offline = false
                    )
                }
            }

            else -> {
                Timber.i(
                    "Dry Contact setting  data fetch [Enlighten] error - ${response.obteRenConfig?.reason} - ${response.obteRenConfig?.message}"
                )
                // In case of failure, get dry contact data from local database
                val obteRenResponse =
                    DatabaseHelper.getInstance(context)?.dryContactdao()
                        ?.fetchObteRenDetails("${SiteDataManager.getInstance().site?.systemId}")
                // On failure or a disabled feature, the contacts come from the local record. When
                // there is none, both in-memory copies become null.
                SiteDataManager.getInstance().obteRen = obteRenResponse?.contacts

                SiteDataManager.getInstance().site?.obteRen = obteRenResponse?.contacts

            }
        }
    }

    /**
     * On success with PEL allowed, the payload is stamped with the site's systemId and inserted.
     * Without a site or data, nothing is stored.
     */
    private fun updatePelData(context: Context, response: SystemConfig) {
        when {
            response.pelSettingsConfig?.reason?.contains(
                "200"
            ) == true &&
                    SystemUtils.shouldAllowPELConfiguration(
                        context,
                        systemData.value
                    ) -> {
                // PEL [Enlighten] data fetched successfully
                // Update pel details in local database
                Timber.i("PEL settings fetched [Enlighten] successfully")
                val system = DatabaseHelper.getInstance(context)
                SiteDataManager.getInstance().site?.let { site ->
                    val systemId = site.systemId
                    response.pelSettingsConfig?.data?.let {
                        it.systemId = systemId
                        system?.pelSettingsDao()?.insert(it)
                    }
                }
            }

            else -> {
                Timber.i("PEL setting  data fetch [Enlighten] error - ${response.pelSettingsConfig?.reason} - ${response.pelSettingsConfig?.message}")
            }
        }
    }

    /**
     * PCS and aggregate PEL payloads are both stored under the site id string as their
     * serialNumber. Nothing is written when the site is null or the gate is off.
     */
    private fun updatePcsData(context: Context, response: SystemConfig) {
        if (response.pcsSettingsConfig?.reason?.contains(
                "200"
            ) == true &&
            SystemUtils.isPcsAbGatingFlagsEnabled(context)
        ) {

            // Update config in DB
            val iTKDatabaseHelper = DatabaseHelper.getInstance(context)
            val serialNumber = SiteDataManager.getInstance().site
                ?.let { SystemHelpers.getSystemIdString(it) }

            if (serialNumber != null) {
                response.pcsSettingsConfig?.data?.let {
                    it.serialNumber = serialNumber
                    iTKDatabaseHelper?.pcsSettingDao()?.insert(it)
                }

                // updateAggregatePelData inserts the same aggregate payload under the same key,
                // and both coroutines may run at the same time.
                response.aggregatePELSettingsConfig?.data?.let {
                    it.serialNumber = serialNumber
                    iTKDatabaseHelper?.aggregatePelSettingDao()?.insert(it)
                }
            }
        }
    }

    /**
     * The aggregate PEL insert is gated on the PCS section's reason and on aggregatePelEnabled for
     * the current site.
     */
    private fun updateAggregatePelData(context: Context, response: SystemConfig) {
        when {
            response.pcsSettingsConfig?.reason?.contains(
                "200"
            ) == true &&
                    SystemUtils.aggregatePelEnabled(context, SiteDataManager.getInstance().site) -> {
                // Aggregate PEL settings [Enlighten] data fetched successfully
                // Update aggregate PEL details in local database
                Timber.i("PCS Improvements: Aggregate PEL settings fetched [Enlighten] successfully ${response.aggregatePELSettingsConfig?.data}")

                val database = DatabaseHelper.getInstance(context)
                val systemId = SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) }
                if (systemId != null) {
                    response.aggregatePELSettingsConfig?.data?.let {
                        it.serialNumber = systemId
                        database?.aggregatePelSettingDao()?.insert(it)
                    }
                }
            }

            else -> {
                Timber.i(
                    "PCS Improvements: Aggregate PEL setting  data fetch [Enlighten] error - ${response.pcsSettingsConfig?.reason}  - ${response.pcsSettingsConfig?.message}"
                )
            }
        }
    }

    /**
     * Success sets the site's settings and saves the whole site through DatabaseUtil. Failure
     * returns before systemData is touched, so both copies keep their old values.
     */
    private suspend fun updateMaxImportLimitingData(context: Context, response: SystemConfig) {
        when {
            response.batteryPcsSettingsConfig?.reason?.contains(
                "200"
            ) == true
                    &&
                    SystemUtils.isMaximumImportLimitingAllowed(
                        context,
                        SiteDataManager.getInstance().site
                    ) -> {
                // Max import limit [Enlighten] data fetched successfully
                Timber.i(
                    "PCS Improvements: Max import limit settings fetched [Enlighten] successfully ${response.batteryPcsSettingsConfig?.data}"
                )
                SiteDataManager.getInstance().site?.batteryPcsSettings = response.batteryPcsSettingsConfig?.data

                SiteDataManager.getInstance().site?.let {
                    DatabaseUtil().updateSystem(context, listOf(it), false)
                }
            }

            else -> {
                Timber.i(
                    "PCS Improvements: Max import limit setting  data fetch [Enlighten] error - ${response.batteryPcsSettingsConfig?.reason}  - ${response.batteryPcsSettingsConfig?.message}"
                )
                return
            }
        }

        // Only reached on success, so systemData and the site always receive the same payload.
        systemData.value?.batteryPcsSettings = response.batteryPcsSettingsConfig?.data
    }

    /**
     * DER data is only checked for a success reason, with no feature gate. The site gets the full
     * DER block and SiteDataManager gets its dER3 part.
     */
    private suspend fun updateDERData(context: Context, response: SystemConfig) {
        when {
            response.derSettingsConfig?.reason?.contains(
                "200"
            ) == true -> {
                // DER [Enlighten] data fetched successfully
                Timber.i(
                    "PCS Improvements: DER settings fetched [Enlighten] successfully ${response.derSettingsConfig?.data}"
                )
                SiteDataManager.getInstance().site?.der = response.derSettingsConfig?.data?.dER
                SiteDataManager.getInstance().der3 = response.derSettingsConfig?.data?.dER?.dER3
                SiteDataManager.getInstance().site?.let {
                    DatabaseUtil().updateSystem(context, listOf(it), false)
                }
            }

            else -> {
                Timber.i(
                    "PCS Improvements: DER setting  data fetch [Enlighten] error - ${response.derSettingsConfig?.reason}  - ${response.derSettingsConfig?.message}"
                )
                return
            }
        }

        // Runs only after a successful fetch, mirroring the site's DER block into systemData.
        systemData.value?.der =  response.derSettingsConfig?.data?.dER
    }

    /**
     * Battery mode is applied only when the reason succeeds and the site supports it; failure
     * returns early and leaves both copies unchanged.
     */
    private suspend fun updateBatteryModeData(context: Context, response: SystemConfig) {
        when {
            response.batterySettings?.reason?.contains(
                "200"
            ) == true
                    &&
                    SystemUtils.isBatteryModeSupported(
                        context,
                        SiteDataManager.getInstance().site
                    ) -> {
                // Battery Mode [Enlighten] data fetched successfully
                Timber.i(
                    "Battery Mode: Battery Mode settings fetched [Enlighten] successfully ${response.batterySettings?.data}"
                )
                SiteDataManager.getInstance().site?.batteryMode = response.batterySettings?.data

                SiteDataManager.getInstance().site?.let {
                    DatabaseUtil().updateSystem(context, listOf(it), false)
                }
            }

            else -> {
                Timber.i(
                    "Battery Mode: Battery Mode setting  data fetch [Enlighten] error - ${response.batterySettings?.reason}  - ${response.batterySettings?.message}"
                )
                return
            }
        }

        // The success path mirrors the battery mode into systemData as well.
        systemData.value?.batteryMode = response.batterySettings?.data
    }

    /**
     * Uses the cached inverters when both the active and retired counts match what the site
     * expects and no refresh is forced. Example: 120 of 120 active and 3 of 3 retired return the
     * cached list. A null site counts as 0 of 0 and returns null.
     */
    fun fetchInvertersData(
        context: Context, systemId: Long, isForceRequest: Boolean,
        callCompleteListener: CallCompleteListener<List<Inverter>>?
    ) {
        val siteObj = SiteDataManager.getInstance().site
        // Captured before the lists are cleared below, so it still refers to the previous active
        // list passed to fetchInverters.
        val activeInvertersList = siteObj?.inverters
        val expectedActivePvsCount: Int = siteObj?.expectedInvertersCount?.active?:0
        val expectedRetiredPvsCount: Int = siteObj?.expectedInvertersCount?.retired?:0
        val currentActivePvsCount = siteObj?.inverters?.size ?: 0
        val currentRetiredPvsCount = siteObj?.retiredInverters?.size ?: 0
        val areActivePvsScannedAndExpectedSame: Boolean = expectedActivePvsCount == currentActivePvsCount
        val areRetiredPvsScannedAndExpectedSame: Boolean = expectedRetiredPvsCount == currentRetiredPvsCount

        Timber.i("activePvs: $activeInvertersList")
        Timber.i("Active MI Count -> ${expectedActivePvsCount}, retired MI count -> ${expectedRetiredPvsCount}")
        Timber.i("site activePvs: ${currentActivePvsCount}, site retiredPvs: ${currentRetiredPvsCount}")
        Timber.i("areActivePvsScannedAndExpectedSame: $areActivePvsScannedAndExpectedSame, areRetiredPvsScannedAndExpectedSame: $areRetiredPvsScannedAndExpectedSame")

        if (areActivePvsScannedAndExpectedSame && areRetiredPvsScannedAndExpectedSame && !isForceRequest) {
            callCompleteListener?.onComplete(true, siteObj?.inverters)
        } else {
            val taskActiveInverters = ArrayList<Deferred<Boolean>>()
            val taskRetiredInverters = ArrayList<Deferred<Boolean>>()
            // Both site lists are emptied before the download so they are rebuilt from scratch;
            // readers of the site see empty lists until fetchInverters fills them.
            SiteDataManager.getInstance().site?.apply {
                inverters = ArrayList()
                retiredInverters = ArrayList()
            }
            // Number of inverters requested per page
            val units: Int = 50
            // Both flags start true and are shared mutable boxes, so fetchInverters can mark a
            // list invalid and the result is visible outside its coroutines.
            val isInverterListValid = Ref.BooleanRef().apply { element = true }
            val isRetriedInverterListValid = Ref.BooleanRef().apply { element = true }

            // The work runs in an unawaited IO coroutine with a page size of 50; the deferred
            // lists, the counts and the listener are all handed to fetchInverters.
            CoroutineScope(Dispatchers.IO).launch {
                fetchInverters(
                    this, expectedActivePvsCount, currentActivePvsCount, units,
                    taskActiveInverters,
                    expectedRetiredPvsCount, currentRetiredPvsCount,
                    taskRetiredInverters, isInverterListValid, isRetriedInverterListValid,
                    activeInvertersList, callCompleteListener, context,
                    systemId
                )
            }
        }
    }
}
