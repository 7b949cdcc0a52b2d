/*
 * Drives the live status screen and the functional-validation pre-checks against the gateway
 * client from EnvoyApiClientHelper, and publishes most results through MutableLiveData fields that
 * the UI observes. Callback methods enqueue a call and write LiveData with value, usually also
 * telling an optional CallCompleteListener. Coroutine methods run on Dispatchers.IO and either
 * switch to Main or use postValue before touching LiveData. Several flows chain calls: a live
 * status fetch that reports a disabled stream re-enables it and fetches again, pairing checks
 * fetch inventory and grid status before classifying readiness, and reading the tariff immediately
 * rewrites it to self-consumption. Data shared across steps, such as inventory, firmware info and
 * the provisioned Encharge serial list, is kept in SiteDataManager.
 */
package com.dalvaza.installer.view.systems.livestatus

import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnchargeChargingDischargingObject
import com.dalvaza.installer.core.data.envoy.EnchargePowerStatus
import com.dalvaza.installer.core.data.envoy.EnchargeRawData
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusEnableResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridModeInfo
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.api.TariffRequest
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.SerialNum
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.isBitSetAt
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.EnsembleFTPairingStatus
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil.LOADING_SOURCE
import com.dalvaza.installer.utils.livestatus.PreConditionResponse
import com.dalvaza.installer.utils.livestatus.PreConditionState
import com.dalvaza.installer.utils.livestatus.PreConditionType
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.provision.EnvoyUpgradeHelper
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

/**
 * Builds on SelroBexBaseRepo, whose getSystemData, getCurrentEnvoySerialNumber, setError and
 * setLoading are used throughout. Each request method enqueues a gateway call or launches a
 * coroutine, and its outcome lands in one of the LiveData fields below. getEnsemblePairing is open
 * so a subclass can replace the pairing flow.
 */
open class LiveStatusRepo : SelroBexBaseRepo() {
    /**
     * Holds the last live status whose stream was not reported as disabled; a disabled stream
     * leads to re-enabling instead of an update here.
     */
    internal val liveStatusData = MutableLiveData<LiveStatusResponse>()
    /**
     * Last grid relay read by getGridRelayStatus; the same object is also stored in
     * SiteDataManager.gridRelay.
     */
    internal val gridRelayStatusData = MutableLiveData<GridRelayResponse>()
    /**
     * No method in this class assigns it; it is exposed through getEnchargeStatusData.
     */
    internal val enchargeStatusData = MutableLiveData<ArrayList<EnchargePowerStatus>>()
    /**
     * Set only by toggleGridRelay, and only when the toggle returns a non-null body; a failed
     * toggle leaves the previous value in place.
     */
    internal val gridRelayToggleStatusData = MutableLiveData<GridRelayResponse>()
    /**
     * LOADING_PROGRESS is set only for user-started relay reads, but LOADING_DONE is set after
     * every relay read, so a background poll can also end a spinner.
     */
    internal val relayProgressState = MutableLiveData<DeviceUtils.RelayState>()
    /**
     * Same rule as relayProgressState: LOADING_PROGRESS only for LOADING_SOURCE.USER, LOADING_DONE
     * when an enable or fetch finishes, except when a fetch finds the stream disabled and hands
     * over to enableLiveStatus.
     */
    internal val liveStatusProgressStatus = MutableLiveData<LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE>()
    /**
     * Receives the isSuccess flag of every connectToEnvoy completion.
     */
    internal val apModeConnectivityStatus = MutableLiveData<Boolean>()
    internal val preConditionData = MutableLiveData<PreConditionResponse>()
    /**
     * Set to IN_PROGRESS by fetchMetersStatus before the meters request is enqueued.
     */
    internal val meterStatusData = MutableLiveData<PreConditionResponse>()
    /**
     * Goes IN_PROGRESS, then COMPLETE or ERROR, inside getEnvoyTariffStatus; ERROR is also
     * published after a successful call whose body or tariff is null.
     */
    internal val tariffStatusData = MutableLiveData<PreConditionResponse>()
    internal val areMetersEnabledData = MutableLiveData<Boolean>()
    internal val solrovoPairingData = MutableLiveData<PreConditionResponse>()
    /**
     * Gate that allows one live status request in flight at a time. It is cleared when the request
     * starts and set back on both success and error, so until a callback runs later calls only log
     * and return.
     */
    private var tofetchLiveStatusApi = true
    /**
     * Fixed at 2 and read through getMaxRetryCount; the retrying callbacks start from the
     * retryCount passed in, which defaults to 0.
     */
    internal val maxRetryCount = 2
    internal val enchargeChargeDischargeStatus = MutableLiveData<Boolean>()
    /**
     * True when the selected grid profile name ends in " pel" or "no export"; a failed profile
     * read sets it to false.
     */
    internal val isEnvoyZalleRioPelExport = MutableLiveData<Boolean>()
    /**
     * Public, unlike most fields here, so code outside this module can read and write it.
     */
    val toSkipDischargeStep = MutableLiveData<Boolean>()
    internal val isPcsEnabled = MutableLiveData<Boolean>()
    internal val isPelEnabled = MutableLiveData<Boolean>()
    internal val tariffRequestApiState = MutableLiveData<ApiState<TariffRequest>>()
    /**
     * Written with postValue from IO coroutines, so if several posts happen before the main thread
     * runs, observers see only the latest.
     */
    internal val enchargeDCSwitchStatusData = MutableLiveData<PreConditionResponse>()
    internal val batteryPhaseAssociated = MutableLiveData<PreConditionResponse>()
    /**
     * Becomes true when a DC switch off is found. While true, the next fetchEnchargeDCSwitchState
     * first posts a retry message and, once every switch is on again, posts the success message
     * and clears the flag.
     */
    private var enchargeDCSwitchStatusRetry: Boolean = false


    /**
     * These getters hand out the MutableLiveData itself, so callers can both observe and write it.
     */
    fun getApModeConnectivityStatus() = apModeConnectivityStatus

    fun getGridRelayStatusData() = gridRelayStatusData

    fun getGridRelayToggleStatusData() = gridRelayToggleStatusData

    fun getLiveStatusData() = liveStatusData

    fun getEnchargeStatusData() = enchargeStatusData

    fun getRelayProgressState() = relayProgressState

    fun getLiveStatusProgressStatus() = liveStatusProgressStatus

    fun getPreConditionData() = preConditionData

    fun getEnchargeChargeDischargeStatus() = enchargeChargeDischargeStatus

    fun getMaxRetryCount() = maxRetryCount

    fun isEnvoyZalleRioPelExport() = isEnvoyZalleRioPelExport

    fun isPcsEnabled() = isPcsEnabled

    fun isPelEnabled() = isPelEnabled

    fun getTariffRequestApiState() = tariffRequestApiState

    fun getTariffStatusData() = tariffStatusData

    fun getMeterStatusData() = meterStatusData

    fun getAreMetersEnabledData() = areMetersEnabledData

    fun getSolrovoPairingData() = solrovoPairingData

    fun getEnchargeDCSwitchStatusData() : MutableLiveData<PreConditionResponse> {
        return enchargeDCSwitchStatusData
    }

    fun getBatteryPhaseAssociated() = batteryPhaseAssociated

    /**
     * Lets a caller preset the retry flag, so the next fetchEnchargeDCSwitchState shows the retry
     * message first and reports success when the switch is found on.
     */
    fun setEnchargeDCSwitchStatusRetry(retry: Boolean) {
        enchargeDCSwitchStatusRetry = retry
    }

    fun getEnchargeDCSwitchStatusRetry(): Boolean {
        return enchargeDCSwitchStatusRetry
    }

    /**
     * True only when the connected gateway has at least one Solrovo and no Encharge, and false
     * when system data is not loaded yet. Example: one Solrovo and two Encharges on this gateway
     * gives true && false, so false.
     */
    fun canSkipConsumptionMeterCheck(): Boolean {
        val system = getSystemData().value ?: return false
        val hasSolrovo = system.getEnpowersOfConnectedEnvoy(getCurrentEnvoySerialNumber().value).isNotEmpty()
        val hasEncharge = system.getEnchargesOfConnectedEnvoy(getCurrentEnvoySerialNumber().value).isNotEmpty()
        return hasSolrovo && !hasEncharge
    }

    /**
     * Sign convention of the power value: 0 is idle, positive is discharging, negative is
     * charging, and null is not available. Example: 1200 gives discharging and -500 gives
     * charging.
     */
    fun getEnchargePowerState(context: Context, data: Int?): String {
        return when {
            data == null -> context.getString(R.string.not_available)
            data == 0 -> context.getString(R.string.idle)
            data > 0 -> context.getString(R.string.discharging)
            else -> context.getString(R.string.charging)
        }
    }

    /** Shows the loading message, or clears it. */
    fun showLoading(context: Context, isShow: Boolean) =
        if (isShow) setLoading(context.getString(R.string.loading)) else setLoading()

    /**
     * Hands off to fetchMeterData with no listener and its boolean flag set to true.
     */
    fun checkAndSendPCSPEL(context: Context) {
        fetchMeterData(context, null, true)
    }

    /**
     * Connects through the base class but swaps in its own completion listener.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        // The anonymous listener replaces statusListener, so the caller's listener is not called;
        // completion shows only through apModeConnectivityStatus and the cleared loading message.
        super.connectToEnvoy(context, ip, serialNumber, fetchStatus, isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    apModeConnectivityStatus.value = isSuccess
                    setLoading()
                }
            })
    }

    /**
     * Turns the gateway's live status stream on or off. After a successful enable it fetches the
     * live status again, so enableLiveStatus and getLiveStatus can call each other while the
     * gateway keeps reporting the stream as disabled.
     */
    fun enableLiveStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<LiveStatusEnableResponse>?,
        source: LOADING_SOURCE,
        isEnable: Boolean
    ) {
        Timber.i("Enable Live Status API[Envoy] - isEnable :%s", isEnable)
        // Only a user-started request shows the spinner; LOADING_DONE is set in both callbacks
        // whatever the source.
        if (source == LOADING_SOURCE.USER) {
            liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
        }
        // The request body is a single key: {"enable": 1} to turn the stream on, {"enable": 0} to
        // turn it off.
        val data = HashMap<String, Int>()
        if (isEnable) {
            data["enable"] = 1
        } else {
            data["enable"] = 0
        }
        // getClient must return a client here; a null makes the !! throw before any call is built,
        // leaving the progress state as it was set above.
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.enableLiveStatus(data)
        call.enqueue(object : ApiCallback<LiveStatusEnableResponse>() {
            override fun onSuccess(response: LiveStatusEnableResponse?, headers: Headers) {
                liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                if (isEnable) {
                    // The new fetch reports only through liveStatusData; no listener is passed on.
                    getLiveStatus(context, null, source)
                }
                // Runs right after the fetch above is enqueued, not after it completes.
                callCompleteListener?.onComplete(true, response)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                // A failed disable is silent apart from the listener; only a failed enable reports
                // an on-screen error.
                if (isEnable) {
                    val errMsg = context.getString(R.string.error_live_status_fetch)
                    setError(errMsg, Exception("$response"), ErrorShow.ONSCREEN, errorType = ErrorType.ENVOY)
                }
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * Fetches the live status once per gate opening. A disabled stream leads to enableLiveStatus
     * with the same source, and any other success publishes to liveStatusData. The listener is
     * only called on error.
     */
    fun getLiveStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<GridRelayResponse>?,
        source: LOADING_SOURCE
    ) {
        if (tofetchLiveStatusApi) {
            tofetchLiveStatusApi = false
            if (source == LOADING_SOURCE.USER)
                liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
            val client = EnvoyApiClientHelper.getClient(context)!!
            val call = client.getLiveStatus()
            call.enqueue(object: ApiCallback<LiveStatusResponse>() {
                override fun onSuccess(response: LiveStatusResponse?, headers: Headers) {
                    Timber.i("Live status response: ${response.toJson()}")
                    // The gate is reopened before the response is handled, so the enableLiveStatus
                    // → getLiveStatus chain below can pass it again.
                    tofetchLiveStatusApi = true
                    // equals on a nullable String returns false for null, so a null body or a
                    // missing connection falls into the else branch. Example: scStream "enabled"
                    // or null publishes the data; only "disabled" triggers re-enabling.
                    if (response?.connection?.scStream.equals("disabled")) {
                        Timber.i("Live status data success, but live stream disabled - call enable live stream API")
                        // The progress state stays LOADING_PROGRESS here and is finished by
                        // enableLiveStatus.
                        enableLiveStatus(context, null, source, true)
                    } else {
                        liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                        // A null body still ends the spinner but leaves liveStatusData unchanged.
                        response?.let {
                            liveStatusData.value = it
                        }
                    }
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    tofetchLiveStatusApi = true
                    liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                    val errMsg = context.getString(R.string.error_live_status_fetch)
                    setError(errMsg, Exception("$response"), ErrorShow.ONSCREEN, errorType = ErrorType.ENVOY)
                    // Only this error path calls the listener; a successful fetch is reported
                    // through liveStatusData alone.
                    callCompleteListener?.onComplete(false, null)
                }
            })
        } else {
            // Skipped request: an earlier fetch has not called back yet.
            Timber.i("Live status call missed tofetchLiveStatusApi : $tofetchLiveStatusApi")
        }
    }

    /**
     * Reads the grid relay state and stores it in gridRelayStatusData and SiteDataManager. The
     * listener receives the same response, which may be null on success.
     */
    fun getGridRelayStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<GridRelayResponse>?,
        source: LOADING_SOURCE
    ) {
        if (source == LOADING_SOURCE.USER) relayProgressState.value = DeviceUtils.RelayState.LOADING_PROGRESS
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getGridRelayStatus()
        call.enqueue(object : ApiCallback<GridRelayResponse>() {
            override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                relayProgressState.value = DeviceUtils.RelayState.LOADING_DONE
                // The change check runs before both assignments below, so any stored value it
                // compares against is still the previous response; the event is logged only when
                // it reports a change.
                if(didGridRelayResponseChanged(response))
                    logGridStatusEvent(context, response, "live_status_grid_status")
                gridRelayStatusData.value = response
                // Keeps a copy outside this repo so other screens can read the last relay state.
                SiteDataManager.getInstance().gridRelay = response
                callCompleteListener?.onComplete(true, response)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                relayProgressState.value = DeviceUtils.RelayState.LOADING_DONE
                val errMsg = context.getString(R.string.error_grid_relay_status_fetch)
                setError(errMsg, Exception("$response"), ErrorShow.ONSCREEN, errorType = ErrorType.ENVOY)
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * Uses the serials collected by checkEnchargeStateForHealthCheck, so an empty list means
     * nothing was provisioned or that check has not run. The result lists are created here and
     * filled inside enchargeStatusBlock.
     */
    fun getEnchargeStatus(context: Context) {
        val serialNumbers = SiteDataManager.getInstance().provisionedEnchargesSerialNumbers
        val powerStatus = ArrayList<EnchargePowerStatus>()
        val deferredList = ArrayList<Deferred<Boolean>>()
        Timber.i("Provisioned Encharges Count -> ${serialNumbers.size}")

        // A new scope is made on each call, so the work is not tied to any caller's lifecycle and
        // runs until it finishes on its own.
        CoroutineScope(Dispatchers.IO).launch {
            enchargeStatusBlock(this@LiveStatusRepo, context, serialNumbers, deferredList, powerStatus)
        }
    }

    /**
     * Sends the requested relay admin state as given; the value is not checked before sending.
     */
    fun toggleGridRelay(
        context: Context,
        relayStatus: String,
        callCompleteListener: CallCompleteListener<GridRelayResponse>? = null
    ) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val map = HashMap<String, String>()
        map["mains_admin_state"] = relayStatus
        Timber.i("mains_admin_state : $relayStatus")
        val call = client.toggleGridRelay(map)
        call.enqueue(object : ApiCallback<GridRelayResponse>() {
            override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                // A null body leaves gridRelayToggleStatusData unchanged, yet the listener is
                // still told isSuccess true with a null response.
                response?.let {
                    gridRelayToggleStatusData.value = it
                }
                callCompleteListener?.onComplete(true, response)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                val errMsg = context.getString(R.string.error_grid_relay_toggle)
                // Unlike the reads, a failed toggle is shown as a dialog.
                setError(errMsg, Exception("$response"), showError = ErrorShow.DIALOG, errorType = ErrorType.ENVOY)
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * The serial must be all digits: toLong throws NumberFormatException before the call is
     * enqueued, for example for "12AB". Retries are handled by EnchargeRawDataCallback, which
     * receives this repo and the current retryCount.
     */
    fun getEnchargeRawData(context: Context, serialNumber: String, callCompleteListener: CallCompleteListener<EnchargeRawData>? = null, retryCount: Int = 0) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getEnchargeRawData(serialNumber.toLong())
        call.enqueue(EnchargeRawDataCallback(retryCount, this, context, serialNumber, callCompleteListener))
    }

    fun setEnchargeChargeDischargeMode(
        context: Context,
        enchargeChargingDischargingObject: EnchargeChargingDischargingObject,
        retryCount: Int = 0
    ) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.setEnchargeChargingDischargingStatus(enchargeChargingDischargingObject)
        // Result handling and retries are done by SetEnchargeChargeDischargeModeCallback, which
        // receives the same request object so it can resend it.
        call.enqueue(
            SetEnchargeChargeDischargeModeCallback(
                retryCount, this,
                context, enchargeChargingDischargingObject))
    }
    /**
     * Updates the in-memory system first, even when context is null. The stored row is changed
     * only when both arguments are non-null and fetchSystemById finds a row with the same
     * systemId.
     */
    suspend fun savePtoSelection(permissionToOperate: Boolean, system: EnSystem?, context: Context?) {
        system?.havePermissionToOperate = permissionToOperate
        if(system!=null&&context!=null){
          val systemDb =  DatabaseHelper.getInstance(context).systemDao().fetchSystemById(system.systemId)
            systemDb?.run {
                havePermissionToOperate = permissionToOperate
                DatabaseUtil().updateSystem(context, listOf(this))
            }
        }
    }
    /**
     * Reads the gateway's grid profiles and classifies the selected one. Example: a name ending in
     * " pel" or in "no export" gives true, while a name ending in "PEL" gives false because the
     * match is case-sensitive and the first suffix needs its leading space.
     */
    fun getEnvoyZalleRio(context: Context, callCompleteListener: CallCompleteListener<Boolean>?) {
        val errMsg = context.getString(R.string.there_was_an_error_while_getting_grid_profile)
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getAgfProfiles()
        call.enqueue(object : ApiCallback<AgfProfilesResponse>() {
            override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {
                val profile = response?.selectedProfile
                Timber.i("[Encharge Health Check] envoy grid profile fetched successfully profileName")
                // A null body or a null selectedProfile makes both checks false.
                val isProfilePelExport = profile?.endsWith(" pel") == true || profile?.endsWith("no export") == true
                Timber.i("[Encharge Health Check] envoy grid profile isEnvoyZalleRioHasPelExport : $isProfilePelExport")
                isEnvoyZalleRioPelExport.value = isProfilePelExport
                callCompleteListener?.onComplete(true, isProfilePelExport)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("[Encharge Health Check] envoy grid profile fetched failed")
                // ErrorShow.NONE records the failure without showing it; the flag and the listener
                // both get false.
                setError(errMsg, Exception("Encharge Raw Data Api Failed $response"), ErrorShow.NONE, errorType = ErrorType.ENVOY)
                isEnvoyZalleRioPelExport.value = false
                callCompleteListener?.onComplete(false,  false)
            }
        })
    }

    /**
     * Reads the meters once more for a three-phase consumption meter and logs the voltage of each
     * of its channels, so a missing phase shows in the logs of the live status check.
     */
    suspend fun updateThreePMeterStatus(context: Context) {
        // execute is a blocking call and this function does not change dispatcher, so callers must
        // already be off the main thread. Any exception is logged and turns into null.
        val readings = try {
            EnvoyApiClientHelper.getClient(context)?.getMetersReadings()?.execute()?.body()
        } catch (e: Exception) {
            Timber.e(e, "three-phase meter readings failed"); null
        }
        // Logs every meter returned, one line each; null readings log nothing and a meter without
        // channels logs its phases as null.
        readings?.forEach { meter ->
            Timber.i("Meter ${meter.eid} phases: ${meter.channels?.map { it.voltage }}")
        }
    }

    /**
     * isNoPVSystem falls back to false when system data is not loaded; the decision is left to
     * AreMetersEnabledCallback.
     */
    fun areMetersEnabled(context: Context, callCompleteListener: CallCompleteListener<Any>?) {
        val isNoPVSystem = getSystemData().value?.isNoPVSystem ?: false
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getMeters()
        call.enqueue(AreMetersEnabledCallback(callCompleteListener,this,context,isNoPVSystem))
    }

    fun fetchMetersStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<Any>?
    ) {
        val isNoPVSystem = getSystemData().value?.isNoPVSystem ?: false
        // Written with value, so this method must be called on the main thread.
        meterStatusData.value = PreConditionResponse(
                                PreConditionType.METER_STATUS,
                                PreConditionState.IN_PROGRESS,
                                context.getString(R.string.fetching_meter_details),
                                false
                            )
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getMeters()
        call.enqueue(FetchMetersStatusCallback(callCompleteListener,this,context,isNoPVSystem))
    }

    /**
     * Reads the tariff from the gateway, saves it as the previous battery settings on the system,
     * then sends a self-consumption tariff for functional validation. tariffStatusData is set to
     * COMPLETE once the tariff is read, before the send finishes.
     */
    fun getEnvoyTariffStatus(context: Context, callCompleteListener: CallCompleteListener<Any>?) {

        val data = PreConditionResponse(
            PreConditionType.TARIFF_STATUS,
            PreConditionState.IN_PROGRESS,
            context.getString(R.string.fetching_battery_mode_info),
            false
        )
        tariffStatusData.value = data
        EnvoyTariffApiCallAdapterImpl.getInstance(context)
            .getTariffFromEnvoy(
                context,
                getSystemData().value,
                object : ApiCallback<TariffRequest>() {
                    override fun onSuccess(response: TariffRequest?, headers: Headers) {
                        Timber.i("Tariff details fetched from envoy")
                        // Starts as ERROR and becomes COMPLETE only when both body and tariff
                        // exist; the listener still gets isSuccess true either way, and the same
                        // message text is used in both states.
                        var status = PreConditionState.ERROR
                        var successMessage = context.getString(R.string.battery_mode_updated_for_functional_validation)
                        // The copy is taken before updateBackupForTariffFT changes this response
                        // in place, so SiteDataManager keeps the settings the gateway reported.
                        SiteDataManager.getInstance().envoyTariffRequest = response?.deepCopy()
                        val tariff = response?.tariff
                        if (response != null && tariff != null) {
                            // Maps the gateway's mode name to the app's name for the previous
                            // mode. Example: "cost_savings" becomes "economy", "backup_only"
                            // becomes "backup", and "self-consumption" is kept as is.
                            val storageMode = when (tariff.storageMode) {
                                "cost_savings" -> "economy"
                                "backup_only" -> "backup"
                                else -> tariff.storageMode
                            }
                            // previousBatteryMode gets the mapped name, while tariff.storageMode
                            // below keeps the raw gateway name.
                            getSystemData().value?.previousBatteryMode = storageMode
                            // reservedSoc is a Float, widened here to Double; a null stays null.
                            getSystemData().value?.previousBatterySoc = tariff.reservedSoc?.toDouble()
                            getSystemData().value?.tariff?.storageMode = response.tariff.storageMode
                            getSystemData().value?.tariff?.reservedSoc = response.tariff.reservedSoc
                            getSystemData().value?.tariff?.veryLowSoc = response.tariff.veryLowSoc
                            getSystemData().value?.tariff?.chargeFromGrid =
                                response.tariff.chargeFromGrid
                            // Publishes the system only after all fields above are set, so
                            // observers never see a half-updated tariff.
                            updateSystemData(getSystemData().value)
                            status = PreConditionState.COMPLETE
                            // With a Solrovo on this gateway, the call passes reserve 15 and no
                            // very-low value; otherwise reserve 0 and very-low 5.
                            if (getSystemData().value?.isSolrovoAssociatedWithEnvoy(getCurrentEnvoySerialNumber().value) == true) {
                                // With an Solrovo on this envoy the reserve soc is set to 15
                                updateBackupForTariffFT(context,response,"self-consumption",15f)
                            }else {
                                // Without an Solrovo, the reserve soc is 0 and the very-low soc is
                                // 5. With an Solrovo, the very-low soc stays null.
                                updateBackupForTariffFT(context,response,"self-consumption",0f,5f)
                            }
                        }

                        // This data shadows the IN_PROGRESS value created at the start of the
                        // method.
                        val data = PreConditionResponse(
                            PreConditionType.TARIFF_STATUS,
                            status,
                            successMessage,
                            false
                        )
                        tariffStatusData.value = data
                        callCompleteListener?.onComplete(true, response)
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Tariff details error[envoy]")
                        // Shown nowhere (ErrorShow.NONE); the failure reaches the UI through the
                        // ERROR state below.
                        setError(context.getString(R.string.FT_tariff_status_error), Exception("$response"), ErrorShow.NONE,errorType = ErrorType.ENVOY)
                        tariffStatusData.value = PreConditionResponse(
                            PreConditionType.TARIFF_STATUS,
                            PreConditionState.ERROR,
                            context.getString(R.string.FT_tariff_status_error),
                            false
                        )
                        callCompleteListener?.onComplete(false, null)
                    }
                })
    }

    /**
     * Picks the text for whichever meters are off. The first branch covers storage that exists but
     * is not enabled. Example: storage not enabled, production off, consumption on and no
     * generator configured gives FT_production_storage_gen_meter_status_not_enabled.
     */
    fun getMessageForMetersNotEnabled(
        context: Context,
        isProductionEnabled: Boolean,
        isConsumptionEnabled: Boolean,
        isGeneratorConfigured: Boolean,
        isStorageAvailable: Boolean,
        isStorageEnabled: Boolean
    ) : String {
        return if(isStorageAvailable && !isStorageEnabled){
            if(!isProductionEnabled && !isConsumptionEnabled && !isGeneratorConfigured){
                context.getString(R.string.FT_meter_status_not_enabled_with_storage)
            }else if (!isProductionEnabled && !isConsumptionEnabled) {
                if(isGeneratorConfigured){
                    when{
                        !isProductionEnabled && !isConsumptionEnabled-> context.getString(R.string.FT_production_consumption_storage_meter_status_not_enabled)
                        !isProductionEnabled -> context.getString(R.string.FT_production_storage_meter_status_not_enabled)
                        !isConsumptionEnabled -> context.getString(R.string.FT_consumption_storage_meter_status_not_enabled)
                        else -> context.getString(R.string.FT_storage_meter_status_not_enabled)
                    }
                }else {
                    context.getString(R.string.FT_storage_meter_status_not_enabled)
                }
            } else if (!isProductionEnabled) {
                if(!isGeneratorConfigured){
                    context.getString(R.string.FT_production_storage_gen_meter_status_not_enabled)
                }else {
                    context.getString(R.string.FT_production_storage_meter_status_not_enabled)
                }
            } else if (!isConsumptionEnabled) {
                if(!isGeneratorConfigured){
                    context.getString(R.string.FT_consumption_storage_gen_meter_status_not_enabled)
                }else {
                    context.getString(R.string.FT_consumption_storage_meter_status_not_enabled)
                }
            } else if (!isGeneratorConfigured){
                context.getString(R.string.FT_storage_gen_meter_status_not_enabled)
            }else {
                context.getString(R.string.FT_storage_meter_status_not_enabled)
            }
        }else {
            // Without the storage case: all three flags false give the gen-meter variant, while
            // production and consumption off with a generator configured give
            // FT_meter_status_not_enabled.
            if(!isProductionEnabled && !isConsumptionEnabled && !isGeneratorConfigured){
                context.getString(R.string.FT_meter_status_not_enabled_with_gen_meter)
            }else if (!isProductionEnabled && !isConsumptionEnabled) {
                context.getString(R.string.FT_meter_status_not_enabled)
            } else if (!isProductionEnabled) {
                if(!isGeneratorConfigured){
                    context.getString(R.string.FT_production_gen_meter_status_not_enabled)
                }else {
                    context.getString(R.string.FT_production_meter_status_not_enabled)
                }
            } else if (!isConsumptionEnabled) {
                if(!isGeneratorConfigured){
                    context.getString(R.string.FT_consumption_gen_meter_status_not_enabled)
                }else {
                    context.getString(R.string.FT_consumption_meter_status_not_enabled)
                }
            } else {
                // Reached whenever production and consumption are both enabled, whether or not a
                // generator is configured.
                context.getString(R.string.FT_gen_meter_status_not_enabled)
            }
        }
    }

    /**
     * Runs the three fetches at the same time and waits for all before updateSkipDischargeStep, so
     * that step sees every result. If any fetch throws, the launch fails, the other fetches are
     * cancelled and the step is skipped.
     */
    fun getPcsAndPelData(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val zalleRioData = async { fetchZalleRioData(this@LiveStatusRepo, context) }
            val pcsData = async { fetchPcsData(this@LiveStatusRepo, context) }
            val pelData = async { fetchPelData(this@LiveStatusRepo, context) }
            zalleRioData.await()
            pcsData.await()
            pelData.await()
            // updateSkipDischargeStep runs on Main, where LiveData can be written with value.
            withContext(Dispatchers.Main) {
                updateSkipDischargeStep()
            }
        }
    }

    /**
     * The outcome goes to PcsDataCallback, which receives this repo and the listener.
     */
    fun getPcsData(context: Context, callCompleteListener: CallCompleteListener<Boolean>?) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getPcsDetail()
        call.enqueue(PcsDataCallback(callCompleteListener, this))
    }

    fun getPelData(context: Context, callCompleteListener: CallCompleteListener<Boolean>?) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getPELData()
        call.enqueue(PelDataCallback(callCompleteListener, this))
    }

    /**
     * Shows the fetching message, loads ensemble inventory and firmware update state at the same
     * time, clears loading, then checks DC switch conditions.
     */
    fun getInventoryFirmwareUpdateStateAndCheckDCSwitchConditions(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // The loading UI must be changed on Main; the fetches below go back to IO.
            withContext(Dispatchers.Main) {
                showFetchingEnsembleData(context)
            }
            val ensembleInventory = async { fetchEnsembleInventory(this@LiveStatusRepo, context) }
            val firmwareUpdateState = async { fetchFirmwareUpdateState<EnsembleUpdateStateData?>(context) }
            ensembleInventory.await()
            firmwareUpdateState.await()
            withContext(Dispatchers.Main) {
                resetLoading()
            }
            // Runs on the IO dispatcher after loading is reset, so it can read the inventory and
            // firmware state fetched above.
            checkDCSwitchConditions(context)
        }
    }

    /**
     * Refetches inventory and posts the DC switch result. While the retry flag is set, an
     * IN_PROGRESS retry message is posted first, then ERROR if a switch is still off or COMPLETE
     * if all are on.
     */
    fun fetchEnchargeDCSwitchState(context: Context) {
        if (enchargeDCSwitchStatusRetry) {
            val preConditionResponse = PreConditionResponse(
                PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR,
                PreConditionState.IN_PROGRESS,
                context.getString(R.string.FT_encharge_dc_switch_off_status_message_retry),
                false
            )
            enchargeDCSwitchStatusData.postValue(preConditionResponse)
        }

        // postValue is used throughout, so this method can be called from any thread.
        CoroutineScope(Dispatchers.IO).launch {
            val fetchEnsembleInventory = async { fetchEnsembleInventory(this@LiveStatusRepo, context) }
            fetchEnsembleInventory.await()
            // This reads the inventory that fetchEnsembleInventory stored in
            // SiteDataManager, so it must come after the await.
            if (checkEnchargeDCSwitchStatus(SiteDataManager.getInstance().ensembleInventory)) {
                Timber.i("Encharge DC switch Error state show")
                // Set from the IO thread; a later call reads it before its own inventory fetch.
                enchargeDCSwitchStatusRetry = true
                val preConditionResponse = PreConditionResponse(
                    PreConditionType.ENCHARGE_DC_SWITCH_STATUS_ERROR,
                    PreConditionState.ERROR,
                    context.getString(R.string.FT_encharge_dc_switch_off_status_message),
                    false
                )
                enchargeDCSwitchStatusData.postValue(preConditionResponse)
            } else {
                if (enchargeDCSwitchStatusRetry) {
                    Timber.i("Encharge DC switch Error state hide")
                    enchargeDCSwitchStatusRetry = false
                    val successMessage = PreConditionResponse(
                        PreConditionType.ENCHARGE_DC_SWITCH_STATUS_SUCCESS,
                        PreConditionState.COMPLETE,
                        context.getString(R.string.FT_encharge_dc_switch_off_status_message),
                        false
                    )
                    enchargeDCSwitchStatusData.postValue(successMessage)
                }
            }
        }
    }

    /**
     * True when any device in an ENCHARGE inventory entry reports dcSwitchOff == true. A null
     * dcSwitchOff counts as on. Example: devices A(false), B(null), C(true) returns true at C.
     */
    private fun checkEnchargeDCSwitchStatus(ensembleInventory: List<EnsembleInventory>?) : Boolean {
        if (ensembleInventory.isNullOrEmpty())
            return false

        val inventories = ArrayList<EnsembleInventory>()
        // Matching uses the enum name, so only entries whose type string equals it exactly are
        // kept.
        ensembleInventory.forEach { inventory ->
            if (inventory.type.equals(EnsembleInventory.DeviceType.ENCHARGE.name)) {
                inventories.add(inventory)
            }
        }

        // Only the first ENCHARGE entry is checked here: a non-null but empty device list ends the
        // check with false. A null list skips this and goes on to the loop.
        if (inventories.getOrNull(0)?.devices != null && inventories.getOrNull(0)?.devices.isNullOrEmpty()) {
            Timber.i("No Encharges in inventory, hence returning false")
            return false
        }

        inventories.forEach { enchargeStatus ->
            enchargeStatus.devices?.forEach { encharge ->
                Timber.i("Encharge in Inventory, ${encharge.serialNum} : DC Switch state -> ${encharge.dcSwitchOff}, Version : ${encharge.version}")

                // If any encharge dc switch is off then returning true
                if (encharge.dcSwitchOff == true)
                    return true
            }
        }
        return false
    }

    /**
     * Rebuilds SiteDataManager.provisionedEnchargesSerialNumbers as the serials that the system
     * lists under this gateway and that the inventory reports in a permissible admin state.
     * Example: system {A, B} and inventory with A permissible and B not gives [A].
     */
    fun checkEnchargeStateForHealthCheck(inventoryList: List<EnsembleInventory>?, currentEnvoySerialNumber: String?){
        // When the system has no Encharges the shared list is left as it was, not cleared.
        if (!getSystemData().value?.encharges.isNullOrEmpty()) {
            val enchargeSerialNumberList = ArrayList<SerialNum>()
            // Cleared before refilling so serials from an earlier gateway or run do not remain.
            SiteDataManager.getInstance().provisionedEnchargesSerialNumbers.clear()
            getSystemData().value?.encharges?.forEach {
                if (it.reportingEnvoy == currentEnvoySerialNumber) {
                    enchargeSerialNumberList.add(SerialNum(DeviceType.ENCHARGE.id, it.serialNumber))
                }
            }
            val validEnchargeSerialNumberList = ArrayList<String?>()
            inventoryList?.forEach { inventory ->
                if (inventory.type.equals("ENCHARGE")) {
                    inventory.devices?.forEach { devs ->
                        Timber.i("[Encharge Health Check] encharge SN -> ${devs.serialNum} admin state -> ${devs.adminStateStr}")
                        // A device outside permissibleStates is left out even when the system
                        // lists it.
                        if (Constants.EnchargeHealthCheckStates.permissibleStates.contains(devs.adminStateStr))
                            validEnchargeSerialNumberList.add(devs.serialNum)
                    }
                }
            }

            Timber.i("[Encharge Health Check] Encharge from ensemble inventory -> $validEnchargeSerialNumberList")
            // Nested match with no de-duplication: a serial that appears twice in the inventory is
            // added twice.
            validEnchargeSerialNumberList.forEach { enchargeSerial ->
                enchargeSerialNumberList.forEach { enchargeData ->
                    if (enchargeSerial == enchargeData.serialNum) {
                        SiteDataManager.getInstance().provisionedEnchargesSerialNumbers.add(enchargeSerial)
                    }
                }
            }
        }
    }

    /**
     * A running software update takes priority over inventory collection; an empty string means no
     * siteSync or neither activity.
     */
    private fun getMessageForESSProgress(context: Context): String{
        val progressMsg = when(SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync) {
            null -> {""}
            else ->{ if (SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.isSoftwareUpdateInProgress() == true)
                context.getString(R.string.functional_test_firmware_upgrade_progress)
            else if(SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync?.isInventoryCollectionInProgress() == true)
                context.getString(R.string.envoy_gathering_info)
            else ""}
        }
        Timber.i("Ess progress message : $progressMsg")
        return progressMsg
    }

    /**
     * Returns Triple(progress, formatted time left, latest bytes per second), read by callers as
     * first, second and third. Values are filled only when currentStatus is 0; otherwise, or when
     * siteSync is null, all three are empty.
     */
    private fun getTimeLeftESSProgress(context: Context): Triple<String, String, String>{
        val ess = SiteDataManager.getInstance().ensembleFirmwareInfo?.siteSync
        val timeLeft = when(ess){
            null->{Triple("","","")}
            else->{
                Timber.i("Ess currentStatus: ${ess.currentStatus}")
                // Any other currentStatus, including null, gives the empty triple.
                val isIntelIQ = ess.currentStatus == 0
                if(isIntelIQ){
                    val timeLeft = Utility.getFormattedTime(context, ess.estimatedTimeLeft) ?: ""
                    val progress = ess.progress ?: ""
                    val latestBytesPerSec = ess.latestBytesPerSec ?: ""
                    Timber.i("""
            Ess timeLeft: $timeLeft
            Ess progress: $progress
            Ess latestBytesPerSec: $latestBytesPerSec
        """.trimIndent())
                    Triple(progress, timeLeft, latestBytesPerSec)
                }else{
                    Triple("","","")
                }

            }
        }
        return timeLeft
    }
    /**
     * The pairing check runs after the firmware state callback whatever its outcome, since both
     * callback arguments are ignored.
     */
    fun refreshEssUpdateStatus(context: Context, system: EnSystem?, currentEnvoySerialNumber: String,isAutoRetry: Boolean, firmwareUpdateInProgress: Boolean) {
        Timber.i("refreshEssUpdateStatus..")
        getFirmwareUpdateState(context) { _, _ ->
            Timber.i("call Ensemble Pairing..")
            getEnsemblePairing(context, null, system, currentEnvoySerialNumber, isAutoRetry, firmwareUpdateInProgress)
        }
    }
    /**
     * Same sequence as refreshEssUpdateStatus, but ends in the Solrovo-only pairing check.
     */
    fun refreshEssUpdateStatusForFuncValidation(context: Context, system: EnSystem?, currentEnvoySerialNumber: String,isAutoRetry: Boolean, firmwareUpdateInProgress: Boolean) {
        Timber.i("refreshEssUpdateStatus for func validation..")
        getFirmwareUpdateState(context) { _, _ ->
            Timber.i("call Ensemble Pairing for func validation..")
            getSolrovoPairingStatus(context, null, system, currentEnvoySerialNumber, isAutoRetry, firmwareUpdateInProgress)
        }
    }

    /**
     * Stores each device's part number in preferences, keyed by its serial, then updates the DER
     * mapping. A failed call only logs, so the mapping update is skipped.
     */
    fun getEnsembleStatus(context: Context) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getEnsembleStatus()
        call.enqueue(object : ApiCallback<EnsembleStatusResponse>() {
            override fun onSuccess(response: EnsembleStatusResponse?, headers: Headers) {
                // Keys and values are cast directly, so an entry that is not a String to
                // GridModeInfo throws a ClassCastException inside the callback.
                response?.inventory?.serialNums?.forEach { entry: Map.Entry<*, *> ->
                    val serialNumber = entry.key as String
                    val gridModeInfo = entry.value as GridModeInfo
                    // An empty part number is skipped, so a previously stored value for that
                    // serial stays.
                    if (gridModeInfo.partNumber.isNotEmpty()) {
                        PreferencesManager.getInstance(context)
                            ?.storeValue(serialNumber, gridModeInfo.partNumber)
                    }
                }
                updateDerMappingBeforeOffGrid(context)
                Timber.i("EnchargeStatus API fetched [Envoy] before functional validation successfully")
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("EnchargeStatus Data API fetched [Envoy] before functional validation failed")
            }
        })
    }

    /**
     * Shares the ensemble status request with getEnsembleStatus, but hands the response to
     * EnchargeMultimodeGridStatusCallback, which receives the listener.
     */
    fun getEnchargeMultimodeGridStatus(context: Context, callCompleteListener: CallCompleteListener<EnsembleStatusResponse>?){
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getEnsembleStatus()
        call.enqueue(EnchargeMultimodeGridStatusCallback(callCompleteListener))
    }

    /**
     * onResult is passed to EnsembleInventoryHealthCheckCallback together with this repo and the
     * gateway serial.
     */
    internal fun getEnsembleInventory(context: Context, currentEnvoySerialNumber: String, onResult: () -> Unit) {
        val client = EnvoyApiClientHelper.getClient(context)!!
        val call = client.getEnsembleInventory()
        call.enqueue(EnsembleInventoryHealthCheckCallback(onResult, this, currentEnvoySerialNumber, context))
    }

    /**
     * Reads the provision status, parses pairing from it with the optional ensemble status and the
     * Solrovo DER2 relay state, then classifies readiness in getPreConditionSuccessResponse.
     */
    private suspend fun getPreConditionResponse(
        context: Context,
        currentEnvoySerialNumber: String,
        firmwareUpdateInProgress: Boolean,
        systemCategory: SystemCategory,
        response: EnsembleStatusResponse?
    ): PreConditionResponse {
        val provisionStatus = EnvoyApiWrapper.getInstance(context, getSystemData().value, currentEnvoySerialNumber)?.getProvisionStatus()
        // A null wrapper or a failed result both give an ENSEMBLE_STATUS ERROR with no check-again
        // or auto retry.
        if (provisionStatus == null || !provisionStatus.isSuccess) {
            setError(
                context.getString(R.string.unknown),
                Exception(provisionStatus?.exceptionOrNull()?.localizedMessage),
                ErrorShow.NONE,
                errorType = ErrorType.ENVOY
            )
            return PreConditionResponse(
                PreConditionType.ENSEMBLE_STATUS,
                PreConditionState.ERROR,
                context.getString(R.string.FT_ensemble_status_failure),
                false,
                false,
                false
            )
        }
        val responseData = provisionStatus.getOrNull()
        Timber.i("Ensemble Pairing data fetched %s", responseData?.serialNums.toString())
        Timber.i("Firmware Update InProgress : %s", firmwareUpdateInProgress)
        // The relay flag is null when it does not apply to this system; how a null is used is up
        // to parseEnsemblePairingResponse.
        val ensemblePairingStatus = LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
            getSystemData(),
            responseData,
            currentEnvoySerialNumber,
            response,
            isSolrovoDer2Closed(context)
        )
        return getPreConditionSuccessResponse(context, currentEnvoySerialNumber, ensemblePairingStatus, firmwareUpdateInProgress, systemCategory)
    }

    /**
     * Turns pairing counts, system category, Solrovo firmware version and ESS update progress into
     * one ENSEMBLE_STATUS result. The when below picks a base state and message; the block after
     * it may replace them with update progress or a grid propagation error.
     */
    private fun getPreConditionSuccessResponse(
        context: Context,
        currentEnvoySerialNumber: String,
        ensembleFTPairingStatus: EnsembleFTPairingStatus,
        firmwareUpdateInProgress: Boolean,
        systemCategory: SystemCategory
    ): PreConditionResponse {
        val isSolrovoReady = ensembleFTPairingStatus.isSolrovoReady
        val areAllEnchargeReady = ensembleFTPairingStatus.areAllEnchargeReady
        val numberofEnchargeReady = ensembleFTPairingStatus.numberofEnchargeReady
        val numberofL1EnchargesReady = ensembleFTPairingStatus.numberofL1EnchargesReady
        val totalL1Encharges = ensembleFTPairingStatus.totalL1Encharges
        var state = PreConditionState.IN_PROGRESS
        var message = context.getString(R.string.loading)
        val isEnchargeOnly = systemCategory == SystemCategory.ENCHARGE_ONLY
        val isEnsemble = systemCategory == SystemCategory.ENSEMBLE || systemCategory == SystemCategory.ROW
        // Built only to find the minimum Solrovo version for the current ESS upgrade type.
        val envoyUpgradeHelper = EnvoyUpgradeHelper(
            context,
            SiteDataManager.getInstance().site,
            SiteDataManager.getInstance().connectedEnvoySerial,
            false
        )
        val ensembleFirmwareInfo = SiteDataManager.getInstance().ensembleFirmwareInfo
        val essSolrovoVersionFromInventoryApi = PreferencesManager.getInstance(context)?.essSolrovoVersionFromInventoryApi
        val formattedEnsembleVersion = SystemUtils.getFormattedEnsembleVersion(essSolrovoVersionFromInventoryApi, "/")
        val minSolrovoVersion = envoyUpgradeHelper.getMinSolrovoVersion(envoyUpgradeHelper.getEnsembleVersionForEssUpgrade().type)
        val hasSolrovo = getSystemData().value?.getEnpowersOfConnectedEnvoy(currentEnvoySerialNumber)?.isNotEmpty() == true
        val hasEssSolrovoVersion = !formattedEnsembleVersion.isNullOrBlankOrNaOrNullString()
        val hasMinSolrovoVersion = !minSolrovoVersion.isNullOrBlankOrNaOrNullString()
        // Computed even when a version is blank, but only used together with the two presence
        // checks. Example: "8.2.0" against a minimum of "8.1.0" counts as at least the minimum.
        val isInventoryVersionAtLeastMin = EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
            Version(formattedEnsembleVersion),
            Version(minSolrovoVersion)
        )
        // When the system has no Solrovo, the version requirement counts as met.
        val hasSolrovoWithAtLeastMinVersion =
            !hasSolrovo || (hasEssSolrovoVersion && hasMinSolrovoVersion && isInventoryVersionAtLeastMin)
        // siteSync missing counts as no update in progress.
        val isUpdateInProgress = ensembleFirmwareInfo?.siteSync?.isOverallEssUpdateInProgress() == true
        Timber.i("""
            Current Envoy Sn: $currentEnvoySerialNumber
            Has Solrovo: $hasSolrovo
            Ess Solrovo Version from Inventory: $essSolrovoVersionFromInventoryApi
            Ess Solrovo version: $formattedEnsembleVersion
            Min Solrovo Version: $minSolrovoVersion
            Is Inventory Solrovo Version >= Min Solrovo Version: $isInventoryVersionAtLeastMin
            hasSolrovoWithAtLeastMinVersion: $hasSolrovoWithAtLeastMinVersion
            isUpdateInProgress: $isUpdateInProgress
            isEnsemble: $isEnsemble
            totalSolrovo: ${ensembleFTPairingStatus.totalSolrovo}
        """.trimIndent())

        // resultState is the classified state, while state stays IN_PROGRESS unless the final else
        // block copies resultState into it.
        var resultState: PreConditionState
        var doCheckAgain = false
        var isPartiallyReady = false
        var autoRetry = false
        when {
            // The branches are checked in order, so the first match wins. Too old an Solrovo
            // version blocks everything unless an upgrade is already running.
            !isUpdateInProgress && !hasSolrovoWithAtLeastMinVersion -> {
                message = context.getString(R.string.ensemble_upgrade_not_started)
                resultState = PreConditionState.ERROR
            }
            // A Solrovo in the system but none counted in pairing is an error for ensemble and ROW
            // sites.
            isEnsemble && hasSolrovo && ensembleFTPairingStatus.totalSolrovo == 0 -> {
                message = context.getString(R.string.FT_Solrovo_not_found)
                resultState = PreConditionState.ERROR
            }
            // Any ensemble site with zero Encharges in pairing is an error, with or without a
            // Solrovo.
            isEnsemble && ensembleFTPairingStatus.totalEncharge == 0 -> {
                message = context.getString(R.string.FT_Encharge_not_found)
                resultState = PreConditionState.ERROR
            }
            isEnsemble && hasSolrovo && isSolrovoReady && areAllEnchargeReady -> {
                message = context.getString(R.string.FT_ensemble_status_devices_ready)
                resultState = PreConditionState.COMPLETE
            }
            ((isEnsemble && !hasSolrovo) || isEnchargeOnly) && areAllEnchargeReady -> {
                message = context.getString(R.string.FT_encharge_only_status_devices_ready)
                resultState = PreConditionState.COMPLETE
            }
            // Solrovo and Encharges both not ready is an error, not a retry.
            isEnsemble && hasSolrovo && !isSolrovoReady && !areAllEnchargeReady -> {
                message = context.getString(R.string.FT_Ensemble_devices_not_ready)
                resultState = PreConditionState.ERROR
            }
            // Only the Solrovo is behind, so the result is RETRY with a check-again request.
            isEnsemble && hasSolrovo && !isSolrovoReady -> {
                message = context.getString(R.string.FT_ensemble_status_solrovo_not_ready)
                resultState = PreConditionState.RETRY
                doCheckAgain = true
            }
            // A non-encharge-only system that is not ensemble, or whose Solrovo is not ready,
            // stays IN_PROGRESS with the loading message.
            !isEnchargeOnly && (!isEnsemble || (hasSolrovo && !isSolrovoReady)) -> {
                // resultState keeps the initial IN_PROGRESS and the message stays the loading
                // text.
                resultState = state
            }
            // No Encharge ready, or, on a ROW site with the phase-validation gate on, no L1
            // Encharge ready while L1 Encharges exist. This is the only branch that requests auto
            // retry before the update handling.
            numberofEnchargeReady == 0 || (numberofL1EnchargesReady == 0 && totalL1Encharges > 0
                    && AbGatingManager.isAbGatedFor(context, "ITK_ROW_Phase_Validation")
                    && systemCategory == SystemCategory.ROW) -> {
                message = context.getString(R.string.FT_ensemble_status_encharge_not_ready)
                resultState = PreConditionState.RETRY
                autoRetry = true
                doCheckAgain = true
            }
            // Zero was caught above, so this covers a negative count or all ready, and leaves
            // IN_PROGRESS with the loading text.
            numberofEnchargeReady <= 0 || areAllEnchargeReady -> {
                resultState = state
            }
            else -> {
                // Some but not all Encharges ready. Example: ensemble with Solrovo ready and 2 of
                // 3 ready skips every earlier branch, picks the ensemble plural with quantity 2
                // and arguments 2 and 3, and returns INCOMPLETE with partial-ready and check-again
                // set.
                message = if (isEnsemble && hasSolrovo) {
                    context.resources?.getQuantityString(
                        R.plurals.FT_ensemble_status_not_all_devices_ready,
                        numberofEnchargeReady,
                        numberofEnchargeReady,
                        ensembleFTPairingStatus.totalEncharge
                    ).toString()
                } else {
                    context.resources?.getQuantityString(
                        R.plurals.FT_encharhe_only_status_not_all_devices_ready,
                        numberofEnchargeReady,
                        numberofEnchargeReady,
                        ensembleFTPairingStatus.totalEncharge
                    ).toString()
                }
                resultState = PreConditionState.INCOMPLETE
                isPartiallyReady = true
                doCheckAgain = true
            }
        }

        var second = ""
        var first = ""
        var third = ""
        // The progress message is looked up only while an update runs.
        val essProgressMessage = if (isUpdateInProgress) getMessageForESSProgress(context) else ""
        if (isUpdateInProgress && !essProgressMessage.isNullOrBlankOrNaOrNullString()) {
            // An ESS upgrade is running: stay in progress and show its progress
            message = "$message. $essProgressMessage"
            // Each call re-reads SiteDataManager, so the three parts come from three separate
            // reads. These values are used only while an update message is shown.
            second = getTimeLeftESSProgress(context).second
            first = getTimeLeftESSProgress(context).first
            third = getTimeLeftESSProgress(context).third
            // While updating, manual re-checks are turned off and auto retry is on. Example: a
            // Solrovo-not-ready RETRY during an update returns IN_PROGRESS with "…not ready.
            // <progress>".
            doCheckAgain = false
            autoRetry = true
        } else if (!isUpdateInProgress && ensembleFTPairingStatus.solrovoGridPropagationStatus
            && resultState != PreConditionState.ERROR) {
            // A grid propagation problem replaces the message and asks to check again, but the
            // state stays IN_PROGRESS instead of resultState.
            message = context.getString(R.string.FT_solrovo_status_grid_error)
            doCheckAgain = true
        } else {
            // Only on this path does the classified state reach the response.
            state = resultState
        }
        // The last three arguments are passed as time left, progress and bytes per second,
        // matching the triple order second, first, third.
        return PreConditionResponse(
            PreConditionType.ENSEMBLE_STATUS,
            state,
            message,
            doCheckAgain,
            isPartiallyReady,
            autoRetry,
            second,
            first,
            third
        )
    }

    /**
     * Returns whether the Solrovo DER2 relay contacts are closed, or null when the system lacks
     * Encharges or Solrovos, when system data is missing, when no relay state can be read, or for
     * an R3 site that is neither ROW nor NA Ensemble 3.
     */
    private suspend fun isSolrovoDer2Closed(context: Context): Boolean? {
        var isRelayClosed: Boolean? = null
        val shouldCheckDer2RelayState = getSystemData().value?.let {
            !it.encharges.isNullOrEmpty() && !it.solroVo.isNullOrEmpty()
        }
        Timber.i("shouldCheckDer2RelayState: $shouldCheckDer2RelayState")
        // Null or false both mean the check does not apply.
        if (shouldCheckDer2RelayState != true) return null
        // Makes a separate inventory request on IO; any failure there gives null.
        val solrovoRelayState = getSolrovoRelayState(EnvoyApiClientHelper.getClient(context))
        Timber.i("solrovoRelayState: $solrovoRelayState")
        if (solrovoRelayState != null) {
            // Each Solrovo revision reports its DER2 relay contacts on different bits
            if (getSystemData().value?.hasAnySolrovoR2(context) == true) {
                Timber.i("solrovoRelayState: Has Solrovo R2")
                // R2 counts as closed only when both bit 6 and bit 7 are set; one of them alone
                // gives false.
                isRelayClosed = solrovoRelayState.isBitSetAt(6) && solrovoRelayState.isBitSetAt(7)
            } else if (getSystemData().value?.hasAnySolrovoR3(context) == true) {
                Timber.i("solrovoRelayState: Has Solrovo R3")
                if (getSystemData().value?.getSystemCategory(context) == SystemCategory.ROW) {
                    Timber.i("solrovoRelayState: Has Solrovo R3 ROW site")
                    // R3 on a ROW site uses bits 0 and 1, both required.
                    isRelayClosed = solrovoRelayState.isBitSetAt(0) && solrovoRelayState.isBitSetAt(1)
                } else if (getSystemData().value?.isEnsemble3NaByCountryAndAbFlag(context) == true) {
                    Timber.i("solrovoRelayState: Has Solrovo R3 NA site")
                    isRelayClosed = solrovoRelayState.isBitSetAt(6) && solrovoRelayState.isBitSetAt(7)
                } else {
                    // The result stays null for this R3 case.
                    Timber.i("solrovoRelayState: Has Solrovo R3")
                }
            } else {
                Timber.i("solrovoRelayState: Has Solrovo R1")
                // Any system that is neither R2 nor R3 is treated as R1 and uses bits 4 and 5.
                isRelayClosed = solrovoRelayState.isBitSetAt(4) && solrovoRelayState.isBitSetAt(5)
            }
            Timber.i("relayState result: $isRelayClosed")
        }
        return isRelayClosed
    }

    /**
     * Solrovo-only variant of the pairing check, parsed without ensemble status. Only solar-only
     * systems get RETRY or COMPLETE; others stay IN_PROGRESS with the loading text.
     */
    suspend fun getSolrovoPairingStatus(
        context: Context,
        currentEnvoySerialNumber: String,
        firmwareUpdateInProgress: Boolean,
        systemCategory: SystemCategory?
    ):PreConditionResponse{
        val response= EnvoyApiWrapper.getInstance(context, getSystemData().value,currentEnvoySerialNumber)?.getProvisionStatus()
        val responseData = response?.getOrNull()
        // A null response means EnvoyApiWrapper.getInstance returned null; it takes the same error
        // path as a failed call.
        return if (response != null && response.isSuccess) {
            Timber.i("Solrovo Pairing data fetched ${responseData?.serialNums.toString()}")
            Timber.i("Firmware Update InProgress : $firmwareUpdateInProgress")
            val ensemblePairingData = LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
                getSystemData(),
                responseData,
                currentEnvoySerialNumber,
                null
            )
            val isSolroVoReady = ensemblePairingData.isSolrovoReady

            var state = PreConditionState.IN_PROGRESS
            var message = context.getString(R.string.loading)
            var resultState = state
            var doCheckAgain = false
            if(getSystemData().value?.isSolarOnlySystem(context) == true) {
                if (!isSolroVoReady) {
                    doCheckAgain = true
                    resultState = PreConditionState.RETRY
                    message = context.getString(R.string.FT_ensemble_status_solrovo_not_ready)
                } else {
                    doCheckAgain = false
                    resultState = PreConditionState.COMPLETE
                    message = context.getString(R.string.FT_solrovo_ready)
                }
            }
            // During an update the message gets the upgrade note, a re-check is requested and the
            // state stays IN_PROGRESS, even when the Solrovo is ready.
            if (firmwareUpdateInProgress) {
                message = "$message. ${context.getString(R.string.functional_test_firmware_upgrade_progress)}"
                doCheckAgain =true
            } else {
                state = resultState
            }
            // doCheckAgain is passed twice, so check-again and auto retry always match.
            PreConditionResponse(
                PreConditionType.SOLROVO_STATUS,
                state,
                message,
                doCheckAgain,
                false,
                doCheckAgain,
                getTimeLeftESSProgress(context).second,
                getTimeLeftESSProgress(context).first,
                getTimeLeftESSProgress(context).third
            )
        } else {
            // On failure responseData is whatever getOrNull returns for the failed result, and
            // that is what gets logged.
            Timber.i("Solrovo Pairing data Error $responseData")
            setError(
                context.getString(R.string.FT_solrovo_status_failure),
                Exception("$responseData"),
                ErrorShow.NONE,
                errorType = ErrorType.ENVOY
            )
            PreConditionResponse(
                PreConditionType.SOLROVO_STATUS,
                PreConditionState.ERROR,
                context.getString(R.string.FT_solrovo_status_failure),
                false
            )
        }
    }
    /**
     * Returns the launched Job, so callers can cancel it. Only a system with both a Solrovo and an
     * Encharge waits for the multimode grid status; the others are evaluated with a null ensemble
     * status.
     */
    open fun getEnsemblePairing (context: Context, callCompleteListener: CallCompleteListener<PreConditionResponse>?, system: EnSystem?, currentEnvoySerialNumber: String, isAutoRetry: Boolean, firmwareUpdateInProgress: Boolean): Job = CoroutineScope(Dispatchers.IO).launch {

        // Only enqueued: the coroutine does not wait for the inventory callback, so the pairing
        // evaluation below can run before it finishes.
        getEnsembleInventory(context, currentEnvoySerialNumber) {}
        withContext(Dispatchers.Main) {
            // Must run on Main because it updates the UI state.
            setEnsemblePairingInProgress(isAutoRetry, context)
        }

        // The multimode grid status is fetched only when the system has both an Solrovo and an
        // Encharge; otherwise pairing is evaluated with no ensemble status.
        val hasAtLeastSolrovoAndEncharge = system
            ?.let { it.isSystemHasSolrovo && it.isSystemHasEncharge}?:false
        if (hasAtLeastSolrovoAndEncharge){
            Timber.d("System has Solrovo and Enharge. check get Encharge Multimode Grid Status..")
        } else {
            // Pairing is evaluated straight away with no ensemble status, and return@launch ends
            // the coroutine.
            requestEnsemblePairingStatus(context, system, currentEnvoySerialNumber,  callCompleteListener, firmwareUpdateInProgress, ensembleStatusResponse = null)
            return@launch
        }

        // Suspends until the callback fires. A failed request resumes with null data, so pairing
        // still runs, without ensemble status.
        val ensembleStatusResponse = suspendCancellableCoroutine<EnsembleStatusResponse?> { continuation ->
            getEnchargeMultimodeGridStatus(context, object : CallCompleteListener<EnsembleStatusResponse> {
                override fun onComplete(isSuccess: Boolean, data: EnsembleStatusResponse?) {
                    // If the coroutine was cancelled while waiting, the value is not delivered and
                    // the coroutine does not continue.
                    continuation.resume(data, onCancellation = {continuation.cancel()})
                }
            })
        }
        requestEnsemblePairingStatus(context,system, currentEnvoySerialNumber, callCompleteListener, firmwareUpdateInProgress, ensembleStatusResponse)
    }

    /**
     * Non-suspend entry that runs solrovoPairingStatusBlock in a new IO scope; results reach the
     * caller only through the listener it receives.
     */
    fun getSolrovoPairingStatus (
        context: Context,
        callCompleteListener: CallCompleteListener<PreConditionResponse>?,
        system: EnSystem?,
        currentEnvoySerialNumber: String,
        isAutoRetry: Boolean,
        firmwareUpdateInProgress: Boolean
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            solrovoPairingStatusBlock(this@LiveStatusRepo,
                system,
                context,
                isAutoRetry,
                currentEnvoySerialNumber,
                firmwareUpdateInProgress,
                callCompleteListener)

        }
    }

    private suspend fun requestEnsemblePairingStatus(context: Context, system: EnSystem?, currentEnvoySerialNumber: String, callCompleteListener: CallCompleteListener<PreConditionResponse>?, firmwareUpdateInProgress: Boolean, ensembleStatusResponse: EnsembleStatusResponse?) {
        val systemCategory = system?.getSystemCategory(context)
        // A null system or a system with no category gives a null result, reported as isSuccess
        // false.
        val result = if (system != null && systemCategory != null)
            getPreConditionResponse(context, currentEnvoySerialNumber, firmwareUpdateInProgress, systemCategory, ensembleStatusResponse)
        else null
        // The listener is always called on Main, so it can write LiveData directly.
        withContext(Dispatchers.Main) {
            callCompleteListener?.onComplete(result != null, result)
        }
    }

    /**
     * Changes the given request in place and returns the same instance, or null when envoyTariff
     * is null. A null tariff inside is left untouched, and a null vls sets veryLowSoc to null.
     */
    private fun getTariffForFT(
        envoyTariff: TariffRequest?,
        mode: String,
        soc: Float,
        vls:Float?
    ): TariffRequest? {
        return envoyTariff?.apply {
            tariff?.storageMode = mode
            tariff?.reservedSoc = soc
            tariff?.veryLowSoc = vls
        }
    }
    /**
     * Sends a functional-validation tariff built from envoyTariff, changing that object in place,
     * and logs the settings sent. On success the backup settings are updated from the gateway's
     * reply.
     */
    fun updateBackupForTariffFT(
        context: Context,
        envoyTariff: TariffRequest,
        mode: String,
        soc: Float,
        vls: Float? =null
    ){
        getTariffForFT(envoyTariff, mode, soc, vls)?.also { tariffForFT ->
            val proceedWithEnchargeHealthTest = AbGatingManager.isAbGatedFor(context, "ITK_Encharge_Health_Test")
            val provisionedEnchargesList = SiteDataManager.getInstance().provisionedEnchargesSerialNumbers
            Timber.i("proceedWithEnchargeHealthTest: $proceedWithEnchargeHealthTest  provisionedEnchargesList size: ${provisionedEnchargesList.size}")
            // Grid charging is forced on only when some Encharges are provisioned and the health
            // test gate is on; otherwise the value read from the gateway is sent unchanged.
            if (provisionedEnchargesList.size > 0 && proceedWithEnchargeHealthTest) {
                tariffForFT.tariff.chargeFromGrid = true
            }
            Timber.i("setTariff")
            EnvoyTariffApiCallAdapterImpl.getInstance(context)
                .sendTariffToEnvoy(context, getSystemData().value,
                    tariffForFT,
                    object : ApiCallback<TariffRequest>() {
                        override fun onSuccess(response: TariffRequest?, headers: Headers) {
                            Timber.i("Tariff details [Self-Consumption] sent to envoy before Functional Validation")
                            // Read only for the log line below.
                            val isDCSwitchOffPopUpShownBeforeOffGrid = SiteDataManager.getInstance().site?.isDCSwitchOffPopUpShownBeforeOffGrid
                            Timber.i("Tariff details [Self-Consumption] -> SiteDataManager isDCSwitchOffPopUpShownBeforeOffGrid: $isDCSwitchOffPopUpShownBeforeOffGrid")
                            // Runs in a new IO scope after the callback returns, so the event
                            // below may be logged first.
                            CoroutineScope(Dispatchers.IO).launch {
                                updateBackupForTariff(this@LiveStatusRepo, response, context)
                            }
                            // Logs the settings that were sent, taken from tariffForFT rather than
                            // from the reply.
                            DalvazaEventManager.getInstance(context)?.logEvent(
                                "tariff_updated_to_envoy",
                                DalvazaEventParam(
                                    storageSettingsForLog = tariffForFT.tariff.storageSettingsForLog.toJson(),
                                    source = "functional_validation"
                                )
                            )
                        }

                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            Timber.i("Tariff details [Self-Consumption] to envoy before Functional Validation - Error :")
                            // Shown as a toast; nothing is retried and tariffStatusData is not
                            // changed.
                            setError(context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy), Exception("$response"), ErrorShow.TOAST, errorType = ErrorType.ENVOY)
                        }
                    })
        } ?: let {
            Timber.d("Tariff For FT is null..")
            tariffRequestApiState.value = ApiState.loading(false)
        }
    }

}

/** An NA Ensemble 3 site whose Ensemble 3.0 A/B gate is on. */
private fun EnSystem.isEnsemble3NaByCountryAndAbFlag(context: Context): Boolean =
    AbGatingManager.isAbGatedFor(context, "ITK_Ensemble_3_0") && isEnsemble3NaByCountry()

/** The relay state bits that the gateway's ensemble inventory reports for the Solrovo, or null. */
private suspend fun getSolrovoRelayState(client: EnvoyApiClientHelper.EnvoyApiClient?): Long? =
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        // runCatching turns any request or parsing failure into null. Takes the first SOLROVO
        // inventory entry and, within it, the first device that has a non-null relay bitmask.
        runCatching { client?.getEnsembleInventory()?.execute()?.body() }.getOrNull()
            ?.firstOrNull { it.type == com.dalvaza.installer.model.data.envoy.EnsembleInventory.DeviceType.SOLROVO.name }
            ?.devices?.firstNotNullOfOrNull { it.enpwrRelayStateBm }
    }
