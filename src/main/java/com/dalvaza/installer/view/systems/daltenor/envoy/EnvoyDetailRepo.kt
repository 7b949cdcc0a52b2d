/*
 * Backs a gateway detail screen: it reads production and consumption readings and the
 * power-forced-off state from the connected gateway, loads the gateway's cloud summary, reboots
 * it, retires envoys online or offline, and runs a CAN scan that adds newly discovered storage and
 * SOLROVO devices to the stored system. Results go out through MutableLiveData fields, while
 * loading and errors go through setLoading, setError, errorText and networkError inherited from
 * the base repos. connectToEnvoy chains a base connect, then getEnvoyStatus, then
 * fetchPowerProductionStatus. The CAN flow is startCanScan, then repeated refreshDeviceList polls
 * by the caller, then compareListAndAddToSystem, which can re-run itself once through the shared
 * isRetriedOnce flag.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyProductionResponse
import com.dalvaza.installer.core.data.envoy.PowerProductionStateData
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.EnvoyInfoFromEnlighten
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridModeInfo
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.can.CanDeviceList
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.EnsemblePairingState
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.dalvaza.installer.model.local.database.DatabaseHelper
import kotlin.coroutines.resume
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber
import java.util.Date

/**
 * Extends EnvoyInventoryRepo with detail-screen work; the screen observes the LiveData fields
 * below, and the methods only publish results into them instead of returning values.
 */
class EnvoyDetailRepo : EnvoyInventoryRepo() {
    val apiResult = MutableLiveData<String>()
    /**
     * First is the last reading whose type is "production", second the last whose type is
     * "total-consumption"; either side is null when the response has no such entry.
     */
    val readingFromEnvoy = MutableLiveData<Pair<EnvoyProductionResponse.Reading?,
            EnvoyProductionResponse.Reading?>>() //Prod, Cosump
    val envoySummaryInfo: MutableLiveData<EnvoyInfoFromEnlighten> = MutableLiveData<EnvoyInfoFromEnlighten>()
    /**
     * Null after a failed state request; a successful response that lacks the "powerForcedOff" key
     * counts as true.
     */
    val powerForcedOffState = MutableLiveData<Boolean>()
    /**
     * Written with postValue because startCanScan is a suspend function that may run off the main
     * thread.
     */
    val canScanStarted = MutableLiveData(false)
    /**
     * Carries the message of a finished CAN comparison; a null value means the stored battery
     * count was not exceeded.
     */
    val showResult = MutableLiveData<String>()
    private var isForceRefresh = false
    /**
     * Shared by all three retry points in compareListAndAddToSystem, so one comparison re-runs
     * itself at most once. Nothing in this class clears it, so after the first retry later
     * comparisons on this instance no longer retry.
     */
    private var isRetriedOnce = false
    /**
     * Compared by serial number against the connected gateway and the cloud summary entries to
     * decide which data belongs to this screen.
     */
    var selectedEnvoy : Envoy? = null

    /**
     * Set to true only when a reboot request succeeds; a failed reboot just clears the loader.
     */
    val envoyRebootResponse = MutableLiveData<Boolean>()
    /**
     * Set when part numbers are still missing after the retry. This class never resets it, so
     * later comparisons on the same instance show the sync toast again.
     */
    private var showToast = false
    /**
     * Reads production data for the current gateway serial, then starts the power-state request
     * and parses the readings in the same callback. The listener fires only from the power-state
     * callback, and it reports true even when that request failed.
     */
    internal fun fetchPowerProductionStatus(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        setLoading(context.getString(R.string.loading))
        fetchPowerProduction(context, currentEnvoySerialNumber.value) { isSuccess, data ->
            fetchPowerProductionState(context) { boolean,value ->
                powerForcedOffState.value = value?.let { it["powerForcedOff"] ?: true }
                statusListener?.onComplete(true)
                setLoading()
            }
            data?.let {
                var productionReading: EnvoyProductionResponse.Reading? = null
                // Matching lowercases the type first, so "Production" also matches. forEach keeps
                // overwriting, so with two production entries the second one is published.
                if (!it.production.isNullOrEmpty()) {
                    it.production?.filter {
                        it?.measurementType?.lowercase()
                            ?.let { TextUtils.equals("production", it) } == true
                    }?.forEach { productionReading = it }
                }
                var consumptionReading: EnvoyProductionResponse.Reading? = null
                // Only "total-consumption" is taken; other consumption types such as net readings
                // are ignored. The filter passes only non-null entries, which is what the !!
                // relies on.
                if (it.consumption?.isNotEmpty() == true) {
                    it.consumption?.filter {
                        it?.measurementType?.lowercase()
                            ?.let { TextUtils.equals("total-consumption", it) } == true
                    }?.forEach { consumptionReading = it!! }
                }
                // Published only when the production response carried data; on an empty response
                // the previous pair stays visible.
                readingFromEnvoy.value = Pair(productionReading, consumptionReading)
            }
        }
    }

    /**
     * Loads the cloud list of gateways for the system and publishes the entry whose serial matches
     * selectedEnvoy. If no entry matches, envoySummaryInfo keeps its old value but the listener
     * still gets true.
     */
    fun fetchEnvoySummery(context: Context?, systemId: Long, statusListener: SelroBexBaseRepo.StatusListener?) {
        // Outside the reporting stage, and when context is null, the method returns without
        // calling the listener.
        if (!SiteDataManager.getInstance().isEnvoyReportingStage()) return
        context?.let {
            if(NetworkUtility.isDeviceOnLine(context)){
                setLoading(context.getString(R.string.loading))
                OAuth2ApiClientHelper
                    .getInstance(context)
                    ?.getEnvoyInfo(systemId)
                    ?.enqueue(object : ApiCallback<List<EnvoyInfoFromEnlighten>>() {
                        override fun onError(code: Int, response: Any?, headers: Headers?) {
                            setLoading()
                            errorText.value = context.getString(R.string.unknown_error)
                            statusListener?.onComplete(false)
                        }

                        override fun onSuccess(response: List<EnvoyInfoFromEnlighten>?, headers: Headers) {
                            response?.forEach { enlightenEnvoyInfo ->
                                if (TextUtils.equals(enlightenEnvoyInfo.serialNumber, selectedEnvoy?.serialNumber)) {
                                    envoySummaryInfo.value = enlightenEnvoyInfo
                                }
                            }
                            setLoading()
                            statusListener?.onComplete(true)
                        }
                    })
            }else{
                // The offline branch never started the loader, so it only reports the error and a
                // false result.
                networkError.value = context.getString(R.string.network_unavailable)
                statusListener?.onComplete(false)
            }
        }
    }

    /**
     * Stores the force flag, then delegates to the base fetchEnvoyData with false as its last
     * argument.
     */
    fun fetchEnvoyInfo(context: Context, forceRequest: Boolean, statusListener: SelroBexBaseRepo.StatusListener?) {
        isForceRefresh = forceRequest
        fetchEnvoyData(context, statusListener, false)
    }

    /**
     * Reads the power-production state map from the gateway and mirrors the "powerForcedOff" flag
     * into powerForcedOffState before forwarding the map. When no gateway client exists, no
     * request is made and the listener is never called.
     */
    private fun fetchPowerProductionState(
        context: Context,
        callCompleteListener: CallCompleteListener<HashMap<String?, Boolean?>?>?
    ) {
        EnvoyApiClientHelper.getClient(context)?.let { client ->
            client.getPowerProductionState().let {
                it.enqueue(object : ApiCallback<java.util.HashMap<String, Boolean>>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Unable to fetch the PowerProductionState from envoy")
                        powerForcedOffState.value = null
                        callCompleteListener?.onComplete(false, null)
                    }

                    override fun onSuccess(
                        response: java.util.HashMap<String, Boolean>?,
                        headers: Headers
                    ) {
                        response?.let { powerForcedOffState.value = response["powerForcedOff"] ?: true }
                        // The cast only widens the generic types to nullable keys and values,
                        // which the listener signature expects.
                        @Suppress("UNCHECKED_CAST")
                        callCompleteListener?.onComplete(true, response as HashMap<String?, Boolean?>?)
                    }
                })
            }
        }
    }


    /**
     * Returns a pair of (isError, isCommsKitConnected). A failed request or an empty body gives
     * (true, false); only a non-null device list gives (false, its connected flag).
     */
    private suspend fun checkCommsKitStatus(context: Context):Pair<Boolean, Boolean> {//Is Error,IsCommsKitConnected
        Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_list) called to check Comms Kit")
        return getCANDeviceList(context).run {
            if(isSuccess) {
                Timber.i("ITKCanScan - Successfully fetched Comms Kit details")
                val response = getOrNull()
                if (response != null) {
                    Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) success with Comms Kit response")
                    Pair(false, response.toCommsKitStatus().isCommsKitConnected)
                } else {
                    Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) success with Comms Kit response as nil")
                    Pair(true, false)
                }
            }else{
                Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) failed ${exceptionOrNull()?.message}")
                Pair(true, false)
            }
        }
    }

    /**
     * Always passes false as fetchStatus to the base connect and fetches status itself afterwards.
     * When the base connect fails, or the connected gateway is not the selected one, only the
     * loader is cleared and the caller's listener is not called.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, fetchStatus: Boolean, isRefreshRequest: Boolean, statusListener: SelroBexBaseRepo.StatusListener?) {
        super.connectToEnvoy(
            context, ip, serialNumber, false, isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {
                        // Status and production reads go to whatever gateway is connected, so they
                        // are only made when that gateway is the one this screen shows.
                        if (TextUtils.equals(currentEnvoySerialNumber.value, selectedEnvoy?.serialNumber)) {
                            setLoading(context.getString(R.string.communicating_with_envoy))
                            getEnvoyStatus(context, object : SelroBexBaseRepo.StatusListener {
                                override fun onComplete(isSuccess: Boolean) {
                                    if (isSuccess) {
                                        fetchPowerProductionStatus(context, statusListener)
                                    } else {
                                        setLoading()
                                        statusListener?.onComplete(false)
                                    }
                                }
                            }, true, null)
                        } else {
                            setLoading()
                        }
                    } else {
                        setLoading()
                    }
                }
            }
        )
    }

    /**
     * Only the first serial decides the local-only shortcut. If it belongs to an envoy created
     * offline with no stored provisioning record, every listed serial is deleted locally without a
     * server call. Otherwise the server delete runs when online, and offline the envoys are only
     * marked for a later retire.
     */
    fun deleteEnvoy(context: Context, systemId: Long, devices: ArrayList<String?>) {
        val deviceList = (context.applicationContext as ITKApplication).databaseHelper?.systemDao()?.fetchAllEnvoyById(systemId)
        val envoy = deviceList?.firstOrNull { it.serialNumber == devices[0] && it.createdOffline == true }
        if (envoy != null) {
            val provisionedDetail = getProvisionDetails(context, envoy.serialNumber)
            if (provisionedDetail == null) {
                deleteDevice(context, systemId, devices)
                return
            }
        }
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.retiring))
            val call = OAuth2ApiClientHelper.getInstance(context)
                ?.deleteDevices(
                    systemId,
                    OAuth2ApiClientHelper.Device.ENVOYS.endPoint,
                    devices
                )
            call?.enqueue(object : ApiCallback<ResponseBody?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Deleting Envoy : Failed")
                    try {
                        var error: String? = null
                        // The error body is parsed as JSON. "message" wins over "errorMessages",
                        // and from the array only the first entry is shown; for example
                        // {"errorMessages":["A","B"]} shows "A". A body that is not JSON lands in
                        // the catch and shows the generic text.
                        val errorObject = JSONObject(response.toString())
                        if (errorObject.has("message")) {
                            error = errorObject.optString("message")
                        } else if (errorObject.has("errorMessages")) {
                            val errorJsonArray = errorObject.optJSONArray("errorMessages")
                            if (errorJsonArray != null) {
                                error = errorJsonArray[0].toString()
                            }
                        }
                        errorText.value = error ?: context.getString(R.string.unknown_error)
                    } catch (ex: Exception) {
                        errorText.value = context.getString(R.string.unknown_error)
                    }
                    ActivationLogUtils.logErrorEvent(
                        context,
                        "delete_device_failed",
                        devices
                    )
                    setLoading()
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Deleting Envoy : Success")
                    // The local rows are removed only after the server confirms, so a failed
                    // retire leaves the database untouched.
                    deleteDevice(context, systemId, devices)
                }
            })
        } else {
            setLoading()
            // Marking runs on an IO coroutine, while the notice below is set at once without
            // waiting for it.
            CoroutineScope(Dispatchers.IO).launch {
                deleteEnvoyJob(context, systemId, devices)
            }
            // Builds "network unavailable, <devices will be retired soon>" with the plural envoy
            // name filled into the second string.
            apiResult.value = context.getString(R.string.network_unavailable) +
                    ", " + context.getString(
                R.string.devices_will_be_retired_soon,
                context.getString(R.string.envoys)
            )
        }
    }

    /**
     * Builds a local record for one discovered device, or returns null when the serial is null.
     * The part number comes from the ensemble status inventory keyed by serial, so it is null when
     * the status is missing or lacks that serial, and that is what triggers the retry in
     * compareListAndAddToSystem.
     */
    private fun createEnsembleDevice(context: Context, deviceSerialNum: String?, deviceType: DeviceType, serialNums: HashMap<String, GridModeInfo>?, systemId: Long?, envoySerialNumber: String?): EnsembleDevice? {
        deviceSerialNum ?: return null
        val gridModeInfo = serialNums?.get(deviceSerialNum)
        val productName = gridModeInfo?.partNumber
        Timber.i("ITKCanScan - Creating EnsembleDevice with serial number $deviceSerialNum part number $productName")
       return EnsembleDevice(
            deviceType = deviceType.value,
            backupType = EnsembleDeviceRequest.BatteryBackupType.FULL.ordinal,
            phase = if (deviceType == DeviceType.ENCHARGE) {
                if (SiteDataManager.getInstance()?.site?.isEnchargePhaseEnabledBasedOnSystemCategory(context) == true) {
                    MeterEnumData.PhaseTypeStringDevice.getLabel(1)
                } else ""
            } else "",
            partNumber = productName,
            systemId = systemId,
            createdOffline = true,
            reportingEnvoy = envoySerialNumber,
            serialNumber = deviceSerialNum
        )
    }

    /**
     * Returns a provisioning record of the system's gateway [serialNumber], or null when none is stored.
     */
    private fun getProvisionDetails(context: Context, serialNumber: String): EnvoyProvisionDetail? {
        // Queries provisioning rows only when the serial is among the cached system's envoys, so
        // an unloaded system or an unlisted serial gives null without a database lookup.
        val systemData = getSystemData().value
        val provisionedList =  systemData?.envoys?.map { it.serialNumber }?.filter { it == serialNumber }?.let {
            ArrayList(it)
        }?.let {
            (context.applicationContext as ITKApplication).databaseHelper?.envoyProvisionDao()?.getProvisionsDetails(
                it
            )
        }
        provisionedList?.sortedByDescending { it.hashCode() }
        return if (provisionedList.isNullOrEmpty() == false) {
            provisionedList?.first()
        } else {
            return null
        }
    }

    /**
     * Sends a force_reboot action to the connected gateway. The loader is keyed "LOADING_REBOOT",
     * and on error it is only cleared, with no message shown.
     */
    fun rebootEnvoy(context: Context) {
        setLoading("LOADING_REBOOT")
        val client = EnvoyApiClientHelper.getClient(context)
        val body: HashMap<String, String> = HashMap()
        body["action"] = "force_reboot"
        client?.rebootEnvoy(body)?.enqueue(object : ApiCallback<ResponseBody>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                setLoading()
            }

            override fun onSuccess(response: ResponseBody?, headers: Headers) {
                setLoading()
                envoyRebootResponse.value = true
            }
        })
    }

    /**
     * Saves both lists one after another in a single IO coroutine, batteries first. Callers do not
     * wait for the coroutine to finish.
     */
    private fun saveEnsembleDevicesToDB(context: Context, enSystem: EnSystem, enChargeList: ArrayList<EnsembleDevice>, solroVoList: ArrayList<EnsembleDevice>, envoySerialNumber: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            saveEnsembleDevicesToDB(context, enSystem, enChargeList)
            saveEnsembleDevicesToDB(context, enSystem, solroVoList)
        }
    }

    /**
     * The success message is posted at once, before the IO deletion finishes.
     */
    private fun deleteDevice(context: Context, systemId: Long, devices: ArrayList<String?>) {
        CoroutineScope(Dispatchers.IO).launch {
            deleteDeviceJob(context, systemId, devices)
        }
        setLoading()
        apiResult.value = context.getString(
            R.string.devices_retire_success,
            context.getString(R.string.envoy)
        )
    }
    /**
     * Checks the communications kit before starting a scan. A failed check shows a gateway error,
     * a kit that is not connected shows a "not supported" dialog, and only a connected kit starts
     * an auto scan for the given device count.
     */
    suspend fun startCanScan(context: Context, loaderMessage: String?,devicesToBeDiscovered:Int?) {
        setLoading(loaderMessage)
        val result = checkCommsKitStatus(context)
        if (result.first) {
            Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_list) commsKitStatus response failed")
            setLoading()
            setError(context.getString(R.string.failed_to_start_can_scan),Exception(context.getString(R.string.failed_to_start_can_scan)),ErrorShow.DIALOG,ErrorType.ENVOY)
            canScanStarted.postValue(false)
        } else if (!result.second) {
            Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_list) response commsKitStatus is false")
            setLoading()
            setError(context.getString(R.string.can_scan_is_not_supported_by_the_iq_gateway), Exception(context.getString(R.string.can_scan_is_not_supported_by_the_iq_gateway)),ErrorShow.DIALOG,ErrorType.NONE)
            canScanStarted.postValue(false)
        } else {
            Timber.i("ITKCanScan - Initiating can scan ENV API called  ivp/ensemble/device_provision  with autoScan = true, devices = null")
            startOrStopCanScan(context, true,devicesToBeDiscovered).run {
                setLoading()
                // A successful start with an empty body clears the loader but posts nothing, so
                // canScanStarted keeps its previous value.
                if (isSuccess) {
                    getOrNull()?.let {
                        Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_provision) success and response is not null and canScanStarted=true")
                        canScanStarted.postValue(true)
                    }
                } else {
                    Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_provision) response failed to start CAN Scan ${exceptionOrNull()?.message}")
                    setError(context.getString(R.string.failed_to_start_can_scan)
                        , Exception(exceptionOrNull()?.message),ErrorShow.DIALOG,ErrorType.ENVOY)
                    canScanStarted.postValue(false)
                }
            }
        }
    }

    /**
     * Polls the CAN device list and calls the callback on the main thread. (list, false) means
     * data, (null, false) means a successful call with an empty body, and (null, true) means the
     * request failed, so the caller can tell "nothing yet" from "error".
     */
    suspend fun refreshDeviceList(context: Context,canDeviceStatusListener:(canDeviceList:CanDeviceList?, isFailure: Boolean) -> Unit) {
        Timber.i("ITKCanScan - ENV API (ivp/ensemble/device_list) called")
        getCANDeviceList(context).run {
            if (isSuccess) {
                Timber.i("ITKCanScan - Successfully fetched device list")
                getOrNull()?.run {
                    Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) success with response")
                    withContext(Dispatchers.Main) {
                        canDeviceStatusListener.invoke(this@run, false)
                    }
                } ?: run {
                    Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) success with response as nil")
                    withContext(Dispatchers.Main) {
                        canDeviceStatusListener.invoke(null, false)
                    }
                }
            }else{
                Timber.i("ITKCanScan - ENV API (ivp/ensemble/status) failed ${exceptionOrNull()?.message}")
                withContext(Dispatchers.Main) {
                    canDeviceStatusListener.invoke(null, true)
                }
            }
        }
    }

    /**
     * Turns the scan result into stored devices. It counts READY devices for analytics, fetches
     * ensemble status for part numbers, keeps READY devices that are not in the system yet, and
     * retries the whole method once on a status error or a missing part number. It then raises the
     * expected battery count if it was exceeded, flags reprovisioning, saves the devices,
     * optionally stops the scan and posts the result message.
     */
    suspend fun compareListAndAddToSystem(context: Context, deviceListFromCanScan: EnsembleDevicesProvisionStatus?, enSystem: EnSystem?, envoySerialNumber: String?,stopScan: Boolean) {
        setLoading("LOADING_CAN_SCAN")
        Timber.i("ITKCanScan - getting ensemble status")
        // Counts only entries of this type in READY state; null entries count as false and a
        // missing list gives 0.
        val expectedSolrovoCount = deviceListFromCanScan?.serialNums?.count {
            it?.run {
                deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.SOLROVO.id && state == EnsemblePairingState.READY
            }?:false
        }?:0

        val expectedEnChargeCount = deviceListFromCanScan?.serialNums?.count {
            it?.run {
                deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.ENCHARGE.id && state == EnsemblePairingState.READY
            }?:false
        }?:0

        // Logged before the status request, so a retried run logs the event a second time.
        DalvazaEventManager.getInstance(context)?.run {
            logEvent(
                "can_scan_completed",
                DalvazaEventParam(
                    status = "Completed",
                    solrovoExpectedCount = enSystem?.expSolrovoCount.toString(),
                    solrovoDiscoveredCount = expectedSolrovoCount.toString(),
                    enchargeExpectedCount = enSystem?.expEnchargeCount.toString(),
                    enchargeDiscoveredCount = expectedEnChargeCount.toString()
                )
            )
        }
        getEnsembleStatus(context).run {
            var isError = false
            val ensembleStatusResponse = if (isSuccess) {
                Timber.i("ITKCanScan - Successfully fetched ensemble status")
                getOrNull()?.run {
                    Timber.i("ITKCanScan - ensemble status api success with response")
                    this
                } ?: run {
                    Timber.i("ITKCanScan - ensemble status api success but response is null")
                    isError = true
                    null
                }
            } else {
                Timber.i("ITKCanScan - Failed to get ensemble status result")
                isError = true
                null
            }
            Timber.i("ITKCanScan - isRetriedOnce $isRetriedOnce isError $isError")
            // A first failure sets the flag and re-runs everything. If the second run also fails,
            // it continues with a null status, so every part number is null and the sync toast
            // follows.
            if (isError) {
                if (!isRetriedOnce) {
                    isRetriedOnce = true
                    Timber.i("ITKCanScan - Retrying once status api failure")
                    compareListAndAddToSystem(context, deviceListFromCanScan, enSystem, envoySerialNumber,stopScan)
                    return
                }
            }
            val enChargeList = ArrayList<EnsembleDevice>()
            val solroVoList = ArrayList<EnsembleDevice>()
            // Scan entries are matched with the envoy DeviceType ids, while the created records
            // use the model DeviceType values.
            deviceListFromCanScan?.serialNums?.forEach {
                if (it?.run { deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.SOLROVO.id } == true) {
                    // Devices already in the system, matched by serial, are skipped, so a repeated
                    // scan does not add duplicates.
                    val isSolroVoAlreadyAddedInSystem = enSystem?.solroVo?.any { power -> power.serialNumber ==  it.serialNum } == true
                    if(!isSolroVoAlreadyAddedInSystem && it?.state == EnsemblePairingState.READY) {
                        createEnsembleDevice(
                            context = context,
                            deviceSerialNum = it.serialNum,
                            deviceType = DeviceType.SOLROVO,
                            serialNums = ensembleStatusResponse?.inventory?.serialNums,
                            systemId = enSystem?.systemId,
                            envoySerialNumber = envoySerialNumber
                        )?.let { power ->
                            solroVoList.add(power)
                        }
                    }
                } else if (it?.run { deviceType == com.dalvaza.installer.model.data.envoy.DeviceType.ENCHARGE.id } == true) {
                    val isEnChargeAlreadyAddedInSystem = enSystem?.encharges?.any { charge -> charge.serialNumber ==  it.serialNum } == true
                    if(!isEnChargeAlreadyAddedInSystem && it?.state == EnsemblePairingState.READY) {
                        createEnsembleDevice(
                            context = context,
                            deviceSerialNum = it.serialNum,
                            deviceType = DeviceType.ENCHARGE,
                            serialNums = ensembleStatusResponse?.inventory?.serialNums,
                            systemId = enSystem?.systemId,
                            envoySerialNumber = envoySerialNumber
                        )?.let { charge ->
                            enChargeList.add(charge)
                        }
                    }
                }
            }
            
            // Any new battery without a usable part number, meaning null, blank or an NA-style
            // string, triggers the single shared retry; after that the devices are saved anyway
            // and a toast is flagged.
            if (enChargeList.isNotEmpty()) {
                val isPartNumberMissing = enChargeList.any {
                    it.partNumber.isNullOrBlankOrNaOrNullString()
                }
                if(isPartNumberMissing) {
                    if (!isRetriedOnce) {
                        isRetriedOnce = true
                        Timber.i("ITKCanScan - Retrying once enChargeList part number is null")
                        compareListAndAddToSystem(context, deviceListFromCanScan, enSystem, envoySerialNumber,stopScan)
                        return
                    }
                    showToast = true
                }
            }
            if (solroVoList.isNotEmpty()) {
                val isPartNumberMissing = solroVoList.any {
                    it.partNumber.isNullOrBlankOrNaOrNullString()
                }
                if(isPartNumberMissing) {
                    if (!isRetriedOnce) {
                        isRetriedOnce = true
                        Timber.i("ITKCanScan - Retrying once solroVoList part number is null")
                        compareListAndAddToSystem(context, deviceListFromCanScan, enSystem, envoySerialNumber,stopScan)
                        return
                    }
                    showToast = true
                }
            }
            // Shown as a toast and not a dialog, so the comparison goes on and the devices are
            // still saved.
            if(showToast){
                Timber.i("ITKCanScan - Part number is not available. show the toast to sync to Dalvaza cloud")
                setError(context.getString(R.string.sync_the_system_with_enlighten),Exception("Unable to fetch part number details : $ensembleStatusResponse"),ErrorShow.TOAST,ErrorType.ENLIGHTEN)
            }
            // Counts new plus already stored batteries. For example, 1 stored plus 3 new gives 4;
            // with 2 expected the difference is 2, so the message starts with the plural for 2 and
            // adds the text for 4 in total.
            val totalEnCharges = enChargeList.size + (enSystem?.encharges?.size ?: 0)
            Timber.i("ITKCanScan - EnCharges count - Can Scanned: ${enChargeList.size} Manually Scanned: ${enSystem?.encharges?.size} ")
            var message: String? = null

            val expEnchargeCount = enSystem?.expEnchargeCount ?: 0
            if (totalEnCharges > expEnchargeCount) {
                Timber.i("ITKCanScan - Total EnCharge is greater than Expected count: $expEnchargeCount")
                val difference = totalEnCharges - expEnchargeCount
                message = context.resources.getQuantityString(
                    R.plurals.number_of_battery_discovered,
                    difference,
                    difference
                ) + context.getString(R.string.can_scan_additional_message_dialog, totalEnCharges)
                // The expected count is raised to the total, and so is the count of the entry with
                // envoyId 0 in multiEnvoyDeviceCount.
                enSystem?.expEnchargeCount = totalEnCharges
                enSystem?.multiEnvoyDeviceCount?.first{it.envoyId == 0}?.expEnchargeCount = totalEnCharges
            }

            // Reprovisioning is flagged only when the scan actually found new devices; the
            // database write runs in the caller's coroutine context.
            if (enChargeList.isNotEmpty() || solroVoList.isNotEmpty()) {
                Timber.i("saving ensemble devices via CAN Scan")
                updateReprovRequiredToDb(context, enSystem, true)
            }
            // The save runs on its own IO coroutine and is not awaited, so showResult can be
            // posted before the rows are written.
            enSystem?.let {
                saveEnsembleDevicesToDB(context, it, enChargeList,solroVoList, envoySerialNumber)
            }
            Timber.i("ITKCanScan - Should Stop Scan: $stopScan")
            // With stopScan false the scan keeps running; with true a stop request is sent, its
            // outcome is only logged, and the message is posted either way.
            if (!stopScan) {
                setLoading()
                showResult.postValue(message)
            } else {
                startOrStopCanScan(context, false,null).run {
                    if (isSuccess) {
                        getOrNull()?.let {
                            Timber.i("ITKCanScan - Stopped CAN SCAN")
                        }
                    } else {
                        Timber.i("ITKCanScan - Error while stopping CAN Scan ${exceptionOrNull()?.message}")
                    }
                    setLoading()
                    showResult.postValue(message)
                }
            }
        }
    }

    /**
     * Reads the CAN device list (ivp/ensemble/device_list) of the connected gateway.
     */
    private suspend fun getCANDeviceList(context: Context): Result<CanDeviceList?> {
        // Without a gateway client the method fails at once. Otherwise the callback request
        // becomes a suspend call, and the isActive checks keep a cancelled caller from being
        // resumed. The error body's text becomes the exception message.
        val call = EnvoyApiClientHelper.getClient(context)?.getCanDeviceStatus()
            ?: return Result.failure(Exception("EnvoyApiClientHelper not initialized"))
        return suspendCancellableCoroutine { continuation ->
            call.enqueue(object : ApiCallback<CanDeviceList>() {
                override fun onSuccess(response: CanDeviceList?, headers: Headers) {
                    if (continuation.isActive) continuation.resume(Result.success(response))
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    if (continuation.isActive) continuation.resume(Result.failure(Exception(response?.toString())))
                }
            })
        }
    }

    /**
     * Offline retire: the envoys stay in the database, marked with deletedOfflineFrom, so the sync
     * retires them once the phone is online again.
     */
    private suspend fun deleteEnvoyJob(context: Context, systemId: Long, devices: ArrayList<String?>) {
        // Returns without changes when the DAO or system row is missing. Unknown serials are
        // skipped, and the system row is written again for each marked envoy.
        val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
        val enSystem = systemDao?.fetchSystemById(systemId)
        if (systemDao != null && enSystem != null) {
            devices.filterNotNull().forEach { serialNumber ->
                systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let { envoy ->
                    envoy.deletedOfflineFrom = systemId
                    systemDao.updateEnvoy(envoy)
                    systemDao.updateSystem(listOf(enSystem))
                    Timber.i("Envoy virtually deleted from local %s", envoy)
                }
            }
        }
    }

    /**
     * Removes the retired envoys from the database; a serial number with no local envoy is still
     * logged as deleted.
     */
    private suspend fun deleteDeviceJob(context: Context, systemId: Long, devices: ArrayList<String?>) {
        // Does nothing when the system row cannot be loaded; otherwise each non-null serial is
        // processed, and null entries in the list are dropped.
        val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
        val enSystem = systemDao?.fetchSystemById(systemId)
        if (systemDao != null && enSystem != null) {
            devices.filterNotNull().forEach { serialNumber ->
                systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let { envoy ->
                    systemDao.deleteEnvoy(envoy)
                    systemDao.updateSystem(listOf(enSystem))
                    Timber.i("Envoy deleted from local $envoy")
                }
                DalvazaEventManager.getInstance(context)
                    ?.logEvent("envoy_serial_number_deleted", DalvazaEventParam(envoySerialNumber = serialNumber))
            }
        }
    }

    /**
     * Stores the system's reprovisioning flag, so the system status asks for provisioning again.
     */
    private fun updateReprovRequiredToDb(context: Context, enSystem: EnSystem?, reprovRequired: Boolean) {
        // A null system leaves the database unchanged.
        enSystem ?: return
        enSystem.reprovRequired = reprovRequired
        DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(enSystem))
    }

    /**
     * Shared entry point for ensemble saves; it passes false as the last flag to DatabaseUtil.
     */
    internal suspend fun saveEnsembleDevicesToDB(context: Context, enSystem: EnSystem, ensembleDeviceList: ArrayList<EnsembleDevice>) {
        DatabaseUtil().saveEnsembleDevicesToDB(context, enSystem, ensembleDeviceList,false)
    }

    /**
     * Sends 1 to force production off and 0 to turn it on. On success the listener is called first
     * and then an activation log entry records on or off. This method never updates
     * powerForcedOffState, so callers must read the state again to refresh it.
     */
    fun updatePowerProductionState(
        context: Context,
        isPowerForcedOff: Boolean,
        callCompleteListener: CallCompleteListener<ResponseBody>?
    ) {
        EnvoyApiClientHelper.getClient(context)?.setPowerProductionState(
            PowerProductionStateData(
                listOf(if (isPowerForcedOff) 1 else 0)
            )
        )
            ?.enqueue(object : ApiCallback<ResponseBody>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    // The raw error response is cast to ResponseBody before it is handed to the
                    // listener.
                    callCompleteListener?.onComplete(false, response as ResponseBody?)
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    callCompleteListener?.onComplete(true, response)
                    val forceOffOut: String =
                        if (isPowerForcedOff) context.getString(R.string.off) else context.getString(
                            R.string.on
                        )
                    ActivationLogUtils.logEvent(
                        context,
                        ActivationLogUtils.ENVOY_SUCCESS,
                        String.format(
                            context.getString(R.string.envoy_production_power_logs),
                            forceOffOut
                        ),
                        ActivationLogUtils.STATUS_COMPLETE,
                        ActivationLogUtils.STATUS_SUCCESS
                    )
                }
            })
    }
}
