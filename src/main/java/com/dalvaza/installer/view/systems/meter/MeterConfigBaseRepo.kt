/*
 * Holds the meter-configuration state as LiveData and drives the gateway's local API to read,
 * enable and update meters, readings, live status, grid relay status, CT polarity and phase
 * imbalance settings. Most fetches first run EnvoyHelper.checkAPMode on the envoys list and store
 * whether it succeeded in isPhoneEnvoyConnected. They then enqueue a call whose callback writes a
 * LiveData field and notifies an optional listener. getMeters splits metersResponse into dorveRa,
 * consumptionMeter and zalriZo, and getReadings matches readings against those three, so getMeters
 * must finish first. getLiveStatus and enableLiveStatus call each other when the stream is
 * disabled; local persistence runs in Dispatchers.IO coroutines through DatabaseHelper.
 */
package com.dalvaza.installer.view.systems.meter

import com.dalvaza.installer.core.data.envoy.EnvoyPhaseInfo
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusEnableResponse
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.livestatus.LiveStatusUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.google.gson.Gson
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * isPhoneEnvoyConnected, isLoading, errorText, systemData, currentEnvoyFirmwareVersion,
 * setLoading, getError, updateLocalMeterStatus and updateLocalMeterStatusAfterEnabling are not
 * declared here, so they come from SiteDataRepo or a type above it.
 */
open class MeterConfigBaseRepo : SiteDataRepo() {
    private val meterConfigStatus = MutableLiveData<Any>()

    var system: EnSystem? = null
        private set
    /**
     * Every AP-mode check in this class reads this list, so it should be set through setEnvoys
     * before getMeters, getReadings, updateMeter or fetchProductionInverters run.
     */
    val envoys = MutableLiveData<List<Envoy>>()
    /**
     * NetworkUtility.getCallback writes into this for both getMeters and updateMeter, so the reply
     * to an update replaces the list fetched earlier.
     */
    var metersResponse = MutableLiveData<ArrayList<MeterResponse>>()
        private set
    /**
     * Raw readings for all meters; getReadings derives the three per-meter reading fields below
     * from it.
     */
    val meterReadingsResponse = MutableLiveData<ArrayList<MeterReadingsResponse>>()
    val currentMeter = MutableLiveData<MeterResponse?>()
    /**
     * Written only through setPhaseMode; it turns on the three-phase check in
     * phaseHasVoltageError, limits which channels phaseHasVoltageErrorForProduction checks, and
     * blocks polarity flipping for PHASE_THREE.
     */
    val selectedPhase = MutableLiveData<MeterEnumData.PhaseType?>()
    var productionStatusResponse = MutableLiveData<ArrayList<ProductionStatusResponse>>()
        private set
    /**
     * The three reading fields are set in getReadings by matching meterReadingsResponse against
     * the meter in the field of the same role; each becomes null when that meter is null.
     */
    val dorveRaReading = MutableLiveData<MeterReadingsResponse?>()
    val consumptionMeterReading = MutableLiveData<MeterReadingsResponse?>()
    val zalriZoReading = MutableLiveData<MeterReadingsResponse?>()
    /**
     * Picked out of metersResponse by MeterUtils each time getMeters completes; updateMeter does
     * not refresh them.
     */
    val dorveRa = MutableLiveData<MeterResponse?>()
    val consumptionMeter = MutableLiveData<MeterResponse?>()
    val zalriZo = MutableLiveData<MeterResponse?>()
    /**
     * Result of the last reversePolarityCT call: true on success, false on any error.
     */
    val isPolarityCTReversed = MutableLiveData<Boolean>()
    /**
     * Set by getCTReverseAvailabilityStatus; any error response counts as not available.
     */
    val isPolarityCTAvailable = MutableLiveData<Boolean>()
    val meterMap = MutableLiveData<Map<String, MeterData>?>()
    /**
     * Stops a second getLiveStatus request while one is in flight; both callbacks clear it, and so
     * does the not-connected early return.
     */
    private var isLiveStatusApiInProgress = false
    /**
     * Same guard for getGridRelayStatus; both of its callbacks clear it.
     */
    private var isGridRelayApiInProgress = false
    /**
     * Moves to LOADING_PROGRESS only when the caller's source is USER, but back to LOADING_DONE
     * when any live-status request completes.
     */
    val liveStatusProgressStatus = MutableLiveData<LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE>()

    val liveStatusData = MutableLiveData<LiveStatusResponse?>()

    val gridRelayStatusData = MutableLiveData<GridRelayResponse?>()

    /**
     * First list holds phases whose voltage is under 20, second those over 300; both voltage
     * checks write here, so the value is from whichever ran last.
     */
    val hasVoltageError = MutableLiveData<Pair<ArrayList<String>, ArrayList<String>>>()

    /**
     * Set on every getMeters completion, so observers see both successes and failures.
     */
    val isMetersApiSuccess = MutableLiveData<Boolean>()

    /**
     * Builds the single-key body for setMeterConfigStatus, with the flag sent as the string "true"
     * or "false" rather than as a boolean.
     */
    private fun getPayload(isInProgress: Boolean): HashMap<String, String> {
        val payload = HashMap<String, String>()
        payload["ct_config_in_progress"] = if (isInProgress) "true" else "false"
        return payload
    }

    /**
     * Wraps one meter in a one-element list of maps, the shape setMeters takes. forceEnable
     * overrides the meter's own flag: a disabled meter goes out as "enabled" with forceEnable true
     * and as "disabled" with it false.
     */
    private fun listOfMeter(meter: MeterResponse, forceEnable: Boolean = false): List<Map<String, Any>> {
        Timber.i("Updating meters: ${Gson().toJson(meter)}")
        val data = HashMap<String, Any>()
        data["eid"] = meter.eid
        data["phaseCount"] = meter.phaseCount
        data["measurementType"] = meter.meterMeasurementType.value
        data["state"] = if (forceEnable || meter.isEnabled) "enabled" else "disabled"
        return listOf(data)
    }

    /**
     * Turns the gateway's live stream on (enable = 1) or off (0). On success with isEnable true it
     * fetches live status again with the same source, which closes the loop getLiveStatus opens
     * when it finds the stream disabled. Errors are posted to the screen only when enabling; the
     * listener always hears false and null on error.
     */
    fun enableLiveStatus(context: Context, callCompleteListener: CallCompleteListener<LiveStatusEnableResponse>?, source: LiveStatusUtil.LOADING_SOURCE, isEnable: Boolean) {
        if (isPhoneEnvoyConnected.value != true) return
        Timber.i("Enable Live Status API[Envoy] - isEnable :%s", isEnable)
        Timber.i("Enable Live Status API[Envoy] enableLiveStatus (is ap mode connected) - %s", isPhoneEnvoyConnected.value)
        if (isPhoneEnvoyConnected.value != true) return
        // Background sources leave the progress indicator alone, but both callbacks below set
        // LOADING_DONE whatever the source.
        if (source == LiveStatusUtil.LOADING_SOURCE.USER) {
            liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
        }
        val payload = HashMap<String, Int>()
        payload["enable"] = if (isEnable) 1 else 0
        EnvoyApiClientHelper.getClient(context)?.enableLiveStatus(payload)
            ?.enqueue(object : ApiCallback<LiveStatusEnableResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Enable Live Status API[Envoy] error - %s", response?.toString())
                    liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                    if (isEnable) {
                        getError().postValue(
                            Error(
                                context.getString(R.string.error_live_status_fetch),
                                Exception(
                                    response.toString(),
                                ),
                                ErrorShow.ONSCREEN,
                                ErrorType.ENVOY
                            )
                        )
                    }
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: LiveStatusEnableResponse?, headers: Headers) {
                    Timber.i("Enable Live Status status fetched [Envoy] success - %s", response?.toString())
                    liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                    if (isEnable) {
                        // Passes no listener here so the caller's listener is told once, with the
                        // enable response, on the next line.
                        getLiveStatus(context, null, source)
                    }
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }

    /**
     * Forces the given meter to "enabled" on the gateway without a loader; a null meter sends
     * nothing. On success it calls updateLocalMeterStatusAfterEnabling for PRODUCTION with
     * updateEnvoy false; errors are only logged.
     */
    fun enableDorveRaInBG(context: Context, dorveRaResponse: MeterResponse?) {
        if (dorveRaResponse != null)
            EnvoyApiClientHelper.getClient(context)?.setMeters(listOfMeter(dorveRaResponse, true))
                ?.enqueue(object : ApiCallback<ArrayList<MeterResponse>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("isNoPVSystem: Production Meter error -> ${response.toJson()}")
                    }

                    override fun onSuccess(response: ArrayList<MeterResponse>?, headers: Headers) {
                        Timber.i("isNoPVSystem: Production Meter enabled -> ${response.toJson()}")
                        updateLocalMeterStatusAfterEnabling(context = context, updateEnvoy = false, MeterEnumData.MeterType.PRODUCTION)
                    }
                })
    }

    /**
     * Enables the storage CT meter on the gateway in the background when the gateway still has it
     * disabled.
     */
    fun enableZalriZoOnEnvoy(context: Context) {
        // Reads metersResponse, so getMeters must have loaded it; returns with no request when
        // MeterUtils finds no such meter or it is already enabled. The reply is logged but not
        // stored in metersResponse.
        val zalriZoResponse = MeterUtils.getZalriZo(metersResponse.value) ?: return
        if (zalriZoResponse.isEnabled) return
        EnvoyApiClientHelper.getClient(context)?.setMeters(listOfMeter(zalriZoResponse, true))
            ?.enqueue(object : ApiCallback<ArrayList<MeterResponse>>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Storage CT Meter error -> ${response.toJson()}")
                }

                override fun onSuccess(response: ArrayList<MeterResponse>?, headers: Headers) {
                    Timber.i("Storage CT Meter enabled -> ${response.toJson()}")
                }
            })
    }

    /**
     * Sends the phase imbalance (PIM) curve and threshold of the site's country to the gateway
     * once both meters know their phase counts. Without PIM data for the country nothing is sent;
     * settings the app has no data for are left to the gateway.
     */
    fun sendPhaseImbalanceToEnvoy(
        context: Context,
        productionPhaseCount: Int?,
        consumptionPhaseCount: Int?,
        envoySerialNumber: String?,
    ) {
        // The country comes from systemData, falling back to the SiteDataManager site; with
        // neither, the method returns before starting a coroutine.
        val country = (systemData.value ?: SiteDataManager.getInstance().site)?.country ?: return
        // The DAO query and the request both run in a new coroutine on Dispatchers.IO.
        CoroutineScope(Dispatchers.IO).launch {
            // The first row whose countryCode matches ignoring case wins, so "us" and "US" match
            // each other.
            val pimInfo = DatabaseHelper.getInstance(context).pimInfoDao().getPIMInfo()
                .firstOrNull { it.countryCode.equals(country, ignoreCase = true) }
            if (pimInfo == null) {
                Timber.i("No PIM info for $country, phase imbalance not sent to $envoySerialNumber")
                return@launch
            }
            // Only curve and deadband come from the PIM row; the other optional fields are left
            // null. Each curve point maps maxPhaseImbalance and meterAvgSec in that order; a null
            // curve or threshold stays null.
            val phaseInfo = EnvoyPhaseInfo(
                enable = true,
                acd_enable = null,
                point_of_measurement = null,
                curve = pimInfo.curve?.map { EnvoyPhaseInfo.PhaseImbalanceInfo(it.maxPhaseImbalance, it.meterAvgSec) },
                acd_disconnect_sec = null,
                deadband = pimInfo.threshold?.toDouble(),
            )
            // The two phase counts are only logged here; they do not enter the payload.
            Timber.i("PIM to $envoySerialNumber (production $productionPhaseCount / consumption $consumptionPhaseCount phases): ${phaseInfo.toJson()}")
            EnvoyApiClientHelper.getClient(context)?.sendPhaseInfo(phaseInfo)?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("PIM values not sent -> ${response.toJson()}")
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("PIM values sent to the gateway")
                }
            })
        }
    }

    /**
     * checkAPMode yields an SSID or null; the let block returns true, so isPhoneEnvoyConnected
     * ends up true only when an SSID was found and false otherwise. This call builds its client
     * from the gateway IP and that SSID and runs with no loader, storing results in
     * productionStatusResponse before clearing the loading state and telling the listener.
     */
    fun fetchProductionInverters(context: Context, statusListener: SelroBexBaseRepo.StatusListener?) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value)?.let { apSSID ->
            isLoading.value = false
            EnvoyApiClientHelper.getClient(
                context,
                EnvoyHelper.getEnvoyIp(context),
                apSSID
            ).getProductionStatus()
                .enqueue(
                    NetworkUtility.getCallback(
                        isLoading,
                        errorText,
                        productionStatusResponse,
                        object : NetworkUtility.NetworkCallBack {
                            override fun onComplete(isSuccess: Boolean) {
                                setLoading()
                                if (!isSuccess)
                                    Timber.i("fetchProductionInverters - ${context.getString(R.string.unknown_error_envoy)}")
                                statusListener?.onComplete(
                                    isSuccess
                                )
                            }
                        }
                    )
                )
            true
        } ?: false
    }

    /**
     * Availability is decided only by success or failure of the request; the response body is
     * never read.
     */
    fun getCTReverseAvailabilityStatus(context: Context, channel: String) {
        EnvoyApiClientHelper.getClient(context)?.getCTReverseAvailabilityStatus(channel)
            ?.enqueue(object : ApiCallback<ResponseBody?>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    isPolarityCTAvailable.value = true
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isPolarityCTAvailable.value = false
                }
            })
    }

    /**
     * Returns at once when not connected or when a grid-relay request is already running. Both
     * callbacks clear the in-progress flag and the loading state first, then either store the
     * response or post an on-screen error, and tell the optional listener.
     */
    fun getGridRelayStatus(context: Context, callCompleteListener: CallCompleteListener<GridRelayResponse>? = null) {
        Timber.i("Grid Relay status fetch [Envoy] getGridRelayStatus (is ap mode connected) - %s", isPhoneEnvoyConnected.value)
        Timber.i("Is Grid Relay API in progress: $isGridRelayApiInProgress")
        if (isPhoneEnvoyConnected.value != true) return
        if (isGridRelayApiInProgress) return
        isGridRelayApiInProgress = true
        EnvoyApiClientHelper.getClient(context)?.getGridRelayStatus()
            ?.enqueue(object : ApiCallback<GridRelayResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isGridRelayApiInProgress = false
                    Timber.i("Grid Relay status fetch [Envoy] error - %s", response?.toString())
                    setLoading()
                    getError().postValue(
                        Error(
                            context.getString(R.string.error_grid_relay_status_fetch),
                            Exception(
                                response.toString(),
                            ),
                            ErrorShow.ONSCREEN,
                            ErrorType.ENVOY
                        )
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: GridRelayResponse?, headers: Headers) {
                    isGridRelayApiInProgress = false
                    setLoading()
                    Timber.i("Grid Relay status fetched [Envoy] success - %s", response?.toString())
                    gridRelayStatusData.value = response
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }

    /**
     * When not connected it posts an error and clears the in-progress flag instead of calling. It
     * returns quietly when the firmware gate says no; a null systemData makes the comparison null
     * == false, which is false, so the request still goes out.
     */
    fun getLiveStatus(context: Context, callCompleteListener: CallCompleteListener<GridRelayResponse>? = null, source: LiveStatusUtil.LOADING_SOURCE) {
        if (isPhoneEnvoyConnected.value != true) {
            getError().postValue(
                Error(
                    context.getString(R.string.error_live_status_fetch),
                    Exception(
                        context.getString(R.string.error_live_status_fetch),
                    ),
                    ErrorShow.ONSCREEN,
                    ErrorType.ENVOY
                )
            )
            isLiveStatusApiInProgress = false
            return
        }
        Timber.i("Live status data fetch [Envoy] getLiveStatus (is ap mode connected) - %s", isPhoneEnvoyConnected.value)
        Timber.i("Live status data fetch [Envoy] getLiveStatus (isVersion > 6.00) - %s", systemData.value?.shouldShowLiveStatusInMeters(currentEnvoyFirmwareVersion.value))
        if (systemData.value?.shouldShowLiveStatusInMeters(currentEnvoyFirmwareVersion.value) == false) return
        // The USER progress state is set before the in-progress check, so a rejected duplicate
        // call still shows progress until the running call's callback finishes it.
        if (source == LiveStatusUtil.LOADING_SOURCE.USER) {
            liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_PROGRESS
        }
        Timber.i("Is Live Status API in progress: $isLiveStatusApiInProgress")
        if (isLiveStatusApiInProgress) return
        isLiveStatusApiInProgress = true
        EnvoyApiClientHelper.getClient(context)?.getLiveStatus()
            ?.enqueue(object : ApiCallback<LiveStatusResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    isLiveStatusApiInProgress = false
                    Timber.i("Live status data fetch [Envoy] error - %s", response?.toString())
                    liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                    getError().postValue(
                        Error(
                            context.getString(R.string.error_live_status_fetch),
                            Exception(
                                response.toString(),
                            ),
                            ErrorShow.ONSCREEN,
                            ErrorType.ENVOY
                        )
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: LiveStatusResponse?, headers: Headers) {
                    isLiveStatusApiInProgress = false
                    // Kotlin's nullable equals returns false for a null scStream, so a response
                    // without connection data is stored like a normal one. When the stream is
                    // "disabled" the data is not stored; enableLiveStatus is asked to enable it
                    // and then calls this method again.
                    if (response?.connection?.scStream.equals("disabled")) {
                        Timber.i("Live status data success, but live stream disabled - call enable live stream API")
                        enableLiveStatus(context, null, source, true)
                    } else {
                        Timber.i("Live status data fetch [Envoy] success - %s", response?.toString())
                        liveStatusProgressStatus.value = LiveStatusUtil.LIVE_STATUS_PROGRESS_STATE.LOADING_DONE
                        liveStatusData.value = response
                    }
                }
            })
    }

    /**
     * showLoader decides whether isLoading is raised and the "fetching meter info" message shown.
     * On completion, success or not, the result is split into the three role fields, saved in
     * SiteDataManager, and updateLocalMeterStatus runs before the listener is told.
     */
    fun getMeters(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, showLoader: Boolean) {
        Timber.i("getMeters api call initiated from MeterConfigBaseRepo")
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            isLoading.value = showLoader
            if (showLoader) setLoading(
                context.getString(R.string.fetching_meter_info)
            )
            EnvoyApiClientHelper.getClient(context)
                ?.getMeters()
                ?.enqueue(
                    NetworkUtility.getCallback(
                        isLoading,
                        errorText,
                        metersResponse,
                        object : NetworkUtility.NetworkCallBack {
                            override fun onComplete(isSuccess: Boolean) {
                                if (!isSuccess) {
                                    // A message already set by NetworkUtility.getCallback is kept;
                                    // the generic gateway error only fills an empty one.
                                    if (errorText.value == null)
                                        errorText.value =
                                            context.getString(R.string.unknown_error_envoy)
                                    Timber.i("getMeters - ${context.getString(R.string.unknown_error_envoy)}")
                                }
                                isMetersApiSuccess.value = isSuccess
                                // apply returns the list itself, so SiteDataManager gets the same
                                // list the role fields were taken from. When metersResponse is
                                // null, SiteDataManager.meter becomes null and the three role
                                // fields keep their old values.
                                SiteDataManager.getInstance().meter = (metersResponse.value?.apply {
                                    consumptionMeter.value = MeterUtils.getConsumptionMeter(this)
                                    dorveRa.value = MeterUtils.getDorveRa(this)
                                    zalriZo.value = MeterUtils.getZalriZo(this)
                                })
                                updateLocalMeterStatus(context = context)
                                Timber.i(
                                    """
                                        getMeters()
                                        Production Meter = ${dorveRa.value.toJson()}
                                        Consumption Meter = ${consumptionMeter.value.toJson()}
                                        Storage Meter = ${zalriZo.value.toJson()}
                                    """.trimIndent()
                                )
                                statusListener?.onComplete(
                                    isSuccess
                                )
                            }
                        }
                    )
                )
            true
        } ?: false
    }

    /**
     * Same connect, loader and error handling as getMeters, but for readings. Each per-meter
     * reading is looked up with the meter currently held in dorveRa, consumptionMeter or zalriZo,
     * so calling this before getMeters has filled them gives null readings.
     */
    fun getReadings(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, isRefresh: Boolean, showLoader: Boolean) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            isLoading.value = showLoader
            if (showLoader) setLoading(
                context.getString(R.string.fetching_meter_readings)
            )
            EnvoyApiClientHelper.getClient(context)
                ?.getMetersReadings()
                ?.enqueue(
                    NetworkUtility.getCallback(
                        isLoading,
                        errorText,
                        meterReadingsResponse,
                        object : NetworkUtility.NetworkCallBack {
                            override fun onComplete(isSuccess: Boolean) {
                                if (!isSuccess) {
                                    if (errorText.value == null)
                                        errorText.value =
                                            context.getString(R.string.unknown_error_envoy)
                                    Timber.i("getReadings - ${context.getString(R.string.unknown_error_envoy)}")
                                }
                                // When meterReadingsResponse is null, SiteDataManager's readings
                                // become null, the three reading fields keep their old values and
                                // nothing is logged.
                                SiteDataManager.getInstance().meterReadings = (meterReadingsResponse.value?.apply {
                                    dorveRaReading.value = dorveRa.value?.let { meter -> MeterUtils.getMeterReadings(this, meter) }
                                    consumptionMeterReading.value = consumptionMeter.value?.let { meter -> MeterUtils.getMeterReadings(this, meter) }
                                    zalriZoReading.value = zalriZo.value?.let { meter -> MeterUtils.getMeterReadings(this, meter) }
                                    Timber.i(
                                        """
                                        getReadings()
                                        Production meter reading = ${dorveRaReading.value.toJson()}
                                        Consumption meter reading = ${consumptionMeterReading.value.toJson()}
                                        Storage meter reading = ${zalriZoReading.value.toJson()}
                                    """.trimIndent()
                                    )
                                })
                                statusListener?.onComplete(
                                    isSuccess
                                )
                            }
                        }
                    )
                )
            true
        } ?: false
    }

    /**
     * A null serialNumber falls back to the site's ensembleEnvoySN before the check.
     */
    fun isIntegratorGateway(context: Context, system: EnSystem?, serialNumber: String?): Boolean {
        return IntegratorGatewayUtils.isConnectedToIG(
            context,
            system,
            serialNumber ?: SiteDataManager.getInstance().site?.ensembleEnvoySN
        )
    }

    /**
     * Missing live data counts as 0 for both values, which gives false because storage must be
     * negative. For example pv 5000 and storage -4950 differ by 50, under 100, so this is true;
     * storage -4800 differs by 200 and gives false.
     */
    fun isPVUsedForChargingBatteries(): Boolean {
        val pv = liveStatusData.value?.meters?.pv?.aggPMw ?: 0
        val storage = liveStatusData.value?.meters?.storage?.aggPMw ?: 0
        // Batteries are charging (negative power) at roughly the PV output
        val isCharging = storage < 0 && abs(pv - abs(storage)) < 100
        Timber.i("Is PV used for charging batteries returning - $isCharging. PV - $pv, Battery - $storage")
        return isCharging
    }

    /**
     * All three must hold: the gating flag is on, availability is exactly true (null counts as
     * no), and the phase is not PHASE_THREE (a null phase passes).
     */
    fun isPolarityFlipSupportedForMeters(context: Context): Boolean {
        return AbGatingManager.isAbGatedFor(context, "ITK_Flip_CT_Polarity") && isPolarityCTAvailable.value == true && selectedPhase.value != MeterEnumData.PhaseType.PHASE_THREE
    }

    /**
     * Checks each consumption channel only for PHASE_THREE and publishes the result in
     * hasVoltageError; other phase types get two empty lists and hasVoltageError is left as it
     * was. A null voltage counts as 0, so it lands in the low list. For example voltages 0, 230
     * and 310 put the first phase name in the low list and the third in the high list.
     */
    fun phaseHasVoltageError(context: Context): Pair<ArrayList<String>, ArrayList<String>> {
        if (selectedPhase.value == MeterEnumData.PhaseType.PHASE_THREE) {
            val phases = context.resources.getStringArray(R.array.phases_l1_l2_l3).toList()
            val lowerVoltagePhase = arrayListOf<String>()
            val higherVoltagePhase = arrayListOf<String>()
            consumptionMeterReading.value?.channels?.forEachIndexed { index, channelsData ->
                if ((channelsData.voltage ?: 0f) < 20) lowerVoltagePhase.add(phases[index])
                if ((channelsData.voltage ?: 0f) > 300) higherVoltagePhase.add(phases[index])
            }
            Timber.i(
                "#consumptionMeter: " + """
                higherVoltagePhase: ${higherVoltagePhase.toJson()}
                lowerVoltagePhase : ${lowerVoltagePhase.toJson()}
            """.trimIndent()
            )
            hasVoltageError.value = Pair(lowerVoltagePhase, higherVoltagePhase)
            return Pair(lowerVoltagePhase, higherVoltagePhase)
        } else {
            return Pair(arrayListOf(), arrayListOf())
        }
    }

    /**
     * Unlike the consumption check, this runs for any phase type and always writes
     * hasVoltageError. Only channels whose index is below the selected phase's value are checked:
     * with value 2, channels 0 and 1 are tested and channel 2 is skipped; with no phase selected
     * the limit is 0, so both lists come back empty.
     */
    fun phaseHasVoltageErrorForProduction(context: Context): Pair<ArrayList<String>, ArrayList<String>> {
        val phases = context.resources.getStringArray(R.array.phases_l1_l2_l3).toList()
        val lowerVoltagePhase = arrayListOf<String>()
        val higherVoltagePhase = arrayListOf<String>()
        dorveRaReading.value?.channels?.forEachIndexed { index, channelsData ->
            if (index < (selectedPhase.value?.value ?: 0)) {
                if ((channelsData.voltage ?: 0f) < 20) lowerVoltagePhase.add(phases[index])
                if ((channelsData.voltage ?: 0f) > 300) higherVoltagePhase.add(phases[index])
            }
        }
        Timber.i(
            "#dorveRa: " + """
                higherVoltagePhase: ${higherVoltagePhase.toJson()}
                lowerVoltagePhase : ${lowerVoltagePhase.toJson()}
            """.trimIndent()
        )
        hasVoltageError.value = Pair(lowerVoltagePhase, higherVoltagePhase)
        return Pair(lowerVoltagePhase, higherVoltagePhase)
    }

    /**
     * Every call sends the same "reverse" command for the channel, so calling it twice sends two
     * reversals. The outcome lands in isPolarityCTReversed and the loading state is cleared in
     * both cases.
     */
    fun reversePolarityCT(context: Context, phaseChannel: String) {
        val command = hashMapOf(
            "polarityReversal" to "reverse"
        )
        Timber.i("phaseChannel: $phaseChannel, command : $command")
        EnvoyApiClientHelper.getClient(context)?.reversePolarityCT(phaseChannel, command)
            ?.enqueue(object : ApiCallback<ResponseBody?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setLoading()
                    Timber.i("Error reversePolarityCT: $phaseChannel, $code")
                    isPolarityCTReversed.value = false
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    setLoading()
                    Timber.i("Success reversePolarityCT: $phaseChannel, ${response?.string()}")
                    isPolarityCTReversed.value = true
                }
            })
    }

    /**
     * Tells the gateway whether CT configuration is under way; meterType is only logged, and the
     * result is only logged, so callers get no feedback.
     */
    fun setMeterConfigStatus(context: Context, isInProgress: Boolean, meterType: MeterEnumData.MeterType) {
        val payload = getPayload(isInProgress = isInProgress)
        Timber.i("Meter Config In Progress -> payload : $payload , meterType : ${meterType.name}")
        EnvoyApiClientHelper.getClient(context)?.setMeterConfigStatus(payload)?.enqueue(
            object : ApiCallback<ResponseBody?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Meter Config In Progress -> Error : ${response.toJson()}")
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Meter Config In Progress -> Success : ${response?.string()}")
                }
            }
        )
    }

    fun setPhaseMode(selectedPhase: MeterEnumData.PhaseType?) {
        Timber.i("Selected phase = ${selectedPhase?.name}")
        this.selectedPhase.value = selectedPhase
    }

    /**
     * Sends the meter with its own enabled flag (no forcing) and lets getCallback store the reply
     * in metersResponse. On failure the generic gateway error always replaces errorText, unlike
     * getMeters, which keeps an existing message.
     */
    fun updateMeter(context: Context, meter: MeterResponse, statusListener: SelroBexBaseRepo.StatusListener?) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys.value)?.let {
            isLoading.value = true
            setLoading(context.getString(R.string.updating_meters))
            Timber.i("UpdateMeter request -> ${meter.measurementType} -> ${Gson().toJson(meter)}")
            EnvoyApiClientHelper.getClient(context)?.setMeters(listOfMeter(meter))
                ?.enqueue(
                    NetworkUtility.getCallback(
                        isLoading,
                        errorText,
                        metersResponse,
                        object : NetworkUtility.NetworkCallBack {
                            override fun onComplete(isSuccess: Boolean) {
                                setLoading()
                                if (!isSuccess) {
                                    errorText.value =
                                        context.getString(R.string.unknown_error_envoy)
                                    Timber.i("updateMeter - ${context.getString(R.string.unknown_error_envoy)}")
                                }
                                Timber.i("Meter response [updateMeter()]: ${Gson().toJson(metersResponse.value)}")
                                statusListener?.onComplete(
                                    isSuccess
                                )
                            }
                        }
                    )
                )
            true
        } ?: false
    }

    /**
     * With a non-null systemData it marks the system as updated offline, sets the matching enabled
     * flag on both it and the SiteDataManager site, and saves it. A type that is neither
     * CONSUMPTION nor PRODUCTION is still marked offline and saved, with no flag changed.
     */
    fun updateMeterEnabledToLocal(context: Context, type: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val system = systemData.value
            system?.apply {
                isUpdatedOffline = true
                if (type == MeterUtils.CONSUMPTION) {
                    SiteDataManager.getInstance().site?.consumptionMeterEnabled = true
                    consumptionMeterEnabled = true
                } else if (type == MeterUtils.PRODUCTION) {
                    SiteDataManager.getInstance().site?.dorveRaEnabled = true
                    dorveRaEnabled = true
                }
                DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(this))
            }
        }
    }

    /**
     * Works on the SiteDataManager site rather than systemData, and stores isEnabled as given, so
     * it can also turn the flag off; with no site nothing happens.
     */
    fun updateGeneratorMeterStatus(context: Context, isEnabled: Boolean) {
        CoroutineScope(Dispatchers.IO).launch {
            SiteDataManager.getInstance().site?.apply {
                updatedOffline = true
                this.generatorMeterEnabled = isEnabled
                DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(this))
            }
        }
    }

    /**
     * Must run before the AP-mode fetches, since they all read this list.
     */
    fun setEnvoys(envoys: List<Envoy>?) {
        this.envoys.value = envoys
    }
}
