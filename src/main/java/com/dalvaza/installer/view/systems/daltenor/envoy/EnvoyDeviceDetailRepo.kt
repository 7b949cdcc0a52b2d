/*
 * Handles the device detail screen's retire, unretire, AC battery phase and inventory actions for
 * one Envoy system. Each action goes to the cloud API through OAuth2ApiClientHelper, to the
 * Envoy's local API through EnvoyApiClientHelper, or to a local database change when the phone is
 * offline or the Envoy cannot confirm the device. Network callbacks do their database work in
 * Dispatchers.IO coroutines and report through LiveData: apiResult carries user messages,
 * errorText and setError carry failures, and phaseSentToEnvoy carries the direct phase write.
 * Inherited state (systemData, currentEnvoySerialNumber, isPhoneEnvoyConnected) is read at call
 * time for serials, system ids and envoy indexes, with empty or zero fallbacks when it is null.
 */
package com.dalvaza.installer.view.systems.daltenor.envoy

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.envoy.PhaseSelectionInfo
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.envoy.EnvoyDevice
import com.dalvaza.installer.model.data.envoy.EnvoyDevicesProvision
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.local.database.EnvoyProvisionDao
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import org.json.JSONObject
import retrofit2.Callback
import com.dalvaza.installer.view.systems.daltenor.envoy.pushToDatabase as pushToDatabaseBlock

/**
 * Extends EnvoyInventoryRepo, so the Envoy connection, inventory fetches, loading and error
 * LiveData, and the restore and provisioning helpers called here come from the base repo.
 */
class EnvoyDeviceDetailRepo : EnvoyInventoryRepo() {

    /**
     * Selects which inventory fetches fetchEnvoyInventory runs. It starts as ENVOY and changes
     * only through setCurrentDeviceType, so the extra microinverter fetches run only after
     * MICRO_INVERTERS has been set.
     */
    private var deviceType = DeviceType.ENVOY
    /**
     * Carries the final user-facing message of a retire, unretire or offline action. The value is
     * assigned directly, so writers must be on the main thread, as the Retrofit-style callbacks
     * and the non-coroutine branches here are.
     */
    val apiResult = MutableLiveData<String>()
    private val phaseResponse = MutableLiveData<Boolean>()
    val envoyZalleRio = MutableLiveData<AgfProfilesResponse>()
    /**
     * Set to true when the Envoy accepts a direct AC battery phase write and to false when it
     * rejects one. A null response body leaves it unchanged and raises errorText instead.
     */
    var phaseSentToEnvoy = MutableLiveData<Boolean>()
        private set
    /**
     * Written by fetchEnvoyInfo just before the Envoy data fetch. Nothing in this class reads it.
     */
    var isForceRequest = false
    val updatedSystem = MutableLiveData<EnSystem>()

    /**
     * Turns a map of SerialNumber entries into database rows of one kind and queues their insert.
     * Q_RELAY builds TorriLia rows and every other type builds Battery rows carrying the phase.
     * Each row's envoyRefId is looked up from systemData by its Envoy serial, and each row gets a
     * fixed part number. For example, a map with two batteries on the same Envoy yields two
     * Battery rows pushed in a single background job.
     */
    fun storeData(
        application: Context,
        map: HashMap<String, SerialNumber>,
        delDeviceType: DeviceType,
        refreshNow: Boolean
    ) {
        when (delDeviceType) {
            DeviceType.Q_RELAY -> {
                val dataList = ArrayList<TorriLia>()
                // Map keys are not used. Only the SerialNumber values feed the rows, so two keys
                // pointing at the same value would create duplicate rows.
                map.values.filterNotNull().forEach { devices ->
                    dataList.add(
                        TorriLia(
                            serialNumber = devices.serialNumber,
                            envoySerialNumber = devices.envoySerialNumber,
                            envoyRefId = SystemUtils.getEnvoyIndexFromSerialNumber(systemData.value, devices.envoySerialNumber),
                            partNumber = "800-00598-r04",
                            deletedOfflineFrom = devices.deletedOfflineFrom,
                            systemId = devices.systemId
                        )
                    )
                }
                // An empty map starts no database job, so refreshNow has no effect in that case.
                if (dataList.isNotEmpty()) {
                    pushToDatabase(application, dataList, delDeviceType, refreshNow)
                }
            }
            else -> {
                // Every type other than Q_RELAY is written as a Battery row. Callers here pass
                // AC_BATTERIES only.
                val dataList = ArrayList<Battery>()
                map.values.filterNotNull().forEach { devices ->
                    dataList.add(
                        Battery(
                            deletedOfflineFrom = devices.deletedOfflineFrom,
                            serialNumber = devices.serialNumber,
                            envoySerialNumber = devices.envoySerialNumber,
                            envoyRefId = SystemUtils.getEnvoyIndexFromSerialNumber(systemData.value, devices.envoySerialNumber),
                            partNumber = "800-00560-r03",
                            selectedPhase = devices.phaseNum,
                            systemId = devices.systemId
                        )
                    )
                }
                if (dataList.isNotEmpty()) {
                    pushToDatabase(application, dataList, delDeviceType, refreshNow)
                }
            }
        }
    }

    /**
     * Replaces the caller's statusListener with its own. A successful connection goes straight on
     * to fetching the inventory for the current deviceType, and a failed one only clears the
     * loading state.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            fetchStatus,
            isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {
                        fetchEnvoyInventory(context)
                    } else {
                        setLoading()
                    }
                }
            })
    }

    /**
     * Retires devices in the cloud when the phone is online. Otherwise it flags them locally with
     * deletedOfflineFrom so a later sync can retire them, and shows the user that message straight
     * away.
     */
    fun deleteDevices(
        context: Context,
        systemId: Long,
        deviceType: String,
        devices: ArrayList<String>
    ) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.retiring))
            // deviceType is the DeviceType value string, turned into the cloud endpoint segment by
            // getDeviceType. An unknown string becomes an empty segment.
            val callBack = OAuth2ApiClientHelper.getInstance(context)?.deleteDevices(
                systemId,
                getDeviceType(deviceType),
                ArrayList<String?>(devices)
            )
            callBack?.enqueue(
                deleteDevicesCallback(
                    context,
                    deviceType,
                    devices,
                    systemId
                )
            )
        } else {
            setLoading()
            // The offline flagging runs in the background, and apiResult is set on the next line
            // before that database work finishes.
            CoroutineScope(Dispatchers.IO).launch {
                setOfflineFlagLocally(context, systemId, deviceType, devices)
            }
            apiResult.value =
                context.getString(R.string.network_unavailable) + ", " + context.getString(R.string.devices_will_be_retired_soon, getDeviceName(context, deviceType))
        }
    }

    /**
     * Retires the device on the Envoy when the Envoy has it provisioned; otherwise it is marked to be retired later.
     */
    fun deleteDevicesApMode(
        context: Context,
        systemId: Long,
        deviceType: String,
        device: com.dalvaza.installer.model.data.envoy.DeviceType,
        partNumber: String,
        serialNumber: String
    ) {
        // The Envoy serial is captured before the provisioning request. The later delete uses this
        // value even if currentEnvoySerialNumber changes while the request is in flight.
        val serial = currentEnvoySerialNumber.value ?: ""
        setLoading(context.getString(R.string.retiring))
        val devices = arrayListOf(EnvoyDevice(device, DeleteDevicesApModeDeviceList(partNumber, serialNumber)))
        Timber.i("Deleting device: $deviceType")
        // The provisioning lookup decides the path. If the Envoy lists the serial, the device is
        // deleted on the Envoy. If it does not, or the lookup fails, the device is only handled in
        // the local database, using the helper that matches each case.
        getProvisioning(context) { bool, provision ->
            if (bool && provision != null) {
                // provision.getDevices(device) narrows the Envoy's provisioning to the same device
                // category as the one being retired before the serial is searched.
                val isDeviceProvisioned = DeviceUtils.isDeviceProvisioned(
                    provision.getDevices(device), serialNumber
                )
                if (isDeviceProvisioned) {
                    val callBack =
                        EnvoyApiClientHelper.getClient(context)?.deleteDevices(
                            EnvoyDevicesProvision(serial, devices)
                        )
                    callBack?.enqueue(
                        deleteDevicesApModeCallback(
                            deviceType,
                            context,
                            serialNumber,
                            systemId
                        )
                    )
                    Timber.i("Device is Provisioned")
                } else {
                    setLoading()
                    Timber.i("Device not Provisioned as device is not in prov")
                    // Both local fallbacks run on IO and use the same user message, which is set
                    // right away rather than after the database work completes.
                    CoroutineScope(Dispatchers.IO).launch {
                        deleteDevicesApModeOfflineNotProvisioned(
                            context,
                            systemId,
                            deviceType,
                            serialNumber
                        )
                    }
                    apiResult.value =
                        context.getString(R.string.network_unavailable) + ", " + context.getString(R.string.devices_will_be_retired_soon, getDeviceName(context, deviceType))
                }
            } else {
                setLoading()
                Timber.i("Device not Provisioned, get prov api failed")
                CoroutineScope(Dispatchers.IO).launch {
                    deleteDevicesApModeOfflineProvisioningFailed(
                        context,
                        systemId,
                        deviceType,
                        serialNumber
                    )
                }
                apiResult.value =
                    context.getString(R.string.network_unavailable) + ", " + context.getString(R.string.devices_will_be_retired_soon, getDeviceName(context, deviceType))
            }
        }
    }

    /**
     * The given statusListener is replaced. A failed fetch only clears loading, and success needs
     * no extra step here.
     */
    override fun fetchEnvoyData(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                if (!isSuccess) {
                    setLoading()
                }
            }
        }, fetchStatus, isRefreshRequest)
    }

    /**
     * Records forceRequest before fetching, and skips the status fetch. The listener and refresh
     * flags keep the defaults declared on the base fetchEnvoyData.
     */
    fun fetchEnvoyInfo(context: Context, forceRequest: Boolean) {
        isForceRequest = forceRequest
        fetchEnvoyData(context, fetchStatus = false)
    }

    /**
     * Suspending wrapper used after a successful Envoy-side delete. It marks the single serial as
     * deleted offline on IO rather than removing the row.
     */
    suspend fun retireDevice(
        context: Context,
        systemId: Long,
        deviceType: String,
        serialNumber: String
    ) {
        return withContext(Dispatchers.IO) {
          setOfflineFlagLocallyWork(context, systemId, deviceType, arrayListOf(serialNumber))
        }
    }

    /**
     * Unretires a microinverter by provisioning it again on the connected Envoy. The Envoy device
     * category is always MICROINVERTER. The deviceType string only chooses the name used in
     * messages.
     */
    fun restoreDevice(
        context: Context,
        systemId: Long,
        deviceType: String,
        inverter: Inverter
    ) {
        if (isPhoneEnvoyConnected.value == true) {
            val devices =
                arrayListOf<EnvoyDevice>(EnvoyDevice(
                    com.dalvaza.installer.model.data.envoy.DeviceType.MICROINVERTER,
                    EnvoyDevicePartNumberList(inverter)
                ))
            EnvoyApiClientHelper.getClient(context)
                ?.setDevices(EnvoyDevicesProvision(currentEnvoySerialNumber.value ?: "", devices))
                ?.enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        val msg = context.getString(
                            R.string.unable_to_unretire,
                            getSingleDeviceName(context, deviceType)
                        )
                        // A failed unretire is reported through setError with ErrorShow.NONE and
                        // ErrorType.ENVOY. apiResult is not touched on this path.
                        setError(msg, Exception(response.toString()), ErrorShow.NONE, ErrorType.ENVOY)
                    }

                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        Timber.i("Unretire is completed")
                        apiResult.value = context.getString(
                            R.string.devices_unretired_success,
                            getSingleDeviceName(context, deviceType)
                        )
                        // The site data refresh is called on the callback thread before the
                        // database update. The database update then runs in a separate IO
                        // coroutine.
                        SiteDataManager.getInstance().refreshSiteAfterMicroRestore(inverter)
                        CoroutineScope(Dispatchers.IO).launch {
                            restoreDeviceAfterSuccess(
                                context,
                                systemId,
                                deviceType,
                                inverter
                            )
                        }
                    }
                })
        } else {
            // Without an Envoy connection no request is made and only the message is published.
            apiResult.value = context.getString(R.string.error_envoy_not_connected)
        }
    }

    /**
     * Suspending wrapper that moves updateMicroInverterStatus from the base repo onto IO for one
     * inverter.
     */
    suspend fun restoreInverter(
        context: Context,
        systemId: Long,
        deviceType: String,
        inverter: Inverter
    ) {
        return withContext(Dispatchers.IO) {
            updateMicroInverterStatus(context, systemId, deviceType, inverter)
        }
    }

    /**
     * Starts the fetches concurrently in one IO coroutine and waits for all of them before
     * updating the inventory state on the main thread. Each fetch gets the coroutine scope as its
     * first argument.
     */
    private fun fetchEnvoyInventory(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val nonEnsembleInventory = async { fetchNonEnsembleInventory(this, context) }
            // Microinverter details also need production, communication and grid profile data
            if (deviceType == DeviceType.MICRO_INVERTERS) {
                val productionInverters = async { fetchProductionInverters(this, context) }
                val inverterCommunication = async { fetchInverterCommunicationAwaiting(this, context) }
                val zalleRio = async { fetchZalleRioAwaiting(this, context) }
                productionInverters.await()
                inverterCommunication.await()
                zalleRio.await()
            }
            // Awaited last, although it was started first. updateEnvoyInventoryState therefore
            // runs only after the non-ensemble inventory and any microinverter fetches have all
            // completed.
            nonEnsembleInventory.await()
            withContext(Dispatchers.Main) {
                updateEnvoyInventoryState()
            }
        }
    }

    /**
     * Member wrapper that puts the top-level pushToDatabase on an IO coroutine and returns its
     * Job. The aliased import is needed because, inside the class, an unqualified pushToDatabase
     * call resolves to this member.
     */
    private fun <T> pushToDatabase(
        application: Context,
        dataList: ArrayList<T>,
        deviceType: DeviceType,
        refreshNow: Boolean
    ): Job {
        return CoroutineScope(Dispatchers.IO).launch {
          pushToDatabaseBlock(application, dataList, deviceType, refreshNow)
        }
    }

    /**
     * Plural display name used in multi-device messages such as retire success. An unrecognised
     * deviceType gives an empty string, so the message is built without a name.
     */
    fun getDeviceName(context: Context, deviceType: String): String {
        return when (deviceType) {
            DeviceType.Q_RELAY.value -> {
                context.getString(R.string.q_relays)
            }
            DeviceType.AC_BATTERIES.value -> {
                context.getString(R.string.ac_batteries)
            }
            DeviceType.MICRO_INVERTERS.value -> {
                context.getString(R.string.microinverter)
            }
            DeviceType.ENVOY.value -> {
                context.getString(R.string.envoys)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Singular counterpart of getDeviceName, used for one-device messages. Microinverter and Envoy
     * use the same strings in both methods.
     */
    fun getSingleDeviceName(context: Context, deviceType: String): String {
        return when (deviceType) {
            DeviceType.Q_RELAY.value -> {
                context.getString(R.string.q_relay)
            }
            DeviceType.AC_BATTERIES.value -> {
                context.getString(R.string.ac_battery)
            }
            DeviceType.MICRO_INVERTERS.value -> {
                context.getString(R.string.microinverter)
            }
            DeviceType.ENVOY.value -> {
                context.getString(R.string.envoys)
            }
            else -> {
                ""
            }
        }
    }

    private fun getDeviceType(deviceType: String): String {
        return when (deviceType) {
            DeviceType.Q_RELAY.value -> OAuth2ApiClientHelper.Device.Q_RELAYS.endPoint
            DeviceType.AC_BATTERIES.value -> OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint
            DeviceType.MICRO_INVERTERS.value -> OAuth2ApiClientHelper.Device.MICRO_INVERTERS.endPoint
            DeviceType.ENVOY.value -> OAuth2ApiClientHelper.Device.ENVOYS.endPoint
            else -> ""
        }
    }

    /**
     * Analytics event name for a deletion. Any string that is not Envoy, Q relay or AC battery,
     * including unknown ones, is logged as a microinverter deletion.
     */
    fun getEventType(deviceType: String): String {
        return when (deviceType) {
            DeviceType.ENVOY.value -> "envoy_serial_number_deleted"
            DeviceType.Q_RELAY.value -> "qrely_serial_number_deleted"
            DeviceType.AC_BATTERIES.value -> "acb_serial_number_deleted"
            else -> "microinverter_serial_number_deleted"
        }
    }

    /**
     * Synchronous database read on the calling thread. It returns null when no Envoy serial is
     * set, when the application has no database helper, or when nothing is stored for that serial.
     */
    private fun getProvisionDetails(context: Context): EnvoyProvisionDetail? {
        var provisionDetail: EnvoyProvisionDetail? = null
        currentEnvoySerialNumber.value?.let { envoySerial ->
            val dao: EnvoyProvisionDao? =
                (context.applicationContext as ITKApplication).databaseHelper?.envoyProvisionDao()
            provisionDetail = dao?.getProvisionDetails(envoySerial)
        }
        return provisionDetail
    }

    /**
     * Logs an analytics event carrying the current Envoy serial, then asks the Envoy for its
     * provisioned devices. ProvisioningCallback hands the outcome to the listener as a success
     * flag plus the provisioning data.
     */
    private fun getProvisioning(
        context: Context,
        callCompleteListener: CallCompleteListener<EnvoyDevicesProvision>
    ) {
        val bundle = Bundle()
        bundle.putString("envoyID", currentEnvoySerialNumber.value)
        logEvent(context, "get_envoy_devices", bundle)
        EnvoyApiClientHelper.getClient(context)?.getProvision()
            ?.enqueue(ProvisioningCallback(callCompleteListener))
    }

    fun setCurrentDeviceType(type: DeviceType) {
        this.deviceType = type
    }


    /**
     * Sends a new phase for one AC battery down one of three paths. In the first, the phone is
     * connected to the Envoy that owns the battery and provisioning is stored: the row is saved
     * locally and the phase goes straight to the Envoy. In the second, the phone is online: the
     * cloud's addDevices call sends it, and acbPhaseSelectionCallback stores the answer. Otherwise
     * the row is saved locally with refreshNow true for a later sync.
     */
    fun updateACBPhaseSelection(context: Context, battery: Battery) {

        val devicesList = ArrayList<NewDeviceRequest>()
        with(battery) {
            devicesList.add(
                NewDeviceRequest(
                    serialNumber, partNumber = "800-00560-r03",
                    phaseNum = selectedPhase
                )
            )
        }

        val currentEnvoyId =
            SystemUtils.getEnvoyIndexFromSerialNumber(systemData.value, currentEnvoySerialNumber.value)
        // The direct Envoy path needs the battery's envoyRefId to equal the index of the connected
        // Envoy. For example, a battery with envoyRefId 1 while the connected Envoy resolves to
        // index 0 skips the direct path and goes to the cloud or to offline storage.
        val shouldUpdateLocallyFirst = isPhoneEnvoyConnected.value == true && battery.envoyRefId == currentEnvoyId
        val call = when {
            shouldUpdateLocallyFirst && getProvisionDetails(context) != null -> {
                val envoylist = HashMap<String, SerialNumber>()
                envoylist[battery.serialNumber] = SerialNumber(
                    battery.serialNumber,
                    systemData.value?.systemId,
                    null,
                    battery.envoySerialNumber,
                    battery.selectedPhase,
                    false,
                    systemData.value?.systemName
                )
                // Stored without a refresh on this path, because the phase is being written to the
                // Envoy right after.
                storeData(context, envoylist, DeviceType.AC_BATTERIES, false)
                EnvoyApiClientHelper.getClient(context)?.setACBPhase(
                    listOf(
                        PhaseSelectionInfo(
                            battery.serialNumber,
                            "ACB",
                            MeterEnumData.PhaseTypeStringEnvoy
                                .getLabel(battery.selectedPhase ?: 0)
                                .toString()
                        )
                    )
                )?.enqueue(object : ApiCallback<ResponseBody>() {
                    override fun onSuccess(response: ResponseBody?, headers: Headers) {
                        if (response == null) {
                            if (errorText.value == null) {
                                errorText.value = context.getString(R.string.unknown_error)
                            }
                        } else {
                            phaseSentToEnvoy.value = true
                        }
                    }

                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        phaseSentToEnvoy.value = false
                    }
                })
                // Returning null means the shared cloud callback at the end is not enqueued for
                // the direct path. Its own anonymous callback handles the result.
                null
            }
            NetworkUtility.isDeviceOnLine(context) -> {
                // With no systemData, system id 0 is sent to the cloud.
                OAuth2ApiClientHelper.getInstance(context)?.addDevices(
                    systemData.value?.systemId ?: 0L,
                    OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint,
                    devicesList
                )
            }
            else -> {
                val envoylist = HashMap<String, SerialNumber>()
                envoylist[battery.serialNumber] = SerialNumber(
                    battery.serialNumber,
                    systemData.value?.systemId,
                    null,
                    battery.envoySerialNumber,
                    battery.selectedPhase,
                    false,
                    systemData.value?.systemName
                )
                // refreshNow is true only on this offline path.
                storeData(context, envoylist, DeviceType.AC_BATTERIES, true)
                null
            }
        }
        // Only the cloud addDevices call from the online branch reaches acbPhaseSelectionCallback.
        // The other two branches produce null here.
        call?.enqueue(acbPhaseSelectionCallback(context))
    }

    /**
     * Suspending wrapper that removes device rows on IO. The cloud delete callback uses it once
     * the cloud has accepted the retire, or has reported the serials as invalid.
     */
    suspend fun deleteDeviceLocally(
        context: Context,
        systemID: Long,
        deviceType: String,
        deviceList: ArrayList<String>
    ) {
        return withContext(Dispatchers.IO) {
            deleteDeviceLocallyWork(context, systemID, deviceType, deviceList)
        }
    }

    /**
     * Suspending counterpart of setOfflineFlagLocallyWork. It is used when the phone is offline,
     * so the rows stay in place and are only marked.
     */
    suspend fun setOfflineFlagLocally(
        context: Context,
        systemID: Long,
        deviceType: String,
        deviceList: ArrayList<String>
    ) {
        return withContext(Dispatchers.IO) {
            setOfflineFlagLocallyWork(context, systemID, deviceType, deviceList)
        }
    }

    /**
     * Cloud answer to a retire: the devices are removed locally; an "invalid serial numbers" error
     * removes them too, since the cloud no longer knows them.
     */
    private fun deleteDevicesCallback(
        context: Context,
        deviceType: String,
        devices: ArrayList<String>,
        systemId: Long
    ) = object : ApiCallback<ResponseBody?>() {
        override fun onSuccess(response: ResponseBody?, headers: Headers) {
            Timber.i("Deleting devices : Success")
            CoroutineScope(Dispatchers.IO).launch {
                deleteDeviceLocally(context, systemId, deviceType, devices)
            }
            setLoading()
            apiResult.value = context.getString(R.string.devices_retire_success, getDeviceName(context, deviceType))
        }

        override fun onError(code: Int, response: Any?, headers: Headers?) {
            Timber.i("Deleting devices : Failed")
            // A non-JSON body, a missing errorMessages array or an empty array throws and lands in
            // the catch, which shows the generic unknown error.
            try {
                val jsonObj = JSONObject(response.toString())
                if (jsonObj.has("errorMessages")) {
                    val errorMessage = jsonObj.optJSONArray("errorMessages")
                    // The first message is compared with a localized string resource. For example,
                    // if the server's first error contains that invalid-serials text, the call is
                    // treated like a success, and the local rows are deleted and the success
                    // message is shown.
                    if (errorMessage.get(0).toString().contains(context.getString(R.string.serial_numbers_invalid_error))) {
                        CoroutineScope(Dispatchers.IO).launch {
                            deleteDeviceLocally(context, systemId, deviceType, devices)
                        }
                        apiResult.value = context.getString(R.string.devices_retire_success, getDeviceName(context, deviceType))
                    } else {
                        errorText.value = errorMessage.get(0).toString()
                    }
                } else {
                    errorText.value = context.getString(R.string.unknown_error)
                }
            } catch (e: Exception) {
                errorText.value = context.getString(R.string.unknown_error)
            }
            // Loading is cleared after every error branch, including the catch.
            setLoading()
        }
    }

    /**
     * Gateway answer to a retire in AP mode: the gateway no longer holds the device, so it is
     * flagged locally and the sync retires it in the cloud.
     */
    private fun deleteDevicesApModeCallback(
        deviceType: String,
        context: Context,
        serialNumber: String,
        systemId: Long
    ) = object : ApiCallback<ResponseBody>() {
        // Success goes through retireDevice, which only flags the row. The local record stays
        // until a sync, unlike the cloud path, which deletes rows.
        override fun onSuccess(response: ResponseBody?, headers: Headers) {
            Timber.i("Deleting device on Envoy : Success")
            CoroutineScope(Dispatchers.IO).launch {
                retireDevice(context, systemId, deviceType, serialNumber)
            }
            setLoading()
            apiResult.value = context.getString(R.string.devices_retire_success_ap_mode, getSingleDeviceName(context, deviceType))
        }

        // Every Envoy-side failure shows the same generic error, whatever the code or body.
        override fun onError(code: Int, response: Any?, headers: Headers?) {
            Timber.i("Deleting device on Envoy : Failed")
            setLoading()
            errorText.value = context.getString(R.string.unknown_error)
        }
    }

    /**
     * Cloud answer to an AC battery phase change: the returned batteries are stored with their
     * phase for the current system and envoy.
     */
    private fun acbPhaseSelectionCallback(context: Context): Callback<List<DeviceResponse>> =
        object : ApiCallback<List<DeviceResponse>>() {
            // ServerHelper.formatError builds the message from the response with the unknown-error
            // string as the fallback. It is shown as a dialog tagged ENLIGHTEN after loading is
            // cleared.
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                val error = ServerHelper.formatError(
                    context, response, context.getString(R.string.unknown_error), systemData.value?.systemName
                )
                setLoading()
                setError(error, Exception(response.toString()), ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
            }

            // Keyed by serial, so repeated serials in the response keep only the last phase.
            // Entries without a serial are skipped. Each stored row takes the current system and
            // Envoy rather than values from the response.
            override fun onSuccess(response: List<DeviceResponse>?, headers: Headers) {
                val batteries = HashMap<String, SerialNumber>()
                response?.forEach { data ->
                    data.serialNum?.let {
                        batteries[it] = SerialNumber(
                            serialNumber = it,
                            systemId = systemData.value?.systemId,
                            envoySerialNumber = currentEnvoySerialNumber.value,
                            phaseNum = data.phaseNum
                        )
                    }
                }
                // An empty or null response only clears loading. Otherwise the rows are stored
                // without a refresh, and loading is not cleared here.
                if (batteries.isNotEmpty()) storeData(context, batteries, DeviceType.AC_BATTERIES, false)
                else setLoading()
            }
        }

    /**
     * Removes the devices of one type from the database, writing the system row back after each.
     */
    private fun deleteDeviceLocallyWork(
        context: Context,
        systemID: Long,
        deviceType: String,
        devices: ArrayList<String>
    ) {
        // Nothing happens, and no event is logged, when the database helper or the system row for
        // systemID is missing.
        val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
        val enSystem = systemDao?.fetchSystemById(systemID)
        if (systemDao != null && enSystem != null) {
            // The system row is written back once per serial, even when no device row matched or
            // the deviceType string is unknown.
            for (serialNumber in devices) {
                when (deviceType) {
                    DeviceType.Q_RELAY.value -> systemDao.fetchTorriLiaBySerialNumber(serialNumber)?.let {
                        systemDao.deleteTorriLia(it)
                        Timber.i("Q Relay deleted from local %s", it)
                    }
                    DeviceType.AC_BATTERIES.value -> systemDao.fetchBatteryBySerialNumber(serialNumber)?.let {
                        systemDao.deleteBattery(it)
                        Timber.i("Battery deleted from local %s", it)
                    }
                    DeviceType.MICRO_INVERTERS.value -> systemDao.fetchMicroInverterBySerialNumber(serialNumber)?.let {
                        systemDao.deleteInverter(it)
                        Timber.i("Inverter deleted from local %s", it)
                        // For microinverters the saved QR code part numbers for that serial are
                        // also removed from preferences.
                        PreferencesManager.getInstance(context)?.deleteQRCodePartNumbers(it.serialNumber)
                    }
                    DeviceType.ENVOY.value -> systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let {
                        systemDao.deleteEnvoy(it)
                        Timber.i("Envoy deleted from local %s", it)
                    }
                }
                systemDao.updateSystem(listOf(enSystem))
            }
            // Only the first serial is logged as an analytics event, however many devices were
            // deleted. An empty list logs nothing.
            devices.firstOrNull()?.let {
                DalvazaEventManager.getInstance(context)?.logEvent(getEventType(deviceType), DalvazaEventParam(serialNumber = it))
            }
        }
    }

    /**
     * Soft delete: the rows stay, marked with deletedOfflineFrom, so the sync retires them later.
     */
    private fun setOfflineFlagLocallyWork(
        context: Context,
        systemID: Long,
        deviceType: String,
        devices: ArrayList<String>
    ) {
        // Follows the same lookups as deleteDeviceLocallyWork, but updates rows instead of
        // deleting them. deletedOfflineFrom is set to the system id the device was retired from.
        val systemDao = DatabaseHelper.getInstance(context)?.systemDao()
        val enSystem = systemDao?.fetchSystemById(systemID)
        if (systemDao != null && enSystem != null) {
            for (serialNumber in devices) {
                when (deviceType) {
                    DeviceType.Q_RELAY.value -> systemDao.fetchTorriLiaBySerialNumber(serialNumber)?.let {
                        it.deletedOfflineFrom = systemID
                        systemDao.updateTorriLia(it)
                    }
                    DeviceType.AC_BATTERIES.value -> systemDao.fetchBatteryBySerialNumber(serialNumber)?.let {
                        it.deletedOfflineFrom = systemID
                        systemDao.updateBattery(it)
                    }
                    DeviceType.MICRO_INVERTERS.value -> systemDao.fetchMicroInverterBySerialNumber(serialNumber)?.let {
                        it.deletedOfflineFrom = systemID
                        systemDao.updateInverter(it)
                    }
                    DeviceType.ENVOY.value -> systemDao.fetchEnvoyBySerialNumber(serialNumber)?.let {
                        it.deletedOfflineFrom = systemID
                        systemDao.updateEnvoy(it)
                    }
                }
                systemDao.updateSystem(listOf(enSystem))
                // Logged for every serial, including ones for which no row was found.
                Timber.i("Device virtually deleted from local %s", serialNumber)
            }
            // As with real deletion, the analytics event carries only the first serial, under the
            // event name from getEventType.
            devices.firstOrNull()?.let {
                DalvazaEventManager.getInstance(context)?.logEvent(getEventType(deviceType), DalvazaEventParam(serialNumber = it))
            }
        }
    }
}
