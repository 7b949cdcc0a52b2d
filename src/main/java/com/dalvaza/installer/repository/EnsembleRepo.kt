package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.PcuDevice
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.ClientDevice
import com.dalvaza.installer.model.data.envoy.DER
import com.dalvaza.installer.model.data.envoy.DERDetails
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.data.envoy.EnsembleRawData
import com.dalvaza.installer.model.data.envoy.SerialNum
import com.dalvaza.installer.model.data.envoy.State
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
class EnsembleRepo : EnvoyInventoryRepo() {

    var zalleRio: MutableLiveData<String> = MutableLiveData()
    var currentDevice: MutableLiveData<EnsembleDevice> = MutableLiveData()
    var currentEnsembleSerialNumber: String? = null
    var currentEnsembleType: EnsembleInventory.DeviceType? = null
    var ensemble: EnsembleDevice? = null
    var ensembleDevice = MutableLiveData<EnsembleInventory.Device?>()
    var zigbeeState = MutableLiveData<State?>()
    var zigbeeClientDevice = MutableLiveData<ClientDevice?>()
    var pairingStatus = MutableLiveData<Pair<String?, Int?>>()
    var isForceRequest = false
    val deviceDeleted = MutableLiveData<EnsembleDeviceStatus>()
    val envoyEncPcuDevices = MutableLiveData<ArrayList<PcuDevice?>?>()
    var isDeviceUpdated = MutableLiveData<Boolean?>()

    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, isForced: Boolean, isRefreshRequest: Boolean, listener: SelroBexBaseRepo.StatusListener?) {
        // The connection is always requested with forced set to false whatever isForced says; the
        // fetches below use isForceRequest instead. On success, results reach callers only through
        // the LiveData fields set below, not through the listener passed in.
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (isSuccess) {
                    CoroutineScope(Dispatchers.IO).launch {

                        // The inventory, Zigbee and pairing fetches start together as async
                        // children, so they run concurrently. Each suspendCoroutine resumes
                        // exactly once, when its callback fires.
                        val ensembleInventoryDeferred = async {
                            suspendCoroutine<List<EnsembleInventory?>?> { continuation ->
                                if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) {
                                    fetchEnsembleInventory(context, isForceRequest, object : CallCompleteListener<Any?> {
                                        override fun onComplete(isSuccess: Boolean?, obj: Any?) {
                                            continuation.resume(obj as List<EnsembleInventory?>?)
                                        }
                                    })
                                } else {
                                    continuation.resume(null)
                                }
                            }
                        }
                        val zigbeeStatusDeferred = async {
                            suspendCoroutine<ZigbeeStatus?> { continuation ->
                                fetchZigbeeStatus(context, isForceRequest, object : CallCompleteListener<Any?> {
                                    override fun onComplete(isSuccess: Boolean?, obj: Any?) {
                                        continuation.resume(obj as ZigbeeStatus?)
                                    }
                                })
                            }
                        }
                        val pairingStatusDeferred = async {
                            suspendCoroutine<EnsemblePairingStatus?> { continuation ->
                                fetchEnsemblePairingStatus(context, object : CallCompleteListener<Any?> {
                                    override fun onComplete(isSuccess: Boolean?, obj: Any?) {
                                        continuation.resume(obj as EnsemblePairingStatus?)
                                    }
                                })
                            }
                        }

                        // Raw data is fetched only for ENCHARGE. It is awaited here, while the
                        // three fetches above keep running.
                        if (currentEnsembleType == EnsembleInventory.DeviceType.ENCHARGE) {
                            val fetchEnchargeRawDeferred = async {
                                suspendCoroutine<EnsembleRawData?> { continuation ->
                                    fetchEnchargeRawData(context, serialNumber = currentEnsembleSerialNumber, refresh = isForceRequest, object : CallCompleteListener<Any?> {
                                        override fun onComplete(isSuccess: Boolean?, obj: Any?) {
                                            continuation.resume(obj as EnsembleRawData?)
                                        }
                                    })
                                }
                            }
                            fetchEnchargeRawDeferred.await()
                        }

                        // The awaited values are discarded. Everything below reads from
                        // SiteDataManager, so each fetch must have stored its result there before
                        // calling back.
                        ensembleInventoryDeferred.await()
                        zigbeeStatusDeferred.await()
                        pairingStatusDeferred.await()


                        // LiveData.value may only be set on the main thread, so all publishing
                        // happens inside this block.
                        withContext(Dispatchers.Main) {
                            var device: EnsembleInventory.Device? = null
                            var torriLiaConfig: String? = null
                            SiteDataManager.getInstance().ensembleInventory?.let { ensembles ->
                                for (ensembleDevice in ensembles) {
                                    // An entry with a null type is treated as carrying the grid
                                    // profile name. If several have a null type, the last one
                                    // wins.
                                    if (ensembleDevice.type != null) {
                                        if (ensembleDevice.type!!.uppercase(Locale.getDefault()) == currentEnsembleType?.name) {
                                            ensembleDevice.devices?.let { devices ->
                                                for (ensemble in devices) {
                                                    if (ensemble.serialNum == currentEnsembleSerialNumber) {
                                                        // The grid mode of the first device in the SOLROVO
                                                        // entry is copied onto the matched device. With no
                                                        // SOLROVO entry, null is passed.
                                                        val qReley = ensembles.firstOrNull { data -> data.type?.uppercase(Locale.getDefault())?.equals(EnsembleInventory.DeviceType.SOLROVO.name) == true }
                                                        val status = qReley?.devices?.firstOrNull()?.enchargeGridMode
                                                        ensemble.setEnhargeStatusFromSolrovo(status)
                                                        device = ensemble
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        torriLiaConfig = ensembleDevice.zalleRioName
                                    }
                                }
                            }
                            // The grid profile and device are published only when the current
                            // serial number was found. Otherwise both LiveData fields keep their
                            // previous values.
                            if (device != null) {
                                zalleRio.value = torriLiaConfig
                                ensembleDevice.value = device
                            }

                            SiteDataManager.getInstance().zigbeeStatus?.state?.clientDevices?.let { clientDevices ->
                                for (deviceState in clientDevices) {
                                    if (deviceState?.serialNum == currentEnsembleSerialNumber) {
                                        zigbeeState.value = SiteDataManager.getInstance().zigbeeStatus?.state
                                        zigbeeClientDevice.value = deviceState
                                        break
                                    }
                                }
                            }

                            val pairingData = SiteDataManager.getInstance().pairingStatus
                            currentEnsembleSerialNumber?.let {

                                // The lookup key has only serialNum set, so a match depends on
                                // SerialNum equality treating it as equal to the stored entry.
                                // indexOf returns -1 when nothing matches.
                                val item = pairingData?.serialNums?.indexOf(SerialNum(serialNum = it))
                                item?.let { index ->
                                    if (index > -1) {
                                        val serialNum = pairingData?.serialNums?.get(index)
                                        pairingStatus.value = Pair(serialNum?.stateStr, serialNum?.state)
                                    }
                                }
                            }

                            if (currentEnsembleType == EnsembleInventory.DeviceType.ENCHARGE) {
                                try {
                                    SiteDataManager.getInstance().ensembleRawData[currentEnsembleSerialNumber]?.let {
                                        // Index 6 of dataRecords is cast without a check. A wrong
                                        // shape or a missing index throws, is caught below, and
                                        // leaves envoyEncPcuDevices unchanged.
                                        var operatingState = it.dataRecords[6] as List<Any>
                                        // Round-tripping through Gson turns the untyped list of
                                        // maps into typed OperatingState objects.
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
                                            device?.pcuState = item.pcuState
                                            device?.let { it1 -> devices.add(it1) }
                                        }
                                        val updatedEncPcuDevice = ArrayList<PcuDevice?>()
                                        // This merges with the devices already known. Known
                                        // devices that also appear in the raw data lend their
                                        // partNumber to the raw entry. Known devices absent from
                                        // the raw data are kept first, followed by all raw
                                        // devices. Example: known A, B and raw B, C give [A, B
                                        // with B's old partNumber, C].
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
                            // Loading is cleared only after every await has finished. The failure
                            // branch below clears it as well.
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
     * Full backup maps to 2; anything else maps to 1.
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
     * Enpowers are grouped by reporting envoy to build the request. If systemData or its envoys
     * are null, the code falls through to the invalid-input error at the end.
     */
    fun updateSolrovoBackupType(context: Context, isFullBackup: Boolean, consumptionMonitor: Int, derMapping: DER?) {
        setLoading(context.getString(R.string.loading))
        systemData.value?.let { data ->
            data.envoys?.let { items ->
                val dalvazaEvent: ArrayList<Pair<String, DalvazaEventParam?>> = ArrayList()
                val batteryBackupTypeMap = getBackupType(isFullBackup)
                dalvazaEvent.add(Pair("solrovo_backup_type_selected", DalvazaEventParam(solrovo_backup_type_selected = batteryBackupTypeMap)))
                dalvazaEvent.add(Pair("consumption_ct_location_selected", DalvazaEventParam(consumption_ct_location_selected = consumptionMonitor)))
                DalvazaEventManager.getInstance(context)?.logEvents(dalvazaEvent)
                val envoys = ArrayList<String?>()
                items.forEach { envoy ->
                    envoys.add(envoy.serialNumber)
                }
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
                envoyItems.entries.forEach { reportingData ->
                    dalvazaDevices.add(EnsembleDeviceRequest.Solrovo(reportedEncharges = reportingData.value?.toList(), reportingEnvoy = reportingData.key))
                }


                // The request body is sent as the string from toString, not as a serialized
                // object.
                val ensembleDeviceRequest = EnsembleDeviceRequest(envoys, null, dalvazaDevices, getBackupType(isFullBackup), consumptionMonitor, derMapping)
                if (NetworkUtility.isDeviceOnLine(context)) {
                    systemData.value?.systemId?.let { sysId ->
                        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(sysId, ensembleDeviceRequest.toString())
                                ?.enqueue(object : ApiCallback<EnSystem>() {
                                    override fun onSuccess(data: EnSystem?, headers: Headers) {
                                        val system = data as EnSystem?
                                        systemData.value?.let { data ->
                                            data.solroVo?.let {
                                                // The online save passes true and the offline save
                                                // passes false. The other arguments are the same in
                                                // both calls.
                                                DatabaseUtil.SaveEnsembleDevicesToDB(systemData.value, ArrayList(it), DatabaseHelper.getInstance(context)?.systemDao(), true, null, 309, false).execute()
                                            }
                                        }

                                        currentDevice.value = updatedDevice
                                        solrovoDerDetails.value = if (derMapping != null) DERDetails(derMapping) else null
                                        setLoading()
                                        isDeviceUpdated.value = true
                                    }

                                    override fun onError(errorCode: Int, error: Any?, headers: Headers?) {
                                        setLoading()
                                        var errorMsg = context.getString(R.string.unable_to_add_devices)
                                        // When the error JSON has a non-empty errorMessages array,
                                        // its first entry replaces the default message.
                                        if (error != null && error is JSONObject) {
                                            if (error.has("errorMessages")) {
                                                val errorArray = error.optJSONArray("errorMessages")
                                                if (errorArray.length() > 0) {
                                                    val message = errorArray.get(0)
                                                    errorMsg = message.toString()
                                                }
                                            }
                                        }
                                        val ex = Exception(error?.toString() ?: errorMsg)
                                        setError(errorMsg, ex, ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
                                    }
                                })
                    }
                } else {
                    // Offline, the change is kept locally and reported as updated, and a
                    // network-unavailable message is published as well.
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
                // Returning here skips the invalid-input error below.
                return
            }
        }
        val errorMsg = context.getString(R.string.please_provice_valid_input)
        setError(errorMsg, Exception("Invalid input"), ErrorShow.TOAST, ErrorType.ENLIGHTEN)

    }

    /**
     * The no-argument constructor gives a status with no device and isDeleted false.
     */
    open class EnsembleDeviceStatus(var ensembleDevice: EnsembleDevice?, var isDeleted: Boolean) {
        constructor() : this(null, false)
    }

    override fun fetchEnvoyData(context: Context, listener: SelroBexBaseRepo.StatusListener?, isForced: Boolean, isRefreshRequest: Boolean) {
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                // Only failure clears loading here; the success path leaves it to the caller.
                if (!isSuccess) {
                    setLoading()
                }
            }

        }, isForced, isRefreshRequest)
    }
}
