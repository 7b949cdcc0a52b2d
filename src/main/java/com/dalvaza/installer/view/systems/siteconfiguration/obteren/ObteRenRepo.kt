/*
 * Keeps the dry contact settings and states for one system in LiveData fields that the view
 * observes, and moves them between the cloud, the local database and the gateway. Cloud reads fall
 * back to the database when the device is offline or the request fails, and cloud writes are
 * stored locally with an offline flag when there is no network. Gateway writes go through
 * callbacks, and serial sends chain the next request from the previous one's success callback.
 * Solrovo version checks combine the ensemble inventory with the firmware update state, and meter
 * methods read base-class results into LiveData. Three pieces of state are shared across calls:
 * isObteRenSettingsApiIsInProgress and shouldUpdateSpinner guard the revert run and the spinner,
 * and checkSolrovoMinimumVersion reads the solrovoVersion property that checkSolrovoUpgradeState
 * writes.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.obteren

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.ObteRenConfigData
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse
import com.dalvaza.installer.model.data.ObteRenConfigDataResponse.ObteRenConfigDataResponseItem
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus
import com.dalvaza.installer.model.data.ObteRenEnvoyGetResponseStatus.ObteRenConfigStatusResponse
import com.dalvaza.installer.model.data.ObteRenEnvoyStatusPost
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.ObteRenType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SystemConfig
import com.dalvaza.installer.model.data.SystemConfigParameters
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.SkipMeterCheck
import com.dalvaza.installer.model.data.getDryContacts
import com.dalvaza.installer.model.data.state.getDefaultTimeScheduledMode
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.EssUpdateWorkManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Members used here but not declared in this class, such as envoys, systemData, currentMeter,
 * metersResponse, setLoading and setError, are reached through MeterConfigBaseRepo.
 */
class ObteRenRepo : MeterConfigBaseRepo() {

    /**
     * All the Dry Contacts of the system
     */
    val deviceUpdated =
        MutableLiveData<ArrayList<ObteRenConfigDataResponseItem>>()

    /**
     * All the Dry Contacts Status of the system
     */
    val obteRenStatus =
        MutableLiveData<ArrayList<ObteRenConfigStatusResponse>>()

    val obteRenStatusPowerProduction =
        MutableLiveData<ArrayList<ObteRenConfigStatusResponse>>()

    /**
     * Status of Solrovo ready or not
     */
    val isSolrovoReady = MutableLiveData<Boolean>()

    /**
     * Loading message for the dry contact spinner
     */
    val obteRenLoading = MutableLiveData<String?>()

    /**
     * Status for whether the Solrovo is newer version or not
     */
    val isSolrovoLatestVersion = MutableLiveData<Boolean>()

    /**
     * Status for whether the Dry Contact configuration is successfully sent
     */
    val obteRenConfigurationStatus = MutableLiveData<Boolean>()

    /**
     * Status whether the dry contact configuration is successfully revert
     */
    val obteRenConfigurationRevertStatus = MutableLiveData<Boolean>()

    /**
     * Status for whether the Solrovo Upgrade is in progress
     */
    val isSolrovoUpgradeInProgress = MutableLiveData<Boolean>()

    /**
     * getQuaviLioDetails sets this to true after an online success or an offline database read,
     * and to false on a request error.
     */
    val quaviLioUpdated = MutableLiveData<Boolean>()

    /**
     * Holds the negated result computed by checkSolrovoMinimumVersion, so true means the minimum
     * is not above the current version.
     */
    val isSolrovoHasMinimumVersion = MutableLiveData<Boolean>()

    /**
     * Receives the warning text through setObteRenErrorWarning, for example when a status send to
     * the gateway fails with code 406.
     */
    val showObteRenErrorWarning = MutableLiveData<String>()

    private val shouldSendObteRenMap = HashMap<ObteRenType, Boolean>()

    val dismissObteRenValidationScreen = MutableLiveData<Boolean>()

    /**
     * Raw device version of the last Solrovo found by checkSolrovoUpgradeState, written from an IO
     * coroutine. It stays null until that call has run.
     */
    var solrovoVersion: String? = null

    /**
     * Live Data object which handles whether the dry contact configuration is changed or not.
     */
    private val shouldConfigureObteRen = MutableLiveData<Boolean>()

    /**
     * Set to true at the start of a revert run. It is cleared only when the serial send ends in
     * success or failure, or when there are no system contacts to send.
     */
    var isObteRenSettingsApiIsInProgress = false

    /**
     * While false, setObteRenLoading posts nothing. revertObteRenStatusOverride turns it off, and
     * sendObteRenConfigSerially turns it back on when it ends.
     */
    var shouldUpdateSpinner = true

    /**
     * Written by getReadings from MeterUtils.getPhasePower, using the selected phase and the
     * current reading.
     */
    val phasePowers = MutableLiveData<Pair<Boolean, List<Pair<String, Boolean>>>>()

    /**
     * Null when either the readings response or the current meter is missing at the time the
     * readings arrive.
     */
    val currentMeterReading = MutableLiveData<MeterReadingsResponse?>()

    /**
     * Written by getMeter: the default SkipMeterCheck on failure, otherwise the enabled flag and
     * whether both meter kinds are configured.
     */
    val areMetersEnabled = MutableLiveData<SkipMeterCheck>()

    val stopGetStatusTimer = MutableLiveData<Boolean>()


    /**
     * fetch dry contact from DB and update live data
     */
    suspend fun getObteRenFromDbAndUpdate(
        context: Context, sysId: Long,
        callCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>?
    ) {
        // Runs the database read on the caller's dispatcher, which every caller in this class sets
        // to IO. SiteDataManager gets the contacts, or null when nothing is stored for this
        // system.
        val obteRen = DatabaseUtil().getObteRen(context, sysId.toString())
        SiteDataManager.getInstance().obteRen = obteRen?.contacts
        withContext(Dispatchers.Main) {
            // The receiver may be null, so observers receive null contacts and the listener still
            // reports success with a null payload when the database has no entry.
            obteRen.apply {
                deviceUpdated.postValue(this?.contacts)
                callCompleteListener?.onComplete(true, this)
            }
        }
    }

    /**
     * Fire-and-forget: the write runs in a new IO scope and the returned Job is the only handle.
     * The offline flag is passed through unchanged.
     */
    fun createOrUpdateObteRenLocallyInDb(
        context: Context,
        obteRen: ObteRenConfigDataResponse,
        offline: Boolean = false,
    ) = CoroutineScope(Dispatchers.IO).launch {
        createOrUpdateObteRenLocally(context, obteRen, offline)
    }

    /**
     * Fetch the dry contact configuration from the cloud, falling back to the local DB
     */
    fun fetchObteRenConfig(
        context: Context,
        sysId: Long?,
        callCompleteListener: CallCompleteListener<ObteRenConfigDataResponse>? = null
    ) {
        // A null sysId does nothing: no loading message is shown and the listener is never called.
        sysId?.let {
            setLoading(context.getString(R.string.loading))
            if (NetworkUtility.isDeviceOnLine(context)) {
                OAuth2ApiClientHelper.getInstance(context)
                    ?.getSystemConfig(sysId, SystemConfigParameters.DRY_CONTACT.stringRes.orEmpty())
                    ?.enqueue(object : ApiCallback<SystemConfig>() {
                        override fun onSuccess(response: SystemConfig?, headers: Headers) {
                            // Success requires the reason to equal "200" (case ignored). The
                            // listener gets the cloud data before the local copy is written, and
                            // any other reason falls back to the database.
                            if (response?.obteRenConfig?.reason?.equals("200", true) == true) {
                                callCompleteListener?.onComplete(true, response.obteRenConfig?.data)
                                // The cached copy is built with both leading flags false, the
                                // cloud's modifiedByHomeOwner value and the cloud contacts, and is
                                // marked as not offline.
                                response.obteRenConfig?.data?.let { data ->
                                    createOrUpdateObteRenLocallyInDb(
                                        context, ObteRenConfigDataResponse(
                                            sysId.toString(),
                                            false,
                                            false,
                                            data.modifiedByHomeOwner,
                                            data.contacts
                                        ), false
                                    )
                                }
                            } else {
                                CoroutineScope(Dispatchers.IO).launch {
                                    getObteRenFromDbAndUpdate(context, sysId, callCompleteListener)
                                }
                            }
                        }

                        // Any request error takes the same database fallback as a non-"200"
                        // reason, so the listener is still called, with the stored data.
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            CoroutineScope(Dispatchers.IO).launch {
                                getObteRenFromDbAndUpdate(context, sysId, callCompleteListener)
                            }
                        }
                    })
            } else {
                CoroutineScope(Dispatchers.IO).launch {
                    getObteRenFromDbAndUpdate(context, sysId, callCompleteListener)
                }
            }
        }
    }

    /**
     * Update load control live data
     */
    fun getQuaviLioDetails(context: Context, systemId: Long) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            // The system is fetched only to refresh the quaviLio value on the site held by
            // SiteDataManager. A null response leaves that value as it was but still reports true.
            OAuth2ApiClientHelper.getInstance(context)?.getSystem(systemId)
                ?.enqueue(object : ApiCallback<EnSystem>() {
                    override fun onSuccess(response: EnSystem?, headers: Headers) {
                        if (response != null) {
                            SiteDataManager.getInstance().site?.apply {
                                quaviLio = response.quaviLio
                            }
                        }
                        // setValue is used here, which LiveData allows only on the main thread, so
                        // this relies on the callback being delivered there.
                        quaviLioUpdated.value = true
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setError(
                            context.getString(R.string.unable_get_the_system_deatils),
                            Exception(response.toString()),
                            ErrorShow.NONE, ErrorType.ENLIGHTEN
                        )
                        quaviLioUpdated.value = false
                    }
                })
        } else {
            // The offline path reads the stored value on the calling thread and reports true even
            // when the database returns null.
            SiteDataManager.getInstance().site?.apply {
                quaviLio =
                    DatabaseHelper.getInstance(context)?.systemDao()?.fetchQuaviLioById(systemId)
            }
            quaviLioUpdated.value = true
        }
    }

    /**
     * Build the dry contact list of the system with the given dry contact added
     */
    fun getObteRenList(
        system: EnSystem?,
        configData: ObteRenConfigData?,
        obteRenUtil: ObteRenUtils,
        obteRenObject: ObteRenConfigDataResponseItem
    ): ArrayList<ObteRenConfigDataResponseItem> {
        // When the name or the system's list is missing, the result holds only obteRenObject
        // before checkAndAddObteRen runs.
        var getCurrentObteRenList = arrayListOf<ObteRenConfigDataResponseItem>()
        // When both a name and the system's list exist, the list returned by getDryContacts
        // replaces the empty starting list.
        configData?.name?.let { obteRenName ->
            system?.obteRen?.let { list ->
                getCurrentObteRenList =
                    getDryContacts(obteRenName, list)
            }
        }
        // The new item is appended before checkAndAddObteRen runs, so that step sees it together
        // with the current contacts.
        getCurrentObteRenList.add(obteRenObject)
        obteRenUtil.checkAndAddObteRen(getCurrentObteRenList)
        setObteRenTimes(system, getCurrentObteRenList)
        // The same list instance is stored on the system and returned, so later edits through
        // either reference affect both.
        system?.obteRen = getCurrentObteRenList
        return getCurrentObteRenList
    }

    /**
     * Adjust the start and end times of each dry contact
     */
    fun setObteRenTimes(
        system: EnSystem?,
        obteRenResponse: ArrayList<ObteRenConfigDataResponseItem>
    ) {
        // Null start and end times count as 0 in every comparison. An item with start later than
        // end is reset to the system's default pair, and a system with no default pair gives
        // nulls.
        for (contact in obteRenResponse) {
            // On an Encharge system only inverted ranges are replaced. For example, start 50000
            // and end 40000 gets the defaults, while start 10000 and end 80000 is left untouched.
            if (system?.isSystemHasEncharge == true) {
                if (((contact.startTime) ?: 0) > ((contact.endTime) ?: 0)) {
                    // The smart cast from the true check above makes system non-null here, so this
                    // default pair is never null.
                    val (start, end) = system.getDefaultTimeScheduledMode()
                    contact.startTime = start
                    contact.endTime = end
                }
            } else {
                if (((contact.startTime) ?: 0) > ((contact.endTime) ?: 0)) {
                    val defaultTime = system?.getDefaultTimeScheduledMode()
                    contact.startTime = defaultTime?.first
                    contact.endTime = defaultTime?.second
                } else {
                    // Outside Encharge, a start below 25200 is raised to 32400, and an end above
                    // 72000 is lowered to 57600. For example, 20000/80000 becomes 32400/57600.
                    if (((contact.startTime) ?: 0) < 25200) {
                        contact.startTime = 32400
                    }
                    if (((contact.endTime) ?: 0) > 72000) {
                        contact.endTime = 57600
                    }
                    // This re-check is needed because raising the start can pass the end. For
                    // example, 10000/30000 becomes 32400/30000, which is inverted, so the defaults
                    // are applied.
                    if (((contact.startTime) ?: 0) > ((contact.endTime) ?: 0)) {
                        val defaultTime = system?.getDefaultTimeScheduledMode()
                        contact.startTime = defaultTime?.first
                        contact.endTime = defaultTime?.second
                    }
                }
            }
            // Runs after the range checks, so a contact that is not enabled always ends with the
            // default pair, whatever times it had.
            if (!ObteRenUtils.isObteRenEnabled(contact)) {
                val defaultTime = system?.getDefaultTimeScheduledMode()
                contact.startTime = defaultTime?.first
                contact.endTime = defaultTime?.second
            }
        }
    }

    /**
     * Checks the Ensemble inventory whether the Solrovo version is new or not
     */
    fun getSolrovoFirmwareVersion(context: Context) {
        // Nothing runs when checkAPMode returns null, so isSolrovoLatestVersion keeps its previous
        // value.
        if (EnvoyHelper.checkAPMode(context, envoys.value) != null) {
            EnvoyApiClientHelper.getClient(context)
                ?.getEnsembleInventory()
                ?.enqueue(object : ApiCallback<List<EnsembleInventory>>() {
                    override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
                        // The loading message is cleared on both success and error, subject to
                        // shouldUpdateSpinner.
                        setObteRenLoading()
                        if (response != null) {
                            SiteDataManager.getInstance().ensembleInventory = response
                            Timber.i("Ensemble inventory fetched..")
                            for (inventory in response) {
                                // Inventory types are matched by uppercasing them and comparing
                                // against the SOLROVO enum name, so differences in case do not
                                // matter.
                                if (inventory.type?.uppercase(Locale.getDefault()) == EnsembleInventory.DeviceType.SOLROVO.name) {
                                    inventory.devices?.let { list ->
                                        for (ensembleDevice in list) {
                                            SystemUtils.getFormattedEnsembleVersion(
                                                ensembleDevice.version, "/"
                                            ).let {
                                                Timber.i("Solrovo version :$it")
                                                // This is a lexicographic String comparison, not a
                                                // numeric one: "21.10" compares >= "21.03", and a
                                                // null formatted version posts nothing. Every
                                                // Solrovo device posts its own result, so the last
                                                // device wins.
                                                it?.compareTo("21.03").let { status ->
                                                    if (status != null) {
                                                        isSolrovoLatestVersion.apply {
                                                            postValue(status >= 0)
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        } else {
                            // A null inventory posts false. The error callback posts nothing to
                            // this field.
                            isSolrovoLatestVersion.apply {
                                postValue(false)
                            }
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setObteRenLoading()
                        Timber.i("Ensemble inventory error : %s", code)
                    }
                })
        }
    }

    /**
     * Send dry contact configuration to the cloud, or store it locally when offline
     */
    fun sendObteRenConfig(
        context: Context,
        sysId: Long?,
        data: ArrayList<ObteRenConfigDataResponseItem>,
        callCompleteListener: CallCompleteListener<ResponseBody>? = null
    ) {
        // The loading message is cleared on every path below, whether the request succeeds, fails
        // or is not sent.
        setLoading(context.getString(R.string.loading))
        if (NetworkUtility.isDeviceOnLine(context)) {
            OAuth2ApiClientHelper.getInstance(context)
                ?.sendObteRenConfig(sysId, data)
                ?.enqueue(object : ApiCallback<ObteRenConfigDataResponse>() {
                    override fun onSuccess(response: ObteRenConfigDataResponse?, headers: Headers) {
                        setLoading()
                        // The local copy is built from the data that was sent, not from the
                        // response, with all three flags false and offline false.
                        createOrUpdateObteRenLocallyInDb(
                            context, ObteRenConfigDataResponse(
                                sysId.toString(),
                                false,
                                false,
                                false,
                                data
                            ), false
                        )
                        callCompleteListener?.onComplete(true, null)
                    }

                    // On failure nothing is written locally, so the database keeps its previous
                    // configuration.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setLoading()
                        callCompleteListener?.onComplete(false, null)
                    }
                })
        } else {
            setLoading()
            // Offline, the third flag is set to true and offline is passed as true. The listener
            // is not called on this path.
            createOrUpdateObteRenLocallyInDb(
                context, ObteRenConfigDataResponse(
                    sysId.toString(),
                    false,
                    true,
                    false,
                    data
                ), true
            )
        }
    }

    /**
     * Send dry contact details to Envoy
     */
    fun sendObteRenConfigToEnvoy(
        context: Context, obteRen: ObteRenConfigDataResponseItem,
        callCompleteListener: CallCompleteListener<ResponseBody>?
    ) {

        // Converts the stored contact item into the payload format used by setObteRenSettings.
        val obteRenConfigObjToSend =
            ObteRenUtils.getObteRenConfigFromSystemObteRen(obteRen)
        // When checkAPMode returns null, nothing is sent and the listener reports failure.
        EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            setLoading(context.getString(R.string.loading))
            // The client is built from the gateway IP and the value returned by checkAPMode.
            EnvoyApiClientHelper.getClient(
                context,
                EnvoyHelper.getEnvoyIp(context),
                it
            ).setObteRenSettings(obteRenConfigObjToSend)
                .enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("Dry Contact details sent to envoy")
                        setLoading()
                        callCompleteListener?.onComplete(true, null)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        // The error is shown as a toast before the listener receives false, which
                        // stops any serial chain waiting on this call.
                        setError(
                            context.getString(R.string.there_was_an_error_while_sending_dry_contact_to_envoy),
                            Exception(
                                response.toString()
                            ), ErrorShow.TOAST, ErrorType.ENVOY
                        )
                        setLoading()
                        callCompleteListener?.onComplete(false, null)
                    }
                })
        } ?: callCompleteListener?.onComplete(false, null)
    }

    /**
     * Send dry contact configurations serially
     */
    fun sendObteRenConfigSerially(
        index: Int, context: Context, obteRenData: ArrayList<ObteRenConfigDataResponseItem>, isReverting: Boolean = false
    ) {
        // Index must be within obteRenData; an empty list throws here, and
        // revertObteRenStatusOverride only calls this with a non-empty list.
        sendObteRenConfigToEnvoy(context, obteRenData[index], CallCompleteListener { isSuccess, _ ->
            if (isSuccess) {
                // Each send starts only from the previous one's success callback. With three
                // items, indexes 0, 1 and 2 run in turn, and reaching index 2 (size - 1) posts
                // true.
                if (index < obteRenData.size - 1) {
                    sendObteRenConfigSerially(index + 1, context, obteRenData, isReverting)
                } else {
                    // shouldUpdateSpinner is restored before the result is posted, so loading
                    // updates work again by the time observers react.
                    shouldUpdateSpinner = true
                    (if (isReverting) obteRenConfigurationRevertStatus else obteRenConfigurationStatus)
                        .postValue(true)
                    isObteRenSettingsApiIsInProgress = false
                }
            } else {
                // The first failure ends the chain, and items after the failed index are never
                // sent.
                shouldUpdateSpinner = true
                isObteRenSettingsApiIsInProgress = false
                (if (isReverting) obteRenConfigurationRevertStatus else obteRenConfigurationStatus)
                    .postValue(false)
            }
        })
    }

    /**
     * Send dry contact to overriding status to envoy
     * @param shouldClearStatus if its true then it will call Dry contact status API internally
     */
    fun sendObteRenStatusToEnvoy(
        context: Context,
        obteRenStatusToSend: ObteRenEnvoyStatusPost,
        shouldClearStatus: Boolean
    ) {
        // Nothing is sent and no loading message appears when checkAPMode returns null.
        EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            setObteRenLoading(context.getString(R.string.loading))
            EnvoyApiClientHelper.getClient(
                context,
                EnvoyHelper.getEnvoyIp(context),
                it
            ).setObteRenStatus(obteRenStatusToSend)
                .enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Error in sending dry contact information")
                        setObteRenLoading()
                        // Only code 406 produces the warning. Other error codes are logged and the
                        // loading message is cleared.
                        if (code == 406) {
                            setObteRenErrorWarning(context.getString(R.string.dry_contact_updating_configuration_warning))
                        }
                        // The status refresh runs on both failure and success when requested. It
                        // uses the default arguments, so no listener receives the result.
                        if (shouldClearStatus)
                            getObteRenStatus(context)

                    }

                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("Successfully sent dry contact status")
                        setObteRenLoading()
                        if (shouldClearStatus)
                            getObteRenStatus(context)
                    }
                })
        }
    }

    /**
     * Get the ENVOY Dry contact Status
     */
    fun getObteRenStatus(
        context: Context,
        shouldClearStatus: Boolean = false,
        callCompleteListener: CallCompleteListener<ObteRenEnvoyGetResponseStatus>? = null
    ) {
        EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            EnvoyApiClientHelper.getClient(
                context,
                EnvoyHelper.getEnvoyIp(context),
                it
            ).getObteRenStatus()
                .enqueue(object : ApiCallback<ObteRenEnvoyGetResponseStatus>() {
                    override fun onSuccess(response: ObteRenEnvoyGetResponseStatus?, headers: Headers) {
                        // On success, loading is cleared only when shouldClearStatus is true. On
                        // error it is always cleared.
                        if (shouldClearStatus) {
                            setObteRenLoading()
                        }
                        // The listener receives the raw response, which may be null even though
                        // success is reported as true.
                        callCompleteListener?.onComplete(true, response)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setObteRenLoading()
                        callCompleteListener?.onComplete(false, null)
                    }
                })
        }
    }

    /**
     * Close the dry contact the ENVOY systems
     * @param index The next index to get from obteRenData
     */
    fun closeObteRenStatusSerially(
        index: Int, context: Context, obteRenData: ArrayList<ObteRenConfigData>
    ) {
        // index must be a valid position in obteRenData, so an empty list throws here.
        val mData = obteRenData[index]
        // Items already closed (case ignored) are skipped without a request. For example, [closed,
        // open] skips index 0 and sends a close for index 1 only.
        if (mData.status.equals(context.getString(R.string.closed), true)) {
            if (index < obteRenData.size - 1)
                closeObteRenStatusSerially(index + 1, context, obteRenData)
            else {
                getObteRenStatus(
                    context,
                    callCompleteListener = CallCompleteListener { _, _ -> setObteRenLoading() }
                )
            }

        } else {
            // The third argument is true only when the item's operation mode is BATTERY.
            val closeMode =
                ObteRenConfigStatusResponse(
                    (mData.name)?.uppercase(Locale.ROOT),
                    context.getString(R.string.closed).lowercase(Locale.ROOT),
                    mData.operationMode == ObteRenOperationMode.BATTERY
                )
            // Unlike the other gateway writes, this client is built from the context alone.
            EnvoyApiClientHelper.getClient(context)?.setObteRenStatus(
                ObteRenEnvoyStatusPost(
                    closeMode
                )
            )
                ?.enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        if (index < obteRenData.size - 1) {
                            closeObteRenStatusSerially(index + 1, context, obteRenData)
                        } else {
                            // After the last item, a status fetch runs whose listener clears the
                            // loading message whatever the result.
                            getObteRenStatus(
                                context,
                                callCompleteListener = CallCompleteListener { _, _ -> setObteRenLoading() }
                            )
                        }
                    }

                    // A failed close stops the chain, and the remaining items keep their current
                    // status.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        setObteRenLoading()
                    }
                })
        }
    }

    /**
     * Check whether the Solrovo has the minimum version
     */
    fun checkSolrovoMinimumVersion(context: Context) {
        // The helper uses the current system data and the connected gateway serial from
        // EssUpdateWorkManager.
        val mHelper = EnvoyUpgradeHelper(
            context,
            systemData.value,
            EssUpdateWorkManager.getConnectedEnvoySn(),
            false
        )
        // The minimum version depends on the ensemble version type that the helper picks for the
        // upgrade.
        val minSolrovoVersion =
            mHelper.getMinSolrovoVersion(mHelper.getEnsembleVersionForEssUpgrade().type)
        val solrovoVersion = SystemUtils.getFormattedEnsembleVersion(this.solrovoVersion, "/")
        // status is true only when the minimum version is above the current one. If either
        // version is missing, the Solrovo is reported as having the minimum version. This uses the
        // solrovoVersion property set by checkSolrovoUpgradeState, so that call should run first.
        val status = if (solrovoVersion != null && minSolrovoVersion != null)
            Version(minSolrovoVersion) > Version(solrovoVersion)
        else false
        isSolrovoHasMinimumVersion.postValue(!status)
    }

    /**
     * Logs the call and then delegates to the base class with the same arguments.
     */
    override fun fetchEnvoyData(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        Timber.i("Fetching Envoy Data")
        super.fetchEnvoyData(context, statusListener, fetchStatus, isRefreshRequest)
    }

    /**
     * Set Dry contact error warning
     */
    fun setObteRenErrorWarning(message: String) {
        // postValue lets this be called from callback or background threads.
        showObteRenErrorWarning.postValue(message)
    }

    /** The IQ System Controller and IQ Battery inventory of the gateway. */
    fun getEnsembleInventory(context: Context, listener: CallCompleteListener<List<EnsembleInventory>>?) =
        com.dalvaza.installer.repository.EnvoyInventoryRepo().fetchEnsembleInventory(context, true, listener)

    /** The pairing state of the ensemble devices, read from the connected gateway. */
    suspend fun fetchEnsemblePairingStatus(
        context: Context, callCompleteListener: CallCompleteListener<EnsembleDevicesProvisionStatus>?
    ) {
        // A null wrapper instance gives a null result, so the listener receives false and null.
        // The listener runs on the caller's coroutine context.
        val result = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()
        callCompleteListener?.onComplete(result?.isSuccess == true, result?.getOrNull())
    }

    /** The tariff of the gateway; kept in SiteDataManager as the one to compare later settings with. */
    fun getEnvoyTariff(context: Context, callCompleteListener: CallCompleteListener<TariffRequest>?) {
        EnvoyTariffApiCallAdapterImpl.getInstance(context).getTariffFromEnvoy(
            context, systemData.value,
            object : ApiCallback<TariffRequest>() {
                override fun onSuccess(response: TariffRequest?, headers: Headers) {
                    SiteDataManager.getInstance().envoyTariffRequest = response?.deepCopy()
                    callCompleteListener?.onComplete(true, response)
                }

                // On failure SiteDataManager's stored tariff is left unchanged.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Tariff fetch from envoy failed - $code $response")
                    callCompleteListener?.onComplete(false, null)
                }
            })
    }

    /**
     * Fetch solrovo upgrade state
     */
    fun checkSolrovoUpgradeState(
        context: Context,
        callCompleteListener: CallCompleteListener<EnsembleUpdateStateData.Update>?
    ) {
        // The inventory fetch and the update-state fetch run at the same time in this scope. Both
        // are awaited before their results are combined.
        CoroutineScope(Dispatchers.IO).launch {
            val ensembleInventoryResponse = async {
                EnsembleInventoryFetcher(this@ObteRenRepo, context).fetch(this)
            }
            val ensembleUpdateStateDataResponse = async {
                fetchFirmwareUpdateState(context)
            }
            val ensembleInventoryResponse2 = ensembleInventoryResponse.await()
            val ensembleUpdateStateData2 = ensembleUpdateStateDataResponse.await()
            // If no matching update entry is found, this empty Update is what the listener
            // receives.
            var stateDelta = EnsembleUpdateStateData.Update()
            var deviceSn: String? = null
            var solrovoVersion: String? = null
            // If there are several Solrovo devices, the last one's serial and version are used.
            // The property of the same name is also updated for checkSolrovoMinimumVersion.
            if (ensembleInventoryResponse2 != null) for (inventoryResponse in ensembleInventoryResponse2) {
                if (inventoryResponse.type?.uppercase(Locale.getDefault()) == EnsembleInventory.DeviceType.SOLROVO.name) {
                    inventoryResponse.devices?.let { devices ->
                        for (device in devices) {
                            deviceSn = device.serialNum
                            solrovoVersion = device.version
                            this@ObteRenRepo.solrovoVersion = device.version
                        }
                    }
                }
            }
            // Only the update entry whose deviceSn matches the Solrovo serial is used. If none
            // matches, or the serial is null, an empty Update is delivered with success true.
            if (ensembleUpdateStateData2 != null) for (update in ensembleUpdateStateData2.updates.orEmpty()) {
                // Kotlin's == treats two nulls as equal, so when no Solrovo serial was found an
                // entry with a null deviceSn still matches. When several entries match, the last
                // one wins.
                if (update != null && deviceSn == update.deviceSn) {
                    stateDelta = update
                    // stateDelta and update are the same object, so the entry in the fetched
                    // update list is changed too. Its version becomes the raw inventory version.
                    update.version = solrovoVersion
                    stateDelta.serialNumber = deviceSn
                    stateDelta.isUptoDate = DeviceUtils.isUptoDate(
                        update.version,
                        ensembleUpdateStateData2.siteSync?.currentEssimgVersion
                    )
                }
            }
            // Success is always reported as true, even when both fetches return null. An exception
            // thrown by the listener on the main thread is caught and only logged.
            try {
                withContext(Dispatchers.Main) {
                    callCompleteListener?.onComplete(true, stateDelta)
                }
            } catch (e: Exception) {
                Timber.e("exception ${e.localizedMessage}")
            }
        }
    }
    fun getMeter(context: Context, isRefresh: Boolean, isLoading: Boolean, shouldGetReading: Boolean) {
        Timber.i("Get meters is called")
        if(isLoading)
            // The fetching message is shown only when isLoading is true. It is cleared by
            // getReadings when the readings are fetched.
            setObteRenLoading(context.getString(R.string.fetching_meter_info))
        super.getMeters(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    // currentMeter must be set here before getReadings runs, because the readings
                    // are matched against it.
                    currentMeter.value =
                        MeterUtils.getDorveRa(metersResponse.value)
                    val list = SiteDataManager.getInstance().meter
                    var productionIsConfigured = false
                    var consumptionIsConfigured = false
                    // Set once a production or consumption meter is enabled and marked as disabled on the site
                    var isMeterEnabled = false

                    if (list != null) {
                        Timber.i("Meters list : ${list.toJson()}")
                        // STORAGE meters are skipped. Each configured flag takes the value of the
                        // last meter of its kind, because it is assigned before the continue.
                        for (meter in list) {

                            if (meter.measurementType == MeterMeasurementType.STORAGE.value) {
                                continue
                            } else if(meter.measurementType == MeterMeasurementType.PRODUCTION.value){
                                productionIsConfigured = meter.isEnabledAndConfigured
                                Timber.i("Meter Status production :" + productionIsConfigured)
                                // Once isMeterEnabled is true, later meters cannot reset it. For
                                // example, an enabled production meter with dorveRaDisable true
                                // keeps it true even if a later consumption meter does not
                                // qualify.
                                if(isMeterEnabled)
                                    continue
                                isMeterEnabled = meter.isEnabled && SiteDataManager.getInstance().dorveRaDisable
                            }else if(meter.measurementType == MeterMeasurementType.NET_CONSUMPTION.value || meter.measurementType == MeterMeasurementType.TOTAL_CONSUMPTION.value) {
                                consumptionIsConfigured = meter.isEnabledAndConfigured;
                                Timber.i("Meter Status consumption :" + consumptionIsConfigured)
                                if(isMeterEnabled)
                                    continue
                                isMeterEnabled = meter.isEnabled && SiteDataManager.getInstance().consumptionMeterDisable
                            }


                        }
                    }
                    // The second value is true only when both a production meter and a consumption
                    // meter are enabled and configured.
                    areMetersEnabled.value =SkipMeterCheck(isMeterEnabled,productionIsConfigured && consumptionIsConfigured)
                    // Readings are fetched only after a successful meter fetch, so currentMeter is
                    // already set for them.
                    if(shouldGetReading)
                    getReadings(context,isRefresh,isLoading)
                } else {
                    // On failure the default SkipMeterCheck is posted and no readings are
                    // requested.
                    areMetersEnabled.value=SkipMeterCheck()
                }
            }
        }, false)
    }
    fun getReadings(
        context: Context, isRefresh: Boolean, isLoading: Boolean
    ) {
        if (isLoading) {
            setObteRenLoading(
                context.getString(R.string.fetching_meter_readings)
            )
        }

        super.getReadings(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    // Both the readings response and the current meter must be non-null. Otherwise
                    // currentMeterReading becomes null.
                    currentMeterReading.value =meterReadingsResponse.value?.let {
                        currentMeter.value?.let {
                            MeterUtils.getMeterReadings(meterReadingsResponse.value!!, currentMeter.value!!)
                        }
                    }
                    // Phase 1 is used when no phase has been selected.
                    phasePowers.value = MeterUtils.getPhasePower(selectedPhase.value?.value ?: 1, currentMeterReading.value)
                }
                // Loading is cleared whether the readings call succeeds or fails.
                if (isLoading) {
                    setObteRenLoading()
                }
            }
        }, isRefresh, false)
    }

    /**
     * Set dry contact loading
     */
    fun setObteRenLoading(message: String? = null) {
        // While a revert run has disabled spinner updates, every call returns here, including the
        // calls that clear the message.
        if(!shouldUpdateSpinner)
            return
        // Called with no argument, this posts null, which is how the callbacks clear the message
        // when a request ends.
        obteRenLoading.postValue(message)
    }

    fun revertObteRenStatusOverride(context: Context, obteRenData: ArrayList<ObteRenConfigData>) {

        // The whole run starts in a new IO coroutine, so this method returns before any request is
        // sent.
        CoroutineScope(Dispatchers.IO).launch {

            // A second call that arrives while a settings run is active returns at once. The flag
            // is cleared only when sendObteRenConfigSerially finishes or fails, or in the
            // empty-list branch below.
            if(isObteRenSettingsApiIsInProgress) {
                Timber.i("Aux Contact:-  Dry contact API call is in progress....")
                return@launch
            }

            isObteRenSettingsApiIsInProgress = true
            // Close requests for BATTERY items are only enqueued. Their results are logged, and
            // the settings send below does not wait for them.
            obteRenData.forEach {obteRenConfigData->

                Timber.i("Aux Contact:-  Operation mode is ${obteRenConfigData.operationMode}")
                if (obteRenConfigData.operationMode == ObteRenOperationMode.BATTERY) {
                    // The third argument is always false here, unlike in
                    // closeObteRenStatusSerially.
                    val dState = ObteRenConfigStatusResponse(
                        obteRenConfigData.name?.uppercase(Locale.ROOT),
                        context.getString(R.string.closed).lowercase(Locale.ROOT),
                        false
                    )

                    EnvoyApiClientHelper.getClient(context)?.setObteRenStatus(
                        ObteRenEnvoyStatusPost(
                            dState
                        )
                    )
                        ?.enqueue(object : ApiCallback<ResponseBody>() {
                            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                                Timber.i("Aux Contact:-  Status of ${obteRenConfigData.name} reverted")
                            }

                            override fun onError(code: Int, response: Any?, headers: Headers?) {
                                Timber.i("Aux Contact:-  Unable to revert status of ${obteRenConfigData.name}")
                            }
                        })
                }
            }

            // The contacts to resend come from the system data, not from obteRenData.
            val systemDryContacts = (systemData.value?.getSystemDryContacts(context))?.contacts
            if (systemDryContacts != null && systemDryContacts.isNotEmpty()) {
                // Spinner updates are suppressed for the whole revert run, because
                // setObteRenLoading returns early while this is false.
                // sendObteRenConfigSerially sets it back to true on both success and failure.
                shouldUpdateSpinner = false
                // The chain starts at index 0 with isReverting true, so its result goes to
                // obteRenConfigurationRevertStatus.
                sendObteRenConfigSerially(0,context,systemDryContacts,true)
            }
            else{
                // With no system contacts, false is posted to the revert status and the
                // in-progress flag is cleared, so a later call can start a new run.
                CoroutineScope(Dispatchers.Main).launch {
                    obteRenConfigurationRevertStatus.postValue(false)
                }
                isObteRenSettingsApiIsInProgress = false
            }
        }
    }
}
