/*
 * Keeps the state of an ensemble device screen (Encharge or Solrovo, plus gateway, Zigbee, pairing
 * and extender data) in LiveData, and runs the gateway and server calls that fill or change it.
 * setCurrentEnsembleSerialNumber comes first, because later matching uses the serial number, type
 * and record it stores. After a gateway connection, up to four fetches run concurrently on IO and
 * leave their results in SiteDataManager; a Main block then picks out the current device. Changes
 * go to the server as an EnsembleDeviceRequest through updateSystem. Offline edits and
 * gateway-confirmed deletes are written to the local database.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.PcuDevice
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.core.data.envoy.ClientDevice
import com.dalvaza.installer.core.data.envoy.DER
import com.dalvaza.installer.core.data.envoy.DERDetails
import com.dalvaza.installer.core.data.envoy.ZbState
import androidx.lifecycle.LiveData
import com.dalvaza.installer.model.ESUBInfo
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.view.systems.DeleteExtenderDeviceCallback
import com.dalvaza.installer.view.systems.DerEnlightenCallback
import com.dalvaza.installer.model.remote.ServerHelper
import kotlinx.coroutines.suspendCancellableCoroutine
import com.dalvaza.installer.view.systems.UpdateSystemCallback
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.data.envoy.SerialNum
import com.dalvaza.installer.model.data.envoy.ZigbeeStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import org.json.JSONObject
import timber.log.Timber

/***
 * Ensemble device related API calls
 */
class EnsembleRepo : com.dalvaza.installer.view.systems.EnvoyInventoryRepo() {

    /**
     * Set in connectToEnvoy from the name on an inventory entry that has no type, and only when
     * the current device was found.
     */
    var zalleRio: MutableLiveData<String> = MutableLiveData()
    /**
     * The device record the screen edits. setCurrentEnsembleSerialNumber sets it, and
     * updateSolrovoBackupType replaces it with the changed record.
     */
    var currentDevice: MutableLiveData<EnsembleDevice> = MutableLiveData()
    /**
     * Together with currentEnsembleType, this is the key used to find the current device in the
     * inventory, the Zigbee clients, the pairing status and the raw data.
     */
    var currentEnsembleSerialNumber: String? = null
    var currentEnsembleType: EnsembleInventory.DeviceType? = null
    /**
     * The stored record of the current device. Its encPcuDevices supply the part numbers and the
     * PCUs that the gateway did not report.
     */
    var ensemble: EnsembleDevice? = null
    /**
     * The gateway's inventory entry for the current device, published only when a match is found.
     */
    var ensembleDevice = MutableLiveData<EnsembleInventory.Device?>()
    /**
     * Set together with zigbeeClientDevice, and only when the current serial number is among the
     * Zigbee client devices.
     */
    var zigbeeState = MutableLiveData<ZbState?>()
    var zigbeeClientDevice = MutableLiveData<ClientDevice?>()
    /** The pairing state text and code of the current device. */
    var pairingStatus = MutableLiveData<Pair<String, Int>>()
    /**
     * Passed to the inventory and raw data fetches of the next connectToEnvoy.
     * fetchEnsembleInfoFromEnvoy sets it.
     */
    var isForceRequest = false
    /**
     * The outcome of a delete, written by EnsembleDeviceDeleteCallback, EnsembleDeviceLocalDelete
     * and handleDeleteEnsembleDeviceFromEnvoyApiResult.
     */
    val deviceDeleted = MutableLiveData<EnsembleDeviceStatus>()
    /**
     * The PCUs of an Encharge: first the stored ones the gateway did not report, then those read
     * from the raw operating-state record.
     */
    val envoyEncPcuDevices = MutableLiveData<ArrayList<PcuDevice?>?>()
    /**
     * Set to true once updateSolrovoBackupType has saved its change, online or offline.
     */
    var isDeviceUpdated = MutableLiveData<Boolean?>()
    /** "deleted" once an extender is removed, the text "null" when the removal failed. */
    val extenderDeleted = MutableLiveData<String>()
    val extenderDeviceInfo = MutableLiveData<ClientDevice?>()
    val changeEnvoyEnchargeSolrovoApiState = MutableLiveData<ApiState<Any?>>()
    val esubInfo = MutableLiveData<ESUBInfo?>()
    val _derSettingsSaved = MutableLiveData<Boolean>()
    /**
     * The same object as _derSettingsSaved, typed as read-only LiveData for observers.
     */
    val derSettingsSaved: LiveData<Boolean> = _derSettingsSaved
    val derSettingsShowToast = MutableLiveData<Boolean>()
    var loaderString: String? = null

    /**
     * Connects through the parent. On success it gathers everything the device screen needs and
     * publishes it on Main; on failure it only ends loading.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, isForced: Boolean, isRefreshRequest: Boolean, listener: SelroBexBaseRepo.StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    CoroutineScope(Dispatchers.IO).launch {

                        // Each callback-based fetch is wrapped in suspendCoroutine inside async,
                        // so the loads run concurrently and can be awaited together.
                        val ensembleInventoryDeferred = async {
                            suspendCoroutine<List<EnsembleInventory?>?> { continuation ->
                                if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                                    fetchEnsembleInventory(context, isForceRequest, object : CallCompleteListener<List<EnsembleInventory>> {
                                        override fun onComplete(isSuccess: Boolean?, obj: List<EnsembleInventory>?) {
                                            continuation.resume(obj)
                                        }
                                    })
                                } else {
                                    // For SystemCategory.NONE the inventory is not fetched.
                                    // Resuming with null keeps the await below from suspending
                                    // forever.
                                    continuation.resume(null)
                                }
                            }
                        }
                        val zigbeeStatusDeferred = async {
                            fetchCommsKitInfo(context, false)
                        }
                        val pairingStatusDeferred = async {
                            fetchEnsemblePairingStatus(context)
                        }

                        // The raw data is needed only for Encharge PCU states. It is awaited
                        // first, but all fetches are already running, so the order of the awaits
                        // only decides which completion is checked first.
                        if (currentEnsembleType == EnsembleInventory.DeviceType.ENCHARGE) {
                            val fetchEnchargeRawDeferred = async {
                                suspendCoroutine<EnsembleRawData?> { continuation ->
                                    fetchEnchargeRawData(context, currentEnsembleSerialNumber, isForceRequest, object : CallCompleteListener<EnsembleRawData> {
                                        override fun onComplete(isSuccess: Boolean?, obj: EnsembleRawData?) {
                                            continuation.resume(obj)
                                        }
                                    })
                                }
                            }
                            fetchEnchargeRawDeferred.await()
                        }

                        // The awaited values are discarded; the Main block below reads what the
                        // fetches left in SiteDataManager.
                        ensembleInventoryDeferred.await()
                        zigbeeStatusDeferred.await()
                        pairingStatusDeferred.await()


                        // All LiveData writes of this flow happen here on the main thread.
                        withContext(Dispatchers.Main) {
                            var device: EnsembleInventory.Device? = null
                            var torriLiaConfig: String? = null
                            SiteDataManager.getInstance().ensembleInventory?.let { ensembles ->
                                for (ensembleDevice in ensembles) {
                                    if (ensembleDevice.type != null) {
                                        // The entry type is upper-cased and compared with the enum
                                        // name, so an entry typed "encharge" matches ENCHARGE. The
                                        // break below leaves only the inner loop, so later entries
                                        // are still scanned and a null-typed entry can still set
                                        // torriLiaConfig.
                                        if (ensembleDevice.type!!.uppercase(Locale.getDefault()) == currentEnsembleType?.name) {
                                            ensembleDevice.devices?.let { devices ->
                                                for (ensemble in devices) {
                                                    if (ensemble.serialNum == currentEnsembleSerialNumber) {
                                                        // The grid mode of the first device in the SOLROVO
                                                        // entry is copied onto the matched device. With no
                                                        // SOLROVO entry, null is passed.
                                                        val qReley = ensembles.firstOrNull { data -> data.type?.uppercase(Locale.getDefault())?.equals(EnsembleInventory.DeviceType.SOLROVO.name) == true }
                                                        val status = qReley?.devices?.firstOrNull()?.enchargeGridMode
                                                        ensemble.enhargeStatusFromSolrovo = status
                                                        device = ensemble
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // If several entries have a null type, the last one
                                        // scanned supplies the name.
                                        torriLiaConfig = ensembleDevice.zalleRioName
                                    }
                                }
                            }
                            // When no device matched, neither zalleRio nor ensembleDevice changes,
                            // so observers keep their previous values.
                            if (device != null) {
                                zalleRio.value = torriLiaConfig
                                ensembleDevice.value = device
                            }

                            SiteDataManager.getInstance().zigbeeStatus?.state?.clientDevices?.let { clientDevices ->
                                for (deviceState in clientDevices) {
                                    if (deviceState?.serialNum == currentEnsembleSerialNumber) {
                                        // The whole Zigbee state is published along with the
                                        // matching client entry.
                                        zigbeeState.value = SiteDataManager.getInstance().zigbeeStatus?.state
                                        zigbeeClientDevice.value = deviceState
                                        break
                                    }
                                }
                            }

                            // Uses the status the pairing fetch stored in SiteDataManager. If that
                            // fetch returned early, an older cached status, or null, is used
                            // instead.
                            updateDeviceStatus(SiteDataManager.getInstance().pairingStatus)

                            if (currentEnsembleType == EnsembleInventory.DeviceType.ENCHARGE) {
                                // Any failure in the cast or in the Gson parsing is only logged,
                                // and envoyEncPcuDevices is left unchanged.
                                try {
                                    SiteDataManager.getInstance().ensembleRawData[currentEnsembleSerialNumber]?.let {
                                        // The record at index 6 is cast to a list, turned into a
                                        // JSON tree and parsed again as OperatingState items,
                                        // which gives typed objects from the untyped list.
                                        var operatingState = it.dataRecords[6] as List<Any>
                                        var deviceString = Gson().toJsonTree(operatingState)
                                        var deviceArr = deviceString.asJsonArray
                                        val listType = object : TypeToken<ArrayList<EnsembleRawData.OperatingState>>() {}.type
                                        var pcuDevices = Gson().fromJson<ArrayList<EnsembleRawData.OperatingState>>(deviceArr.toString(), listType)
                                        val devices = ArrayList<PcuDevice?>()
                                        pcuDevices.forEach { item ->
                                            var device: PcuDevice? = null
                                            // skip the all-zero serial number
                                            if (item.serialNum != "000000000000") {
                                                device = PcuDevice(item.serialNum, null)
                                            }
                                            device?.pcuState = item.getPcuState()
                                            device?.let { it1 -> devices.add(it1) }
                                        }
                                        // Merge example: stored PCUs A and B with reported B and C
                                        // give [A, B, C]. The reported B takes the stored part
                                        // number and keeps the gateway state, and A stays as
                                        // stored. With no stored ensemble, only the reported PCUs
                                        // are published.
                                        val updatedEncPcuDevice = ArrayList<PcuDevice?>()
                                        ensemble?.encPcuDevices?.forEach { device ->
                                            val data = devices.firstOrNull { data -> data?.serialNumber == device?.serialNumber }
                                            if (data != null) {
                                                data.partNumber = device?.partNumber
                                            } else if (device != null) {
                                                updatedEncPcuDevice.add(device)
                                            }
                                        }
                                        updatedEncPcuDevice.addAll(devices)
                                        envoyEncPcuDevices.value = updatedEncPcuDevice

                                    }
                                } catch (ex: Exception) {
                                    Timber.i("Exception while processing Raw Data${ex.message}")
                                }
                            }
                            // Ends the loading state only after every value above has been
                            // published.
                            setLoading()
                        }
                    }
                } else {
                    setLoading()
                }
            }
        })
    }

    /**
     * The code sent as backupType in EnsembleDeviceRequest and logged with the backup type event.
     */
    fun getBackupType(isFullBackup: Boolean): Int {
        return when (isFullBackup) {
            true -> {
                // full backup
                2
            }
            else -> {
                // partial backup
                1
            }
        }
    }

    /**
     * Applies the new backup type, consumption monitor and DER mapping to the current Solrovo. It
     * then sends the backup type of every Solrovo, grouped by reporting envoy. Without systemData
     * or envoys, it shows an invalid-input toast instead.
     */
    fun updateSolrovoBackupType(context: Context, isFullBackup: Boolean, consumptionMonitor: Int, derMapping: DER? = null) {
        setLoading(context.getString(R.string.loading))
        systemData.value?.let { data ->
            data.envoys?.let { items ->
                val dalvazaEvent: ArrayList<Pair<String, DalvazaEventParam>> = ArrayList()
                val batteryBackupTypeMap = getBackupType(isFullBackup)
                dalvazaEvent.add(Pair("solrovo_backup_type_selected", DalvazaEventParam(solrovo_backup_type_selected = batteryBackupTypeMap)))
                dalvazaEvent.add(Pair("consumption_ct_location_selected", DalvazaEventParam(consumption_ct_location_selected = consumptionMonitor)))
                DalvazaEventManager.getInstance(context)?.logEvents(dalvazaEvent)
                val envoys = ArrayList<String?>()
                items.forEach { envoy ->
                    envoys.add(envoy.serialNumber)
                }
                // Both maps are keyed by reporting envoy, and a null key is allowed. The
                // LinkedHashSet keeps first-seen order and drops repeated serials; for example S1
                // and S2 on E1 with S3 on E2 give E1 to {S1, S2} and E2 to {S3}.
                val envoyItems = HashMap<String?, LinkedHashSet<String?>>()
                val additionalEnpowers = HashMap<String?, ArrayList<EnsembleDeviceRequest.BackupSetting>>()
                var updatedDevice: EnsembleDevice? = null
                systemData.value?.let { enSystem ->
                    enSystem.solroVo?.forEach { solrovo ->
                        val set: LinkedHashSet<String?> = envoyItems[solrovo.reportingEnvoy] ?: LinkedHashSet()
                        set.add(solrovo.serialNumber)
                        envoyItems[solrovo.reportingEnvoy] = set
                        val settings: ArrayList<EnsembleDeviceRequest.BackupSetting> = additionalEnpowers[solrovo.reportingEnvoy] ?: ArrayList()
                        // The matching solrovo in systemData is changed in place before any
                        // request is sent. Both the online and offline paths therefore save and
                        // publish the new values, even if the server call later fails.
                        if (currentDevice.value?.serialNumber == solrovo.serialNumber) {
                            solrovo.backupType = getBackupType(isFullBackup)
                            solrovo.consumptionMonitor = consumptionMonitor
                            solrovo.der = derMapping
                            updatedDevice = solrovo
                        }
                        settings.add(EnsembleDeviceRequest.BackupSetting(solrovo.serialNumber, solrovo.backupType))
                        additionalEnpowers[solrovo.reportingEnvoy] = settings
                    }
                }
                val dalvazaDevices: ArrayList<EnsembleDeviceRequest.Solrovo> = ArrayList()
                // One Solrovo entry per reporting envoy, with null serial numbers dropped.
                envoyItems.entries.forEach { reportingData ->
                    dalvazaDevices.add(EnsembleDeviceRequest.Solrovo(solrovoSerialNumbers = reportingData.value.filterNotNull(), envoySerialNumber = reportingData.key))
                }


                // The request carries every envoy of the system, no Encharge list, and the new
                // backup type, monitor and DER for the whole system.
                val ensembleDeviceRequest = EnsembleDeviceRequest(envoys.filterNotNull(), null, dalvazaDevices, getBackupType(isFullBackup), consumptionMonitor, derMapping)
                if (NetworkUtility.isDeviceOnLine(context)) {
                    systemData.value?.systemId?.let { sysId ->
                        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(sysId, ensembleDeviceRequest.toString())
                                ?.enqueue(object : ApiCallback<EnSystem>() {
                                    override fun onSuccess(data: EnSystem?, headers: Headers) {
                                        val system = data
                                        systemData.value?.let { data ->
                                            data.solroVo?.let {
                                                // Saves every Solrovo of the system, and these
                                                // already hold the values set in place above.
                                                DatabaseUtil.SaveEnsembleDevicesToDB(systemData.value, ArrayList(it), DatabaseHelper.getInstance(context)?.systemDao(), true, null, 309, false).execute()
                                            }
                                        }

                                        // If no Solrovo matched currentDevice, updatedDevice is
                                        // still null, and null is published here.
                                        currentDevice.value = updatedDevice
                                        solrovoDerDetails.value = if (derMapping != null) DERDetails(derMapping) else null
                                        setLoading()
                                        isDeviceUpdated.value = true
                                    }

                                    override fun onError(errorCode: Int, error: Any?, headers: Headers?) {
                                        setLoading()
                                        var errorMsg = context.getString(R.string.unable_to_add_devices)
                                        // The default message is kept unless the error is a
                                        // JSONObject with a non-empty errorMessages array; then
                                        // its first entry is shown. For example,
                                        // {"errorMessages":["Bad envoy"]} shows "Bad envoy".
                                        if (error != null && error is JSONObject) {
                                            if (error.has("errorMessages")) {
                                                val errorArray = error.optJSONArray("errorMessages")
                                                if (errorArray.length() > 0) {
                                                    val message = errorArray.get(0)
                                                    errorMsg = message.toString()
                                                }
                                            }
                                        }
                                        // The exception text is the raw error when there is one,
                                        // otherwise the message shown.
                                        val ex = Exception(error?.toString() ?: errorMsg)
                                        setError(errorMsg, ex, ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
                                    }
                                })
                    }
                } else {
                    // Offline, the change is only saved locally. Success is reported together with
                    // a network-unavailable message.
                    setLoading()
                    systemData.value?.let { data ->
                        data.solroVo?.let {
                            DatabaseUtil.SaveEnsembleDevicesToDB(systemData.value, ArrayList(it), DatabaseHelper.getInstance(context)?.systemDao(), false, null, 309, false).execute()
                        }
                    }

                    currentDevice.value = updatedDevice

                    isDeviceUpdated.value = true
                    networkError.value = context.getString(R.string.network_unavailable)
                }
                // The return keeps the invalid-input error below for the case where systemData or
                // its envoys are null.
                return
            }
        }
        val errorMsg = context.getString(R.string.please_provice_valid_input)
        setError(errorMsg, Exception("Invalid input"), ErrorShow.TOAST, ErrorType.ENLIGHTEN)

    }

    /**
     * Pairs a device with whether its delete succeeded. The no-argument constructor gives no
     * device and false.
     */
    open class EnsembleDeviceStatus(var ensembleDevice: EnsembleDevice?, var isDeleted: Boolean) {
        constructor() : this(null, false)

        /** A string resource that replaces the generic failure text of the delete dialog. */
        var showNewErrorMessage: Int? = null
    }

    /**
     * The listener passed in is replaced. Only a failure is acted on, by ending loading; on
     * success loading stays on for a later step to end.
     */
    override fun fetchEnvoyData(context: Context, listener: SelroBexBaseRepo.StatusListener?, isForced: Boolean, isRefreshRequest: Boolean) {
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (!isSuccess) {
                    setLoading()
                }
            }

        }, isForced, isRefreshRequest)
    }

    /**
     * Stores the force flag for the inventory and raw data fetches of connectToEnvoy, then reloads
     * the gateway data with the forced flag false.
     */
    fun fetchEnsembleInfoFromEnvoy(context: Context, isForceRequest: Boolean) {
        this.isForceRequest = isForceRequest
        fetchEnvoyData(context, null, false)
    }

    /** The serial number, type and record of the device the screen shows, set together. */
    fun setCurrentEnsembleSerialNumber(serialNumber: String?, type: EnsembleInventory.DeviceType, ensemble: EnsembleDevice?) {
        currentEnsembleSerialNumber = serialNumber
        currentEnsembleType = type
        this.ensemble = ensemble
        // currentDevice is LiveData, so this method must be called on the main thread.
        currentDevice.value = ensemble
    }

    /** Publishes the pairing state of the current device from the gateway's provision status. */
    fun updateDeviceStatus(provisionStatus: EnsembleDevicesProvisionStatus?) {
        // Only the first entry with the current serial number is used. With no match or a null
        // status, pairingStatus is unchanged. Missing text becomes "" and a missing state -1, so a
        // match without a state publishes ("", -1).
        provisionStatus?.serialNums?.firstOrNull { it?.serialNum == currentEnsembleSerialNumber }?.let {
            pairingStatus.value = Pair(it.stateStr ?: "", it.state?.state ?: -1)
        }
    }

    /** Reads the pairing state of the ensemble devices from the connected gateway and publishes it. */
    suspend fun fetchEnsemblePairingStatus(context: Context) {
        // A missing helper, a null reply or a failed Result ends the call here, leaving both the
        // cache and the LiveData unchanged.
        val status = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()?.getOrNull() ?: return
        // The cache is written on the calling thread, before the switch to Main, so
        // connectToEnvoy's Main block sees it after the await.
        SiteDataManager.getInstance().pairingStatus = status
        withContext(Dispatchers.Main) {
            ensemblePairingData.value = status
            updateDeviceStatus(status)
        }
    }

    /**
     * Sends the storage devices of one type with their envoys, phases, backup type and DER
     * mapping; serialNumber names the device being changed.
     */
    fun addEnsembleDevices(
        context: Context,
        system: EnSystem,
        serialNumbers: List<SerialNumber>,
        envoys: List<Envoy>?,
        deviceType: DeviceType,
        isFullBackUp: Boolean,
        consumptionMonitor: Int,
        derMapping: DER?,
        serialNumber: String
    ) {
        setLoading(context.getString(R.string.loading))
        // The changed device is searched among both Encharges and Solrovos. If it is absent, a new
        // record holding only the serial number goes to the callback.
        val updatedDevice = (system.encharges.orEmpty() + system.solroVo.orEmpty())
            .firstOrNull { it.serialNumber == serialNumber } ?: EnsembleDevice(serialNumber = serialNumber)
        // One request entry per envoy: A and B on E1 with C on E2 give two entries. For Encharge,
        // each entry also maps serial number to phase, using 0 when phaseNum is missing.
        val byEnvoy = serialNumbers.groupBy { it.envoySerialNumber }
        // Only the list for deviceType is filled; the other device list is null.
        val request = EnsembleDeviceRequest(
            envoySerialNumbers = envoys?.map { it.serialNumber }.orEmpty(),
            encharge = if (deviceType == DeviceType.ENCHARGE) byEnvoy.map { (envoySn, sns) ->
                EnsembleDeviceRequest.Encharge(sns.map { it.serialNumber }, envoySn,
                    HashMap(sns.associate { it.serialNumber to (it.phaseNum ?: 0) }))
            } else null,
            solrovo = if (deviceType == DeviceType.SOLROVO) byEnvoy.map { (envoySn, sns) ->
                EnsembleDeviceRequest.Solrovo(sns.map { it.serialNumber }, envoySn)
            } else null,
            backupType = getBackupType(isFullBackUp),
            consumptionMonitor = consumptionMonitor,
            der = derMapping
        )
        // UpdateSystemCallback gets an empty DER when derMapping is null.
        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(system.systemId, request.toString())
            ?.enqueue(UpdateSystemCallback(context, deviceType.name, this, updatedDevice, derMapping ?: DER(null, null, null)))
    }

    /** Moves one Encharge or Solrovo to another envoy; the outcome goes to changeEnvoyEnchargeSolrovoApiState. */
    fun sendEnsembleDeviceEnvoyChangeRequestThroughApi(
        context: Context,
        newEnvoySN: String?,
        ensembleDeviceType: String?,
        ensembleDeviceSerialNum: String?,
        oldEnvoySN: String?
    ) {
        // Returns without any change when there is no system, or when the serial number is not
        // among its Encharges and Solrovos.
        val system = systemData.value ?: return
        val device = (system.encharges.orEmpty() + system.solroVo.orEmpty())
            .firstOrNull { it.serialNumber == ensembleDeviceSerialNum } ?: return
        Timber.i("Change envoy of $ensembleDeviceSerialNum from $oldEnvoySN to $newEnvoySN")
        // Any type other than exactly "CHANGE_ENVOY_SOLROVO" is handled as an Encharge move.
        val isSolrovo = ensembleDeviceType == "CHANGE_ENVOY_SOLROVO"
        setCustomLoading(true, context.getString(R.string.loading),
            if (isSolrovo) LoadingType.CHANGE_ENVOY_SOLROVO else LoadingType.CHANGE_ENVOY_ENCHARGE)
        // The device is changed in place before the request, so systemData shows the new envoy
        // whatever the reply is.
        device.reportingEnvoy = newEnvoySN
        val serials = listOf(device.serialNumber)
        // Only the moved device is sent, under its new envoy, together with every envoy of the
        // system. Backup type, monitor and DER are not set.
        val request = EnsembleDeviceRequest(
            envoySerialNumbers = system.envoys?.map { it.serialNumber }.orEmpty(),
            encharge = if (isSolrovo) null else listOf(EnsembleDeviceRequest.Encharge(serials, newEnvoySN)),
            solrovo = if (isSolrovo) listOf(EnsembleDeviceRequest.Solrovo(serials, newEnvoySN)) else null
        )
        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(system.systemId, request.toString())
            ?.enqueue(UpdateSystemCallback(context, ensembleDeviceType ?: "", this, device, device.der ?: DER(null, null, null)))
    }

    /**
     * After the gateway answered a decommission: on success the device is marked deleted locally;
     * on failure the error is shown when handleErrors is set.
     */
    fun handleDeleteEnsembleDeviceFromEnvoyApiResult(
        context: Context,
        isApiSuccess: Boolean,
        deletedDevice: EnsembleDevice,
        enSystem: EnSystem,
        canDismissLoader: Boolean,
        handleErrors: Boolean,
        onDatabaseUpdated: CallCompleteListener<EnSystem>,
        showCANScanWarning: Boolean
    ) {
        // On success the local delete runs on IO. onDatabaseUpdated is called from that IO
        // coroutine after run has published the deleted status on Main.
        if (isApiSuccess) {
            CoroutineScope(Dispatchers.IO).launch {
                EnsembleDeviceLocalDelete(this@EnsembleRepo, context, deletedDevice, enSystem).run()
                onDatabaseUpdated.onComplete(true, enSystem)
            }
            return
        }
        // The loader is left running when canDismissLoader is false.
        if (canDismissLoader) setLoading()
        if (handleErrors) {
            val errorMsg = if (deletedDevice.deviceType == DeviceType.ENCHARGE.value) context.getString(R.string.unable_to_delete_encharge)
            else context.getString(R.string.unable_to_delete_solrovo)
            // The exception text records whether the CAN scan was stopped.
            setError(errorMsg, Exception("Decommission failed, CAN scan stopped: $showCANScanWarning"), ErrorShow.DIALOG, ErrorType.ENVOY)
        }
        // deviceDeleted and the listener hear of the failure even when handleErrors is false.
        deviceDeleted.value = EnsembleDeviceStatus(deletedDevice, false)
        onDatabaseUpdated.onComplete(false, null)
    }

    /** Removes the extender here; it is marked deleted from the system so that sync removes it on the server. */
    fun deleteExtender(context: Context, extender: Extender, enSystem: EnSystem) {
        setLoading(context.getString(R.string.loading))
        // The database update runs on IO; Main then ends loading and publishes "deleted". No
        // server call is made here.
        CoroutineScope(Dispatchers.IO).launch {
            updateLocalDatabaseForExtender(context, extender, enSystem)
            withContext(Dispatchers.Main) {
                setLoading()
                extenderDeleted.value = "deleted"
            }
        }
    }

    /** Removes the extender from the connected gateway; DeleteExtenderDeviceCallback reports the outcome. */
    fun deleteExtenderDeviceFromEnvoy(context: Context, extender: Extender, enSystem: EnSystem) {
        setLoading(context.getString(R.string.loading))
        // A null serial number is sent as an empty string.
        EnvoyApiClientHelper.getClient(context)?.deleteEnsembleDevice(extender.serialNumber ?: "")
            ?.enqueue(DeleteExtenderDeviceCallback(true, this, context, null, extender, enSystem))
    }

    /** Marks the stored extender as deleted from the system. */
    suspend fun updateLocalDatabaseForExtender(context: Context, extender: Extender, enSystem: EnSystem) {
        // The extender is converted to its stored form, with both sysId and deletedOfflineFrom set
        // to the system id, before the update.
        DatabaseHelper.getInstance(context).extenderDao().updateThisExtender(
            ExtenderLocalData.convert(extender).apply {
                sysId = enSystem.systemId
                deletedOfflineFrom = enSystem.systemId
            })
    }

    /** Reads the ESUB information of the connected gateway into esubInfo. */
    fun fetchESUBInfo(context: Context) {
        // With no client the call is skipped and nothing is published. A failure publishes null,
        // so observers get a value in both outcomes.
        EnvoyApiClientHelper.getClient(context)?.getESUBInfo()?.enqueue(object : ApiCallback<ESUBInfo>() {
            override fun onSuccess(response: ESUBInfo?, headers: Headers) {
                esubInfo.value = response
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("ESUB info fetch failed: $code")
                esubInfo.value = null
            }
        })
    }

    /** Sends the DER settings to the server; DerEnlightenCallback turns the reply into a Result. */
    suspend fun updateDerToEnlighten(context: Context, body: HashMap<String, Any>, systemId: Long): Result<EnSystem?> =
        suspendCancellableCoroutine { continuation ->
            val call = OAuth2ApiClientHelper.getInstance(context)?.updateSystem(systemId, ServerHelper.gson.toJson(body))
            // Without a call, the coroutine resumes at once with a failure carrying the
            // unknown-error text, so the caller does not stay suspended.
            if (call == null) {
                continuation.resume(Result.failure(Exception(context.getString(R.string.unknown_error))))
            } else {
                call.enqueue(DerEnlightenCallback(continuation))
            }
        }

    /** Keeps the DER settings on the system and stores it; offline it is marked for the next sync. */
    suspend fun updateDerLocally(isDerChanged: Boolean, context: Context, enSystem: EnSystem, der: DER, isOffline: Boolean) {
        Timber.i("Saving DER locally, changed: $isDerChanged offline: $isOffline")
        // The DER is set on the given system and on the cached site before the IO write starts.
        enSystem.der = der
        SiteDataManager.getInstance().site?.der = der
        withContext(Dispatchers.IO) {
            // isOffline is passed on to DatabaseUtil.updateSystem.
            DatabaseUtil().updateSystem(context, listOf(enSystem), isOffline)
        }
    }
}
