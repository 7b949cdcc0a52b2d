/*
 * Sends requests to the envoy through EnvoyApiClientHelper and sends each result three ways: into
 * the LiveData fields that observers watch, into the shared SiteDataManager singleton, and back to
 * the caller through a CallCompleteListener, a StatusListener or a suspend Result. Several fetch
 * methods take isForceRequest. When it is false and SiteDataManager already holds the value, they
 * answer from that stored value and make no request. The status helpers read systemData,
 * isPhoneEnvoyConnected and SiteDataManager to build SystemSubStatus values. They use envoy-side
 * data when the phone is connected to the envoy and reported data otherwise.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.EnsembleStatusResponse
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GenConfigResponse
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.can.CanEnsembleProvisionRequest
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.InverterAgfPhaseResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.R
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import kotlin.coroutines.resume

/**
 * this class used to make Envoy related api calls.
 */
open class EnvoyInventoryRepo : SelroBexBaseRepo() {

    /**
     * Holds the latest non-ensemble inventory and is set only in fetchInventory's success path.
     * Like the other LiveData fields here, outside code can observe it but not replace it. It is
     * written with .value, which LiveData accepts only on the main thread.
     */
    var envoyInventory = MutableLiveData<ArrayList<InventoryResponse>>()
        private set
    /**
     * Set by fetchEnsembleInventory on each fresh response, even a null body. The cached path
     * leaves it untouched.
     */
    var ensembleInventory = MutableLiveData<List<EnsembleInventory>>()
        private set
    /**
     * Map from fetchInverterCommunication's response, with String keys and Int values. It is
     * written only when a request succeeds.
     */
    var inverterCommunication = MutableLiveData<HashMap<String, Int>>()
        private set
    /**
     * Per-inverter production list, written by fetchProductionInverters only when a request
     * succeeds.
     */
    var inverterProduction = MutableLiveData<ArrayList<ProductionStatusResponse>>()
        private set
    /**
     * Set by getEnsembleStatus after part numbers are stored in preferences, so observers see the
     * response only after that storing is done.
     */
    var ensembleStatusResponse = MutableLiveData<EnsembleStatusResponse>()
        private set

    /**
     * Fetches raw ensemble data for the given serial. On a non-null body it merges the data into
     * SiteDataManager under that serial before notifying the listener. A null or empty serial
     * completes at once with false and null, and no request is made.
     */
    fun fetchEnchargeRawData(context: Context, enchargeSn: String?, isForceRequest: Boolean, callCompleteListener: CallCompleteListener<EnsembleRawData>?) {
        if (enchargeSn.isNullOrEmpty()) {
            callCompleteListener?.onComplete(false, null)
            return
        }
        // Only the digits of the serial are sent, so "12A34" becomes 1234. The serial must contain
        // at least one digit and fit in a Long, or toLong throws NumberFormatException before any
        // request. When getClient returns null, nothing is enqueued and the listener is never
        // called.
        EnvoyApiClientHelper.getClient(context)
            ?.getEnsembleRawData(enchargeSn.filter { Character.isDigit(it) }.toLong())
            ?.enqueue(object : ApiCallback<EnsembleRawData>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: EnsembleRawData?, headers: Headers) {
                    // A null body still reports true to the listener, but SiteDataManager is
                    // updated only for a non-null body.
                    response?.let { SiteDataManager.instance.updateDataRaw(enchargeSn, it) }
                    callCompleteListener?.onComplete(true, response)
                }
            })

    }

    /**
     * When not forced and a stored inventory exists, returns it with a false flag and makes no
     * request. Otherwise it requests the inventory, publishes it to the LiveData, records the
     * Solrovo version and replaces the stored copy, then calls the listener with true.
     */
    open fun fetchEnsembleInventory(context: Context, isForceRequest: Boolean = false, callCompleteListener: CallCompleteListener<List<EnsembleInventory>>? = null) {
        if (!isForceRequest && SiteDataManager.instance.ensembleInventory != null) {
            Timber.i("EnsembleInventory sending same data.")
            SiteDataManager.instance.ensembleInventory?.let { SiteDataManager.instance.ensembleInventory = it }
            callCompleteListener?.onComplete(false, SiteDataManager.instance.ensembleInventory)
            return
        }

        EnvoyApiClientHelper.getClient(context)?.getEnsembleInventory()
            ?.enqueue(object : ApiCallback<List<EnsembleInventory>>() {
                override fun onSuccess(response: List<EnsembleInventory>?, headers: Headers) {
                    Timber.i("EnsembleInventory new data received.")
                    ensembleInventory.value = response
                    response?.forEach {
                        // Only SOLROVO entries update the stored Solrovo version. When there are
                        // several devices, the last one's version is the one kept.
                        if (it.type?.toUpCase() == EnsembleInventory.DeviceType.SOLROVO.name) {
                            it.devices?.forEach { device ->
                                PreferencesManager.getInstance(context)?.setEssSolrovoVersionFromInventoryApi(device.version)
                            }
                        }
                    }
                    // The stored copy is replaced even by a null body, and a null stored value
                    // makes the next non-forced call request again.
                    SiteDataManager.instance.ensembleInventory = response
                    callCompleteListener?.onComplete(true, response)
                }

                // A failure leaves both the stored inventory and the LiveData as they were.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                }
            })
    }

    fun fetchGeneratorData(context: Context, isForceRequest: Boolean, statusListener: StatusListener?) {
        super.fetchGeneratorData(context, statusListener)
    }

    /**
     * Fetches the generator configuration from the envoy and stores whether a generator was detected
     *
     * @param context
     * @param callCompleteListener
     */
    fun fetchGeneratorDetected(context: Context, callCompleteListener: CallCompleteListener<GenConfigResponse>) {
        // generatorDetectedAPMode becomes true only when the response names a manufacturer; a null
        // body or a null manufacturer stores false. The value is written to SiteDataManager's site
        // first and then copied into systemData. If the site is null, systemData receives null.
        EnvoyApiClientHelper.getClient(context)?.getGeneratorConfig()
            ?.enqueue(object : ApiCallback<GenConfigResponse>() {
                override fun onSuccess(response: GenConfigResponse?, headers: Headers) {
                    Timber.i("Successfully fetched Generator Config from envoy")
                    SiteDataManager.instance.site?.generatorDetectedAPMode =
                        response?.manufacturer != null
                    systemData.value?.generatorDetectedAPMode =
                        SiteDataManager.instance.site?.generatorDetectedAPMode
                    callCompleteListener.onComplete(true, response)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    // Reports the failure through setError with a fixed message before the
                    // listener gets false and null.
                    setError("Generator Config fetch is failed from Envoy", Exception(response?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                    callCompleteListener.onComplete(false, null)
                }
            })
    }

    /**
     * To get envoy grid profile value
     *
     * @param context
     * @param callCompleteListener
     */
    fun fetchZalleRio(context: Context, isForceRequest: Boolean, callCompleteListener: CallCompleteListener<AgfProfilesResponse>) {
        // When not forced, a stored envoyProfile is returned with a false flag and no request is
        // made. A forced call always asks the envoy and overwrites the stored profile, even with a
        // null body.
        if (!isForceRequest)
            if (SiteDataManager.instance.envoyProfile != null) {
                SiteDataManager.instance.envoyProfile?.let { SiteDataManager.instance.envoyProfile = it }
                callCompleteListener.onComplete(false, SiteDataManager.instance.envoyProfile)
                return
            }

        EnvoyApiClientHelper.getClient(context)?.getAgfProfiles()?.enqueue(object : ApiCallback<AgfProfilesResponse>() {
            override fun onSuccess(response: AgfProfilesResponse?, headers: Headers) {
                Timber.i("Successfully fetched envoy grid profile")
                SiteDataManager.instance.envoyProfile = response
                callCompleteListener.onComplete(true, response)
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setError("Profile fetch is failed from Envoy", Exception(response?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                callCompleteListener.onComplete(false, null)
            }
        })

    }


    /**
     * To get Inventory values from the envoy's inventory API
     *
     * @param context
     */
    open fun fetchInventory(context: Context, isForceRequest: Boolean = false, callCompleteListener: CallCompleteListener<List<InventoryResponse>>? = null) {
        Timber.d("EnvoyInventoryRepo : fetchInventory started isForceRequest - $isForceRequest, nonEnsembleInventory present - ${SiteDataManager.instance.nonEnsembleInventory != null}")
        // Here a cached answer reports true, the same flag a fresh success reports. The Timber
        // line above logs whether a stored inventory exists before this check.
        if (!isForceRequest && SiteDataManager.instance.nonEnsembleInventory != null) {
            SiteDataManager.instance.nonEnsembleInventory?.let { SiteDataManager.instance.nonEnsembleInventory = it }
            callCompleteListener?.onComplete(true, SiteDataManager.instance.nonEnsembleInventory)
            return
        }

        EnvoyApiClientHelper.getClient(context)?.getInventory()
            ?.enqueue(object : ApiCallback<ArrayList<InventoryResponse>>() {
                // On failure neither the LiveData nor the stored inventory is cleared, so later
                // non-forced calls keep serving any earlier inventory.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                    setError(context.getString(R.string.unknown), Exception(response?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                }

                override fun onSuccess(response: ArrayList<InventoryResponse>?, headers: Headers) {
                    Timber.i("inventory API success")
                    envoyInventory.value = response
                    SiteDataManager.instance.nonEnsembleInventory = response
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }


    /**
     * Follows the same check-stored-value-then-request pattern as fetchZalleRio, keyed on
     * SiteDataManager.inverterCommunications. The cached path and the fresh success path both pass
     * false as the flag, and the error path passes null as the payload.
     */
    open fun fetchInverterCommunication(context: Context, isForceRequest: Boolean, callCompleteListener: CallCompleteListener<HashMap<String, Int>>?) {
        if (!isForceRequest)
            if (SiteDataManager.instance.inverterCommunications != null) {
                SiteDataManager.instance.inverterCommunications?.let { SiteDataManager.instance.inverterCommunications = it }
                callCompleteListener?.onComplete(false, SiteDataManager.instance.inverterCommunications)
                return
            }
        EnvoyApiClientHelper.getClient(context)?.inverterCommunication()
            ?.enqueue(object : ApiCallback<HashMap<String, Int>>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                    setError(context.getString(R.string.unknown), Exception(response?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                }

                override fun onSuccess(response: HashMap<String, Int>?, headers: Headers) {
                    inverterCommunication.value = response
                    SiteDataManager.instance.inverterCommunications = response
                    callCompleteListener?.onComplete(false, response)
                }
            })

    }

    /**
     * Skips the request only when the call is not forced, a meter is already stored and
     * isPcsAbGatingFlagsEnabled is false. With gating on, every call goes to the base fetch, which
     * also receives checkPcsPelSettings.
     */
    fun fetchMeterData(context: Context,
                       isForceRequest: Boolean = false,
                       statusListener: StatusListener? = null,
                       checkPcsPelSettings: Boolean = true) {
        val isABGatingEnabled = SystemUtils.isPcsAbGatingFlagsEnabled(context)
        if (!isForceRequest && SiteDataManager.instance.meter != null && !isABGatingEnabled) {
            statusListener?.onComplete(true)
            return
        }
        Timber.i("PCS Improvements:  fetching meter data checkPcsPelSettings $checkPcsPelSettings")
        super.fetchMeterData(context, statusListener, checkPcsPelSettings)
    }

    /**
     * used to fetch envoy production details.
     *
     * @param context Context
     * @param callCompleteListener
     */
    fun fetchPowerProduction(context: Context, envoySerial: String?, callCompleteListener: CallCompleteListener<EnvoyProductionResponse>?) {
        // Always sends a request, with no check of stored data. A non-null body is merged into
        // SiteDataManager's summary under envoySerial, which may be null. The listener gets true
        // even for a null body.
        EnvoyApiClientHelper.getClient(context)?.getPowerStatus()
            ?.enqueue(object : ApiCallback<EnvoyProductionResponse>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Unable to fetch the Production details from envoy")
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: EnvoyProductionResponse?, headers: Headers) {
                    response?.let { SiteDataManager.instance.updateEnvoySummary(envoySerial, it) }
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }

    /**
     * Checks for stored data before requesting, like fetchInverterCommunication. A fresh list goes
     * to the LiveData first and then to SiteDataManager. The listener gets false in every branch.
     */
    open fun fetchProductionInverters(context: Context, isForceRequest: Boolean, callCompleteListener: CallCompleteListener<List<ProductionStatusResponse>>?) {
        if (!isForceRequest)
            if (SiteDataManager.instance.inverterProduction != null) {
                SiteDataManager.instance.inverterProduction?.let { SiteDataManager.instance.inverterProduction = it }
                callCompleteListener?.onComplete(false, SiteDataManager.instance.inverterProduction)
                return
            }
        EnvoyApiClientHelper.getClient(context)?.getProductionStatus()
            ?.enqueue(object : ApiCallback<ArrayList<ProductionStatusResponse>>() {

                override fun onSuccess(response: ArrayList<ProductionStatusResponse>?, headers: Headers) {
                    inverterProduction.value = response
                    SiteDataManager.instance.inverterProduction = response
                    callCompleteListener?.onComplete(false, response)
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                    setError(context.getString(R.string.unknown), Exception(response?.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                }

            })


    }

    /**
     * Wraps the callback request in a suspend call that yields Result.success with the body, or
     * Result.failure carrying the error body's text. enqueue returns Unit, so the trailing elvis
     * is reached only when the client or the call is null. In that case it resumes at once with a
     * failure.
     */
    suspend fun getEnsembleStatus(context: Context): Result<EnsembleStatusResponse?> {
        return suspendCancellableCoroutine { continuation ->
            EnvoyApiClientHelper.getClient(context)?.getEnsembleStatus()
                ?.enqueue(object : ApiCallback<EnsembleStatusResponse>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("getEnsembleStatus API Error..$code")
                        // Only resume a continuation that is still active
                        if (continuation.isActive) {
                            continuation.resume(Result.failure(Exception(response?.toString())))
                        }
                    }

                    override fun onSuccess(response: EnsembleStatusResponse?, headers: Headers) {
                        Timber.i("getEnsembleStatus API Success..")
                        // Each serial with a non-empty part number is saved to preferences as a
                        // key and value, before SiteDataManager and the LiveData change. Entries
                        // with an empty part number are skipped, which leaves any earlier stored
                        // value for that serial.
                        response?.inventory?.serialNums?.forEach { (serialNo, details) ->
                            if (details.partNumber.isNotEmpty()) {
                                PreferencesManager.getInstance(context)?.storeValue(serialNo, details.partNumber)
                            }
                        }
                        SiteDataManager.instance.ensembleStatusResponse = response
                        ensembleStatusResponse.value = response
                        // Only resume a continuation that is still active
                        if (continuation.isActive) {
                            continuation.resume(Result.success(response))
                        }
                    }
                }) ?: continuation.resume(Result.failure(Exception("Envoy client not available")))
        }
    }

    /**
     * Counts producing, envoy-global-ok and communicating devices, and returns them in that order,
     * so third is the communicating count. A flag counts only when it is exactly true. Returns
     * null unless the phone is connected to the envoy; a null list then gives (0, 0, 0). Example:
     * three devices, two producing and all three communicating, give (2, g, 3), where g is the
     * envoy-global count.
     */
    fun <T : Device> getEnvoyDeviceStatus(deviceList: List<T>?): Triple<Int, Int, Int>? {
        var status: Triple<Int, Int, Int>? = null

        if (isPhoneEnvoyConnected.value == true) {
            var producingCount = 0
            var communicatingCount = 0
            var enGlobalCount = 0

            deviceList?.forEach { item ->
                if (item.apModeData.isProducing == true) producingCount++
                if (item.apModeData.isCommunicating == true) communicatingCount++
                if (item.apModeData.isEnvoyGlobalOk == true) enGlobalCount++
            }

            status = Triple(producingCount, enGlobalCount, communicatingCount)
        }
        return status
    }

    /**
     * COMPLETE only when the flag is true. Both false and null give INCOMPLETE with the
     * not_completed text.
     */
    fun getIQBatteryPhaseValidationStatus(context: Context): SystemSubStatus {
        val isCompleted = systemData.value?.isBatteryPhaseValidationCompleted
        return SystemSubStatus(
            if (isCompleted == true) State.COMPLETE else State.INCOMPLETE,
            context.getString(if (isCompleted == true) R.string.completed else R.string.not_completed)
        )
    }

    /**
     * The text has three outcomes: null gives not_completed, false gives failed and true gives
     * completed. The state is COMPLETE only for true.
     */
    fun getIQGatewayWiringCheckStatus(context: Context): SystemSubStatus {
        val isCompleted = systemData.value?.isGatewayWiringCheckCompleted
        return SystemSubStatus(
            if (isCompleted == true) State.COMPLETE else State.INCOMPLETE,
            if (isCompleted == null) context.getString(R.string.not_completed)
            else context.getString(if (isCompleted) R.string.completed else R.string.failed)
        )
    }

    fun getMicroInverterPhaseInformation(
        context: Context,
        callCompleteListener: CallCompleteListener<ArrayList<InverterAgfPhaseResponse>>?
    ) {
        // When IQ8D AB gating is off, the call ends at once with true and a null list, so callers
        // must accept null on success.
        val isGatingEnabled = IQ8DUtils.isIQ8DABGatingEnabled(context)
        if (!isGatingEnabled) {
            callCompleteListener?.onComplete(true, null)
            return
        }

        EnvoyApiClientHelper.getClient(context)?.getMicroInverterPhase()
            ?.enqueue(object : ApiCallback<ArrayList<InverterAgfPhaseResponse>>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    callCompleteListener?.onComplete(false, null)
                    setError(
                        context.getString(R.string.unknown),
                        Exception(response.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                }

                override fun onSuccess(
                    response: ArrayList<InverterAgfPhaseResponse>?,
                    headers: Headers
                ) {
                    // Only the first entry is kept as the site's inverter phase. An empty or null
                    // list leaves the earlier value in place, and the listener still receives the
                    // full list.
                    if (!response.isNullOrEmpty()) {
                        val inverter = response[0]
                        SiteDataManager.instance.inverterPhase = inverter
                    }
                    callCompleteListener?.onComplete(true, response)
                }
            })
    }

    /**
     * Returns INFO when shouldSkipValidation is set. Otherwise, in AP mode, it checks that the
     * micros linked to this envoy match the expected count exactly and that all of them
     * communicate. Outside AP mode, it checks that every inverter has a last report date and that
     * the inverter count equals expPcuCount. Both checks must hold for COMPLETE.
     */
    fun getMicrosValidationStatus(context: Context, shouldSkipValidation: Boolean = false): SystemSubStatus {
        Timber.i("shouldSkipValidation : $shouldSkipValidation")
        if (shouldSkipValidation) return SystemSubStatus(
                State.INFO,
                context.getString(R.string.mi_validation_info_string)
            )

        val (isComplete, isScanned) = if (isPhoneEnvoyConnected.value == true) {
            // Taking latest inverters from the site data
            val enSystem = systemData.value
            // Copies the site's inverter list into the shared systemData object before counting,
            // so the filter below sees the latest inverters.
            enSystem?.apply {
                inverters = SiteDataManager.instance.site?.inverters
            }
            //Taking expPcuCount from mulitEnvoy system response
            //taking envoyRefId to index in multiEnvoyCount and expPcuCount from that list
            val envoyRefId =
                systemData.value?.envoys?.find { envoy ->
                    envoy.serialNumber == envoyInfo.value?.device?.serialNumber
                }?.envoyRefId ?: 0
            // A missing envoy entry or a missing count falls back to 0. With no matching envoy,
            // envoyRefId 0 then selects the inverters whose envoyRefId is 0.
            val expPcuCount =
                systemData.value?.multiEnvoyDeviceCount?.find { deviceCount -> deviceCount.envoyId == envoyRefId }?.expPcuCount ?: 0

            val inverterSNstatus = systemData.value?.inverters?.filter {
                // filtering microinverters linked to this envoy
                it.envoyRefId == envoyRefId
            }

            // Takes the third element of getEnvoyDeviceStatus, which is the communicating count.
            val communicationCount = getEnvoyDeviceStatus(inverterSNstatus)?.third ?: 0
            // Example: an expPcuCount of 10 with 10 linked micros gives true, and 9 linked micros
            // gives false. A null filtered list gives false.
            val isComplete = inverterSNstatus?.let { expPcuCount == it.size } ?: false
            // Example: 10 linked micros with 9 communicating gives false, and 10 of 10 gives true.
            // An empty or null list gives false, because at least one micro is required.
            val isScanned =
                if (inverterSNstatus?.size ?: 0 > 0 && communicationCount >= (inverterSNstatus?.size
                        ?: 0)
                ) true else false

            Timber.i(
                """
                ~~~AP-MODE~~~
                envoyIndex: $envoyRefId
                microsLinkedToCurrentEnvoy: ${inverterSNstatus?.size}
                communicationCount: $communicationCount
                isComplete: $isScanned
                isAllMisScanned: $isComplete
                """.trimIndent()
            )
            // The pair is split by position into isComplete and isScanned. The two are only
            // combined with AND below, so their order does not change the result.
            Pair(isScanned, isComplete)
        } else {
            //Non-AP Mode, if the last reported date is not available
            //assuming it is not complete
            val isReporting = systemData.value?.inverters?.all { it.lastReportDate != null } ?: false
            val expPcuCount = systemData.value?.expPcuCount
            val isScanned = expPcuCount == systemData.value?.inverters?.size
            Timber.i("""
                ~~~NON-AP-MODE~~~
                isAllMIsReporting: $isReporting
                isAllMIsScanned: $isScanned
                """.trimIndent())

            Pair(isReporting, isScanned)
        }

        //Considering micro validation is complete only if all the micros are communicating or reporting
        // and the micro counts are matching
        val microValidation = isComplete && isScanned
        return SystemSubStatus(
            if (microValidation) State.COMPLETE else State.INCOMPLETE,
            if (microValidation) context.getString(R.string.completed) else context.getString(R.string.incomplete_)
        )
    }

    /**
     *  This method return the validation status of all Q-Relays
     *
     * @param context
     * @return validation status of the Q-Relays
     * */
    @VisibleForTesting
    fun getQRelaysValidationStatus(context: Context): SystemSubStatus {
        // Outside AP mode no relay data is checked and an INFO status is returned. In AP mode a
        // null torriLia list gives INCOMPLETE, while an empty one gives COMPLETE because all is
        // true on an empty list.
        return if (isPhoneEnvoyConnected.value == true) {
            //In AP Mode we are using envoy Inventory, a relay counts as complete
            // when it is closed or validated
            val isComplete = SiteDataManager.instance.envoyInventory?.torriLia?.all { it.apModeData.relay == Constants.RELAY_CLOSED || it.isValidated } ?: false
            Timber.i("~~~AP-MODE~~~ isAllTorriLiaScanned: $isComplete")
            SystemSubStatus(
                if (isComplete) State.COMPLETE else State.INCOMPLETE,
                context.getString(if (isComplete) R.string.completed else R.string.not_completed)
            )
        } else {
            SystemSubStatus(
                State.INFO,
                context.getString(R.string.torrilia_validation_info_string)
            )
        }
    }


    suspend fun startOrStopCanScan(context: Context, startScan: Boolean, devicesToBeDiscovered: Int?): Result<ResponseBody?> {
        // The provision request is built before suspending. Its first field is null, startScan
        // chooses start or stop, and devicesToBeDiscovered is passed through. If the client is
        // missing, call is null and the elvis below resumes with a failure right away.
        val call = EnvoyApiClientHelper.getClient(context)?.provisionCanDevices(CanEnsembleProvisionRequest(null, startScan, devicesToBeDiscovered))
        return suspendCancellableCoroutine { continuation ->
            call?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    // Only resume a continuation that is still active
                    if (continuation.isActive) {
                        continuation.resume(Result.success(response))
                    }
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    // Only resume a continuation that is still active
                    if (continuation.isActive) {
                        continuation.resume(Result.failure(Exception(response?.toString())))
                    }
                }
            }) ?: continuation.resume(Result.failure(Exception("Envoy client not available")))
        }
    }
}
