/*
 * Holds the live status and functional test state read from the local Envoy gateway, and exposes
 * each result as MutableLiveData for screens to observe. Most methods get an API service from
 * EnvoyApiClientHelper and enqueue one request. The answer goes to an ApiCallback, either inline
 * or one of the callback classes in this package, which writes into these fields and calls the
 * optional CallCompleteListener. When getClient returns null nothing is enqueued and no listener
 * is called, except in getEnsemblePairing. The tariff steps share state: getEnvoyTariffStatus
 * saves the old battery mode in SiteDataManager. updateBackupForTariffFT and restoreBatteryConfig
 * both build their request from systemData's tariff through getTariffForFT.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.core.data.tariffandstorage.StorageSettings
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.envoy.OldTariffRequest
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusEnableResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DeviceUtils.RelayState
import com.dalvaza.installer.utils.EnsembleFTPairingStatus
import com.dalvaza.installer.utils.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE
import com.dalvaza.installer.utils.LiveStatusUtil.LOADING_SOURCE
import com.dalvaza.installer.utils.PreConditionResponse
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.PreConditionType
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers
import retrofit2.Call
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LiveStatusRepo : SelroBexBaseRepo() {
    val liveStatusData = MutableLiveData<LiveStatusResponse?>()
    /**
     * Relay reads and relay toggles write to separate fields, gridRelayStatusData and
     * gridRelayToggleStatusData.
     */
    val gridRelayStatusData = MutableLiveData<GridRelayResponse?>()
    val gridRelayToggleStatusData = MutableLiveData<GridRelayResponse?>()
    /**
     * LOADING_PROGRESS while a user-started relay read runs; GridRelayStatusCallback sets
     * LOADING_DONE on either outcome.
     */
    val relayProgressState = MutableLiveData<RelayState?>()
    /**
     * Set to LOADING_PROGRESS only for USER requests, but every answer sets LOADING_DONE, whatever
     * the source.
     */
    val liveStatusProgressStatus = MutableLiveData<LIVE_STATUS_PROGRESS_STATE?>()
    /**
     * Result of the connection attempt made in connectToEnvoy.
     */
    val apModeConnectivityStatus = MutableLiveData<Boolean>()
    /**
     * Left unchanged when an auto retry starts, so the screen keeps the last result until the new
     * one arrives.
     */
    val ensemblePairingPreCondition = MutableLiveData<PreConditionResponse?>()
    /**
     * meterStatusData and tariffStatusData go to IN_PROGRESS with the loading text before their
     * request, and the callback's result then replaces that state.
     */
    val meterStatusData = MutableLiveData<PreConditionResponse?>()
    val tariffStatusData = MutableLiveData<PreConditionResponse?>()
    val areMetersEnabledData = MutableLiveData<Boolean>()

    /**
     * Passes its own listener to the base connect, so the result lands in
     * apModeConnectivityStatus, followed by setLoading. The listener argument is not passed on, so
     * callers observe apModeConnectivityStatus instead.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        isEnvoyConnectedInSTAMode: Boolean,
        isRefreshRequest: Boolean,
        listener: StatusListener?,
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            isEnvoyConnectedInSTAMode,
            isRefreshRequest,
            object : StatusListener {
                override fun onComplete(status: Boolean) {
                    apModeConnectivityStatus.value = status
                    setLoading()
                }
            }
        )
    }

    /**
     * Turns the gateway's live data stream on (enable=1) or off (enable=0). After a successful
     * enable it reads the live status again with the same source. For a USER source the progress
     * state therefore goes back to LOADING_PROGRESS until that read ends.
     */
    fun enableLiveStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<LiveStatusEnableResponse?>?,
        source: LOADING_SOURCE,
        isEnable: Boolean,
    ) {
        Timber.i("Enable Live Status API[Envoy] - isEnable :$isEnable")
        if (source == LOADING_SOURCE.USER) {
            liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
        }
        val requestMap = HashMap<String, Int>()
        if (isEnable) {
            requestMap["enable"] = 1
        } else {
            requestMap["enable"] = 0
        }
        val apiService = EnvoyApiClientHelper.getClient(context)
        val call = apiService?.enableLiveStatus(requestMap)
        call?.enqueue(object : ApiCallback<LiveStatusEnableResponse>() {
            override fun onSuccess(body: LiveStatusEnableResponse?, headers: Headers) {
                val responseBody = body
                Timber.i(
                    "Enable Live Status status fetched [Envoy] success - " + responseBody.toString()
                )
                liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                if (isEnable) {
                    getLiveStatus(context, null, source)
                }
                callCompleteListener?.onComplete(true, responseBody)
            }

            override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                Timber.i("Enable Live Status API[Envoy] error - $errorBody")
                liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                // A failed disable only ends the progress and reports false; no error is recorded.
                if (isEnable) {
                    setError(
                        context.getString(R.string.error_live_status_fetch),
                        Exception(errorBody.toString()),
                        ErrorShow.ONSCREEN,
                        type = ErrorType.ENVOY
                    )
                }
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /**
     * Reads the live status. If the stream is reported as disabled, it calls enableLiveStatus
     * instead, which calls back here after enabling. The two keep alternating for as long as the
     * gateway reports disabled. The listener is called only on error; a successful read reaches
     * callers through liveStatusData.
     */
    fun getLiveStatus(
        context: Context,
        callCompleteListener: CallCompleteListener<GridRelayResponse?>?,
        source: LOADING_SOURCE,
    ) {
        if (source == LOADING_SOURCE.USER) {
            liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
        }
        val apiService = EnvoyApiClientHelper.getClient(context)
        val call = apiService?.getLiveStatus()
        call?.enqueue(object : ApiCallback<LiveStatusResponse>() {
            override fun onSuccess(body: LiveStatusResponse?, headers: Headers) {
                val responseBody = body
                val scStream = responseBody?.connection?.scStream
                // equals on a nullable String gives false for null, so a reply without a stream
                // state is published as data.
                if (scStream.equals("disabled")) {
                    Timber.i("Live status data success, but live stream disabled - call enable live stream API")
                    // Passes source on, so a USER read that finds the stream off keeps showing
                    // progress through the enable call.
                    enableLiveStatus(context, null, source, true)
                } else {
                    Timber.i(
                        "Live status data fetch [Envoy] success - " + responseBody.toString()
                    )
                    liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                    liveStatusData.value = responseBody
                }
            }

            override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                Timber.i("Live status data fetch [Envoy] error - $errorBody")
                liveStatusProgressStatus.value = LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                setError(
                    context.getString(R.string.error_live_status_fetch),
                    Exception(errorBody.toString()),
                    ErrorShow.ONSCREEN,
                    type = ErrorType.ENVOY
                )
                callCompleteListener?.onComplete(false, null)
            }
        })
    }

    /** Reads the grid relay state; a user request shows the relay progress until the answer. */
    /** Reads the gateway's meters into [areMetersEnabledData] (both production and consumption on). */
    fun areMetersEnabled(context: Context, callCompleteListener: CallCompleteListener<Any?>?) {
        // With no client nothing is sent, and areMetersEnabledData keeps its value.
        EnvoyApiClientHelper.getClient(context)?.getMeters()
            .enqueueAny(AreMetersEnabledCallback(this, callCompleteListener, context))
    }

    fun getGridRelayStatus(
        context: Context,
        source: LOADING_SOURCE?,
        callCompleteListener: CallCompleteListener<GridRelayResponse?>? = null,
    ) {
        // A null source counts as non-user here.
        if (source == LOADING_SOURCE.USER) relayProgressState.value = RelayState.LOADING_PROGRESS
        EnvoyApiClientHelper.getClient(context)?.getGridRelayStatus()
            .enqueueAny(GridRelayStatusCallback(this, source, context, callCompleteListener))
    }

    /** Asks the Envoy to open or close the grid relay (mains_admin_state). */
    fun toggleGridRelay(
        context: Context,
        gridRelayState: String,
        callCompleteListener: CallCompleteListener<GridRelayResponse?>? = null,
    ) {
        // The state string is sent unchanged under the mains_admin_state key, and
        // ToggleGridRelayCallback stores the reply.
        EnvoyApiClientHelper.getClient(context)?.toggleGridRelay(hashMapOf("mains_admin_state" to gridRelayState))
            .enqueueAny(ToggleGridRelayCallback(this, gridRelayState, context, callCompleteListener))
    }

    /** Functional test precondition: are the production and consumption meters enabled. */
    fun fetchMetersStatus(context: Context, callCompleteListener: CallCompleteListener<Any?>? = null) {
        // Set before the client check, so with no client the precondition stays IN_PROGRESS.
        meterStatusData.value = PreConditionResponse(
            PreConditionType.METER_STATUS, PreConditionState.IN_PROGRESS, context.getString(R.string.loading), false
        )
        EnvoyApiClientHelper.getClient(context)?.getMeters()
            .enqueueAny(FetchMetersStatusCallback(this, callCompleteListener, context))
    }

    /** Functional test precondition: the Envoy's tariff (battery mode), see EnvoyTariffStatusCallback. */
    fun getEnvoyTariffStatus(context: Context, callCompleteListener: CallCompleteListener<OldTariffRequest?>? = null) {
        // As in fetchMetersStatus, IN_PROGRESS is set even when no client is available and nothing
        // is sent.
        tariffStatusData.value = PreConditionResponse(
            PreConditionType.TARIFF_STATUS, PreConditionState.IN_PROGRESS, context.getString(R.string.loading), false
        )
        EnvoyApiClientHelper.getClient(context)?.getTariff()
            .enqueueAny(EnvoyTariffStatusCallback(this, context, callCompleteListener))
    }

    /**
     * Writes the battery mode and reserve saved before the functional test back to the Envoy
     * (defaults: self-consumption, 30); RestoreBatteryConfigCallback clears the saved copy.
     */
    fun restoreBatteryConfig(context: Context) {
        val previous = SiteDataManager.getInstance().previousBatteryConfig
        // Without a saved config it sends self-consumption with reserve 30. Nothing is sent when
        // systemData has no tariff.
        getTariffForFT(previous?.mode ?: "self-consumption", previous?.reserved_soc ?: 30F)?.let { tariff ->
            EnvoyApiClientHelper.getClient(context)?.setTariff(OldTariffRequest(tariff))
                .enqueueAny(RestoreBatteryConfigCallback(this, context))
        }
    }

    /**
     * Casts the typed Call to Call<Any> so that a callback class taking ApiCallback<Any> can be
     * enqueued. The callback casts the body back, and that cast must match the request's real
     * response type. The cast is unchecked because generics are erased at run time, and a null
     * receiver enqueues nothing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Call<T>?.enqueueAny(callback: ApiCallback<Any>) = (this as Call<Any>?)?.enqueue(callback)

    /**
     * Sets the given mode and reserve as the storage settings of the tariff read from systemData
     * and returns that tariff. It returns null when there is no system data or no tariff. Example:
     * ("self-consumption", 30) replaces whatever settings that tariff carried.
     */
    fun getTariffForFT(mode: String?, reserve_soc: Float): Tariff? {
        val tariff = systemData.value?.tariff
        tariff?.let {
            it.storageSettings = StorageSettings(mode, reserve_soc)
            return it
        }
        return null
    }

    /**
     * Sends the test tariff with the given mode and reserve to the gateway;
     * EnvoyTariffStatusCallback calls it with self-consumption. Nothing is sent when
     * getTariffForFT returns null.
     */
    fun updateBackupForTariffFT(context: Context, mode: String?, reserve_soc: Float) {
        getTariffForFT(mode, reserve_soc)?.let { tariff ->
            val request = OldTariffRequest(tariff)
            val apiService = EnvoyApiClientHelper.getClient(context)
            val call = apiService?.setTariff(request)

            call?.enqueue(object : ApiCallback<OldTariffRequest>() {
                override fun onSuccess(body: OldTariffRequest?, headers: Headers) {
                    Timber.i("Tariff details [Self Consumption] sent to envoy before Functional Validation")
                    // On success the cached system is marked updatedOffline, then passed to
                    // DatabaseUtil.UpdateRares and executed.
                    systemData.value?.let {
                        it.updatedOffline = true
                        DatabaseUtil.UpdateRares(
                            DatabaseHelper.getInstance(context),
                            listOf(it),
                            10,
                            null
                        ).execute()
                    }
                }

                override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                    Timber.i("Tariff details [Self Consumption] to envoy before Functional Validation - Error : $errorCode")
                    // Failure is reported as a toast and nothing else changes.
                    setError(
                        context.getString(R.string.there_was_an_error_while_sending_rate_to_envoy),
                        Exception(errorBody.toString()),
                        ErrorShow.TOAST,
                        type = ErrorType.ENVOY
                    )
                }
            })
        }
    }


    /**
     * Suspends until the pairing status is known. It then publishes the status to
     * ensemblePairingPreCondition on the main thread and reports it to the listener.
     */
    suspend fun getEnsemblePairing(
        isAutoRetry: Boolean,
        context: Context,
        system: EnSystem?,
        currentEnvoySerialNumber: String,
        firmwareUpdateInProgress: Boolean,
        callCompleteListener: CallCompleteListener<PreConditionResponse?>?
    ) {
        withContext(Dispatchers.Main) {
            // A user-started check shows IN_PROGRESS, while an auto retry keeps showing the
            // previous result until the new one replaces it.
            if (!isAutoRetry) {
                ensemblePairingPreCondition.value = PreConditionResponse(
                    PreConditionType.ENSEMBLE_STATUS, PreConditionState.IN_PROGRESS, context.getString(R.string.loading), false
                )
            }
        }
        // If getClient returns null, the call is never enqueued and the failure result is
        // returned at once.
        val data = suspendCoroutine<PreConditionResponse?> {
            val apiService = EnvoyApiClientHelper.getClient(context)
            val call = apiService?.getPairingStatus()
            if (call == null) {
                it.resume(
                    PreConditionResponse(
                        PreConditionType.ENSEMBLE_STATUS, PreConditionState.ERROR,
                        context.getString(R.string.FT_ensemble_status_failure), false
                    )
                )
            }
            call?.enqueue(object : ApiCallback<EnsemblePairingStatus>() {
                override fun onSuccess(body: EnsemblePairingStatus?, headers: Headers) {
                    val responseBody = body
                    Timber.i("Ensemble Pairing data fetched" + responseBody?.serialNums.toString())
                    Timber.i("Firmware Update InProgress : " + firmwareUpdateInProgress)
                    // Device counts and readiness come from LiveStatusFunctionalTestUtil, using
                    // systemData and the current Envoy serial number.
                    val ftResponse: EnsembleFTPairingStatus =
                        LiveStatusFunctionalTestUtil.parseEnsemblePairingResponse(
                            systemData,
                            responseBody,
                            currentEnvoySerialNumber
                        )
                    // If no branch below matches, the result stays IN_PROGRESS with the loading
                    // text.
                    var status: PreConditionState = PreConditionState.IN_PROGRESS
                    var text: String = context.getString(R.string.loading)
                    var showRetry: Boolean = false
                    // Branches are checked in order, so a missing device type wins over readiness.
                    // Example: one Solrovo that is ready and 3 Encharge with 2 ready gives
                    // INCOMPLETE, with the plural chosen for 2 and a text built from 2 and 3. With
                    // 0 ready it gives RETRY.
                    if (ftResponse.totalSolrovo == 0) {
                        status = PreConditionState.ERROR
                        text = context.getString(R.string.FT_Solrovo_not_found)
                    } else if (ftResponse.totalEncharge == 0) {
                        status = PreConditionState.ERROR
                        text = context.getString(R.string.FT_Encharge_not_found)
                    } else if (ftResponse.isSolrovoReady && ftResponse.areAllEnchargeReady) {
                        status = PreConditionState.COMPLETE
                        text = context.getString(R.string.FT_ensemble_status_devices_ready)
                    } else if (!ftResponse.isSolrovoReady && !ftResponse.areAllEnchargeReady) {
                        status = PreConditionState.ERROR
                        text = context.getString(R.string.FT_Ensemble_devices_not_ready)
                    } else if (!ftResponse.isSolrovoReady) {
                        status = PreConditionState.RETRY
                        text = context.getString(R.string.FT_ensemble_status_solrovo_not_ready)
                        showRetry = true
                    } else if (ftResponse.numberofEnchargeReady == 0) {
                        status = PreConditionState.RETRY
                        text = context.getString(R.string.FT_ensemble_status_encharge_not_ready)
                        showRetry = true
                    } else if (ftResponse.numberofEnchargeReady > 0 && !ftResponse.areAllEnchargeReady) {
                        status = PreConditionState.INCOMPLETE
                        // The plural form is picked by numberofEnchargeReady, and the text is
                        // formatted with the ready count, then the total.
                        text = context.resources?.getQuantityString(
                            R.plurals.FT_ensemble_status_not_all_devices_ready,
                            ftResponse.numberofEnchargeReady,
                            ftResponse.numberofEnchargeReady,
                            ftResponse.totalEncharge
                        ).toString()
                        showRetry = true
                    }

                    var pairingStatus = status
                    // A firmware update in progress forces ERROR and appends its notice, but keeps
                    // showRetry as set above. Example: INCOMPLETE with retry becomes ERROR with
                    // retry still offered.
                    if (firmwareUpdateInProgress) {
                        pairingStatus = PreConditionState.ERROR
                        text += ". ${context.getString(R.string.functional_test_firmware_upgrade_progress)}"
                    }

                    val resp = PreConditionResponse(
                        PreConditionType.ENSEMBLE_STATUS, pairingStatus,
                        text, showRetry
                    )
                    it.resume(resp)
                }

                override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                    Timber.i("Ensemble Pairing data Error " + errorBody.toString())
                    setError(
                        context.getString(R.string.FT_ensemble_status_failure),
                        Exception(errorBody.toString()), ErrorShow.NONE, type = ErrorType.ENVOY
                    )
                    // The same ERROR value is assigned again after resume, on the main thread.
                    ensemblePairingPreCondition.value = PreConditionResponse(
                        PreConditionType.ENSEMBLE_STATUS, PreConditionState.ERROR, context.getString(
                            R.string.FT_ensemble_status_failure
                        ), false
                    )
                    it.resume(ensemblePairingPreCondition.value)
                }

            })
        }
        withContext(Dispatchers.Main) {
            ensemblePairingPreCondition.value = data
            // The listener always gets true; success or failure is carried in the response's
            // state.
            callCompleteListener?.onComplete(true, data)
        }
    }

}
