/*
 * Registers scanned device serials for a system, either on the server or in the local database
 * when offline, and reports the outcome through the LiveData fields below. Each send method sets
 * the loading state and then enqueues an OAuth2ApiClientHelper call with a callback that holds
 * this repo. That callback, or the offline branch, stores rows through storeData, pushToDatabase
 * or a DatabaseUtil task. Those database tasks report back through onTaskComplete, whose task ids
 * 306 and 309 set responseData. Grid profile loading, extender saving and compatibility checks
 * hand this repo to helpers that write into the same fields.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.LoadingType
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.getExtenderDefaultPartNumber
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.utils.ApiState
import com.dalvaza.installer.utils.DeviceConstants
import com.dalvaza.installer.view.systems.DCSwitchOnOffEvents
import com.dalvaza.installer.view.systems.daltenor.AddDevicesCallback
import com.dalvaza.installer.view.systems.daltenor.AddExtenderCallback
import com.dalvaza.installer.view.systems.daltenor.EnvoyUpdateCallback
import com.dalvaza.installer.view.systems.daltenor.IntegratorGatewayUpdateCallback
import com.dalvaza.installer.view.systems.daltenor.WiringInfoEvent
import com.dalvaza.installer.view.systems.daltenor.checkDeviceCompatibility
import com.dalvaza.installer.view.systems.daltenor.loadEnsembleOneGridProfiles
import com.dalvaza.installer.view.systems.daltenor.saveEnsembleDataToDb
import com.dalvaza.installer.view.systems.daltenor.saveEnsembleDataToDbForOfflineScenario
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import timber.log.Timber
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.view.base.BaseRepo
import okhttp3.Headers
import java.util.LinkedList

/**
 * Implements OnBackgroundTaskComplete so that DatabaseUtil tasks started with this repo as
 * listener end in onTaskComplete. The loading, error and network-error state it sets is inherited
 * from BaseRepo.
 */
open class AddDeviceSerialsRepo : BaseRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    /**
     * Set to true by onTaskComplete once store task 306 or ensemble save task 309 finishes without
     * error.
     */
    val responseData = MutableLiveData<Boolean?>()
    /**
     * Receives the ensembleDeviceError text of the server's reply in EnsembleDevicesCallback, when
     * that text is present.
     */
    val deviceAddInfo = MutableLiveData<String?>()
    /**
     * Filled on the main dispatcher by EnsembleOneZalleRioLoader.
     */
    val ensembleOneGridProfiles = MutableLiveData<List<ZalleRio>>()
    /** The message of a failed extender save. */
    val deviceAddError = MutableLiveData<String?>()
    val extenderUpdated = MutableLiveData<Boolean>()
    val changeEnvoyExtenderApiState = MutableLiveData<ApiState<List<Extender>>>()
    val dcSwitchOffDialog = MutableLiveData<DCSwitchOnOffEvents>()
    val wiringInfoDialog = MutableLiveData<WiringInfoEvent>()

    /**
     * Registers the scanned serials of one device type. Online, and for a system that was not
     * created offline, they go to the server and AddDevicesCallback stores what it accepted;
     * otherwise they are stored locally as offline data and the network error is reported.
     */
    fun addDevices(
        context: Context?,
        systemId: Long,
        serialNumbersMap: HashMap<String, SerialNumber>,
        deviceType: DeviceType,
        createdOffline: Boolean,
        serialNumbers: List<SerialNumber?>,
        enSystem: EnSystem,
        zalleRio: ZalleRio?,
        envoyIndex: Int,
        overrideGeoCheck: Boolean
    ) {
        // A null context turns the whole call into a no-op: no loading state, no events, no
        // request and no storage.
        if (context != null) {
            val list: ArrayList<Pair<String, DalvazaEventParam>> = ArrayList()

            // One event name is used for the whole batch; for example, Q_RELAY gives
            // "qrely_serial_number_scanned_and_assigned".
            val eventType = getEventType(deviceType)

            // Loading is shown before validation, so the validation failure below has to clear it
            // again.
            setLoading(context.getString(R.string.loading))
            isLoading.setValue(true)

            // log events for scanned devices
            for ((_, value) in serialNumbersMap) {
                // AC batteries and Q relays must name a reporting envoy. The first entry without
                // one aborts the whole batch, so no event is logged and nothing is sent or stored.
                if (deviceType == DeviceType.AC_BATTERIES || deviceType == DeviceType.Q_RELAY) {
                    // TextUtils.isEmpty is true for both null and "".
                    if (TextUtils.isEmpty(value.envoySerialNumber)) {
                        // Matching entries in the shown list are flagged invalid so the caller can
                        // mark them.
                        for (serialNumber in serialNumbers) {
                            // Matching is by serial string, so every duplicate of the bad serial
                            // in the list is flagged.
                            if (serialNumber?.serialNumber == value.serialNumber) {
                                serialNumber?.isValid = false
                            }
                        }
                        // This is the no-argument form, the same one the completion paths call to
                        // end loading.
                        setLoading()

                        val message = context.getString(R.string.envoy_serial_number_missing)
                        setError(
                            message,
                            Exception("Invalid input"),
                            ErrorShow.TOAST,
                            ErrorType.ENLIGHTEN
                        )
                        return
                    }
                }

                // Each map entry yields one event that carries its serial and its parent envoy
                // serial.
                val eventParam = DalvazaEventParam(
                    serialNumber = value.serialNumber,
                    parentEnvoySerialNumber = value.envoySerialNumber
                )
                list.add(Pair(eventType, eventParam))
            }

            // Events are logged before the online check, so they are recorded both online and
            // offline. A null manager skips logging silently.
            val eventManager = DalvazaEventManager.getInstance(context)
            eventManager?.logEvents(list)
            // Offline, or for a system created offline, nothing is sent; the data is stored
            // locally as offline data instead.
            if (NetworkUtility.isDeviceOnLine(context) && !createdOffline) {
                // Chooses the endpoint and the fallback part number for each type. ENVOY and
                // INTEGRATOR_GATEWAY share the envoys endpoint. Every type not listed, AC
                // batteries included, goes to the AC batteries endpoint with the same fallback
                // part number as the load control kit.
                val defaultPartNumber: Pair<String, OAuth2ApiClientHelper.Device> = when (deviceType) {
                    DeviceType.ENVOY, DeviceType.INTEGRATOR_GATEWAY ->
                        Pair("800-00069-r01", OAuth2ApiClientHelper.Device.ENVOYS)
                    DeviceType.MICRO_INVERTERS ->
                        Pair("800-00107-r01", OAuth2ApiClientHelper.Device.MICRO_INVERTERS)
                    DeviceType.Q_RELAY ->
                        Pair("800-00598-r04", OAuth2ApiClientHelper.Device.Q_RELAYS)
                    DeviceType.LOAD_CONTROL_KIT ->
                        Pair("800-00560-r03", OAuth2ApiClientHelper.Device.LOAD_CONTROL_KIT)
                    else ->
                        Pair("800-00560-r03", OAuth2ApiClientHelper.Device.AC_BATTERIES)
                }

                val requestList = ArrayList<NewDeviceRequest>()
                for (serialNumber in serialNumbersMap.values) {
                    // The entry's own part number wins; the type default is used only when it is
                    // null.
                    var partNumber: String? = serialNumber.partNum ?: defaultPartNumber.first
                    // For micro inverters the entry's part number is replaced by the one saved in
                    // preferences for that scanned serial. Example: a stored value of "NA", a null
                    // value or a null PreferencesManager all give "800-00107-r01".
                    if (deviceType == DeviceType.MICRO_INVERTERS) {
                        partNumber = PreferencesManager.getInstance(context)?.getQRCodePartNumber(serialNumber.serialNumber)
                        if (partNumber == null || partNumber == "NA") {
                            partNumber = "800-00107-r01"
                        }
                    }
                    // envoyRefId is sent only for envoys and integrator gateways, and category 1
                    // only for gateways.
                    requestList.add(
                        NewDeviceRequest(
                            serialNumber = serialNumber.serialNumber,
                            partNumber = partNumber,
                            provEnvoySerialNum = serialNumber.envoySerialNumber,
                            phaseNum = serialNumber.phaseNum,
                            zalleRioId = zalleRio?.id,
                            envoyRefId = if (deviceType == DeviceType.ENVOY || deviceType == DeviceType.INTEGRATOR_GATEWAY) envoyIndex else null,
                            category = if (deviceType == DeviceType.INTEGRATOR_GATEWAY) 1 else null
                        )
                    )
                }
                // An empty map sends no request. A null client helper also sends nothing.
                if (requestList.size > 0) {
                    // A false overrideGeoCheck is passed as null, so the flag is given only when
                    // it is true.
                    OAuth2ApiClientHelper.getInstance(context)?.addDevices(
                        systemId,
                        defaultPartNumber.second.endPoint,
                        requestList,
                        if (overrideGeoCheck) true else null
                    )?.enqueue(
                        AddDevicesCallback(context, this, enSystem, deviceType,
                            defaultPartNumber.second, zalleRio, envoyIndex)
                    )
                }
            } else {
                // Stores every scanned entry as offline data and also reports the network error.
                storeData(context, serialNumbersMap, deviceType, true, zalleRio, envoyIndex)
                // Reached both when the device is offline and when the system was created offline.
                networkError.setValue(context.getString(R.string.network_unavailable))
            }
        }
    }

    /**
     * Sends the Encharge or Solrovo serials of one batch with the system's envoys and backup type;
     * EnsembleDevicesCallback stores the devices once the server accepted them.
     */
    fun addEnsembleDevices(
        context: Context,
        system: EnSystem,
        serialNumbers: MutableList<SerialNumber>,
        envoys: List<Envoy>?,
        deviceType: DeviceType,
        isFullBackUp: Boolean,
        consumptionMonitor: Int,
        overrideGeoCheck: Boolean
    ) {
        // Unlike addDevices, the offline case stores nothing locally. It returns before the
        // loading state is set.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            networkError.setValue(context.getString(R.string.network_unavailable))
            return
        }
        setLoading(context.getString(R.string.loading))
        val devices = ArrayList<EnsembleDevice>()
        // Serials are grouped by reporting envoy. Entries with a null envoy serial form one group
        // whose key is null.
        val bySerialOfEnvoy = serialNumbers.groupBy { it.envoySerialNumber }
        val enchargeList = ArrayList<EnsembleDeviceRequest.Encharge>()
        val solrovoList = ArrayList<EnsembleDeviceRequest.Solrovo>()
        bySerialOfEnvoy.forEach { (envoySerialNumber, serials) ->
            if (deviceType == DeviceType.SOLROVO) {
                // A Solrovo group carries only its serials and its envoy serial.
                solrovoList.add(EnsembleDeviceRequest.Solrovo(serials.map { it.serialNumber }, envoySerialNumber))
            } else {
                // Only entries that have a phase appear in the phase map, so entries without one
                // are simply absent.
                val phases = HashMap<String, Int>()
                serials.forEach { sn -> sn.phaseNum?.let { phases[sn.serialNumber] = it } }
                enchargeList.add(EnsembleDeviceRequest.Encharge(serials.map { it.serialNumber }, envoySerialNumber, phases))
            }
            // Every serial also becomes an EnsembleDevice row with its group's envoy as reporting
            // envoy. EnsembleDevicesCallback stores these rows only after the server accepts the
            // request.
            serials.forEach { sn ->
                devices.add(EnsembleDevice(serialNumber = sn.serialNumber, partNumber = sn.partNum,
                    reportingEnvoy = envoySerialNumber).apply { systemId = system.systemId })
            }
        }
        // A null envoys list sends an empty list. An empty Encharge or Solrovo list becomes null.
        // For example, isFullBackUp true gives backupType 2 through getBackupType.
        val request = EnsembleDeviceRequest(
            envoySerialNumbers = envoys?.map { it.serialNumber } ?: listOf(),
            encharge = enchargeList.ifEmpty { null },
            solrovo = solrovoList.ifEmpty { null },
            backupType = getBackupType(isFullBackUp),
            consumptionMonitor = consumptionMonitor,
            overrideGeoCheck = if (overrideGeoCheck) true else null
        )
        // The request is sent as its toString() text. The call is cast because
        // EnsembleDevicesCallback is typed on Any.
        @Suppress("UNCHECKED_CAST")
        (OAuth2ApiClientHelper.getInstance(context)?.updateSystem(system.systemId, request.toString()) as retrofit2.Call<Any>?)
            ?.enqueue(EnsembleDevicesCallback(this, context, system, devices))
    }

    /** Saves the extenders of one system on the server; AddExtenderCallback stores them locally. */
    fun addExtender(context: Context, extenders: ArrayList<Extender>, sysId: Long, overrideGeoCheck: Boolean = false) {
        // No online check is made here. A null client helper leaves loading set and sends nothing.
        setLoading(context.getString(R.string.loading))
        @Suppress("UNCHECKED_CAST")
        (OAuth2ApiClientHelper.getInstance(context)?.saveExtender(sysId, extenders, if (overrideGeoCheck) true else null)
                as retrofit2.Call<ResponseBody>?)
            ?.enqueue(AddExtenderCallback(context, this, "ADD_EXTENDER", extenders, sysId))
    }

    /** Moves an extender to another envoy; the reply is reported through AddExtenderCallback. */
    fun sendExtenderEnvoyChangeRequestThroughApi(
        context: Context,
        changedEnsembleEnvoySerialNum: String?,
        ensembleDeviceType: String?,
        ensembleDeviceSerialNum: String?,
        currentReportingEnvoy: String?,
        system: EnSystem?,
        extenderReqType: String?
    ) {
        // A null system returns before any logging or loading.
        val sysId = system?.systemId ?: return
        Timber.i("Change envoy of $ensembleDeviceType $ensembleDeviceSerialNum from $currentReportingEnvoy to $changedEnsembleEnvoySerialNum")
        // Uses the CHANGE_ENVOY_EXTENDER loading type instead of the plain loading state.
        setCustomLoading(true, context.getString(R.string.loading), LoadingType.CHANGE_ENVOY_EXTENDER)
        // Sends a single extender with its new reporting envoy. It keeps the part number of the
        // extender with the same serial in the system's list, or the default part number when none
        // matches.
        val extenders = arrayListOf(
            Extender(serialNumber = ensembleDeviceSerialNum, reportingEnvoy = changedEnsembleEnvoySerialNum,
                partNumber = system.extenders?.firstOrNull { it.serialNumber == ensembleDeviceSerialNum }?.partNumber
                    ?: getExtenderDefaultPartNumber())
        )
        // No geo-check override is passed here. A null extenderReqType reaches the callback as "".
        @Suppress("UNCHECKED_CAST")
        (OAuth2ApiClientHelper.getInstance(context)?.saveExtender(sysId, extenders) as retrofit2.Call<ResponseBody>?)
            ?.enqueue(AddExtenderCallback(context, this, extenderReqType ?: "", extenders, sysId))
    }

    /** Stores one extender of the system in the local database. */
    fun saveExtenderLocally(context: Context, synced: Boolean, extender: Extender, sysId: Long) {
        // The insert runs in a new IO coroutine that is not awaited, so the caller returns before
        // the row is written. An extender that is not synced is marked createdOffline.
        CoroutineScope(Dispatchers.IO).launch {
            DatabaseHelper.getInstance(context)?.extenderDao()?.insertThisExtender(
                ExtenderLocalData.convert(extender).apply {
                    this.sysId = sysId
                    createdOffline = !synced
                })
        }
    }

    /** Emits whether the new ensemble devices mix types with the ones the system already has. */
    fun checkDeviceCompatibility(
        context: Context,
        serialAndPartNumbers: List<Pair<String?, String?>>,
        deviceType: DeviceType
    ): Flow<DeviceConstants.EnsembleDeviceIncompatible> = flow {
        // The flow is cold: the check runs only when the flow is collected, and it runs once for
        // each collector.
        checkDeviceCompatibility(serialAndPartNumbers, this@AddDeviceSerialsRepo, deviceType, context)
    }

    /**
     * A null context returns silently. The database work runs on an IO coroutine that is not tied
     * to any lifecycle.
     */
    fun saveEnsembleDataToDb(context: Context?, deviceType: DeviceType, devicesListOffline: ArrayList<EnsembleDevice>) {
        context ?: return
        CoroutineScope(Dispatchers.IO).launch {
            saveEnsembleDataToDb(context, devicesListOffline, this@AddDeviceSerialsRepo, deviceType)
        }
    }

    /**
     * Returns silently when either the context or the system is null.
     */
    fun saveEnsembleDataToDbForOfflineScenario(context: Context?, enSystem: EnSystem?, devicesListOffline: ArrayList<EnsembleDevice>) {
        context ?: return
        enSystem ?: return
        CoroutineScope(Dispatchers.IO).launch {
            saveEnsembleDataToDbForOfflineScenario(context, enSystem, devicesListOffline, this@AddDeviceSerialsRepo)
        }
    }

    /** Loads the Ensemble 1 compatible grid profiles into ensembleOneGridProfiles. */
    fun getEnsembleOneGridProfiles(context: Context) {
        // The loader reads the database on this IO coroutine and posts the result to
        // ensembleOneGridProfiles.
        CoroutineScope(Dispatchers.IO).launch {
            loadEnsembleOneGridProfiles(context, this@AddDeviceSerialsRepo)
        }
    }

    /** Sends the grid profile of the given envoys; EnvoyUpdateCallback reports the outcome. */
    fun updateEnvoy(
        context: Context?,
        activationId: Long,
        envoyList: List<Envoy>,
        zalleRio: ZalleRio?,
        listener: ((Boolean) -> Unit)? = null,
        updateModulesFor: Int = 0
    ) {
        // A null context makes the call a no-op.
        context ?: return
        Timber.i("Update envoys of $activationId with grid profile ${zalleRio?.id}, envoy index $updateModulesFor")
        setLoading(context.getString(R.string.loading))
        // The chosen grid profile's id replaces every envoy's own profile id. With a null profile,
        // each envoy keeps its own zalleRioId.
        val requests = ArrayList(envoyList.map {
            NewDeviceRequest(it.serialNumber, it.partNumber, zalleRioId = zalleRio?.id ?: it.zalleRioId, envoyRefId = it.envoyRefId)
        })
        // Goes through the same addDevices call as a new envoy, using the envoys endpoint and no
        // geo-check override.
        OAuth2ApiClientHelper.getInstance(context)?.addDevices(activationId, OAuth2ApiClientHelper.Device.ENVOYS.endPoint, requests)
            ?.enqueue(EnvoyUpdateCallback(listener, context, this))
    }

    /** Sends the grid profile of the given integrator gateways; the outcome goes to the listener. */
    fun updateIntegratorGateway(
        context: Context?,
        activationId: Long,
        igList: List<IntegratorGateway>,
        zalleRio: ZalleRio?,
        listener: ((Boolean) -> Unit)? = null
    ) {
        context ?: return
        setLoading(context.getString(R.string.loading))
        val requests = ArrayList(igList.map {
            NewDeviceRequest(it.serialNumber, it.partNumber, zalleRioId = zalleRio?.id ?: it.zalleRioId, category = it.category)
        })
        // Integrator gateways use the envoys endpoint too, and each keeps its own category.
        OAuth2ApiClientHelper.getInstance(context)?.addDevices(activationId, OAuth2ApiClientHelper.Device.ENVOYS.endPoint, requests)
            ?.enqueue(IntegratorGatewayUpdateCallback(listener, context, this))
    }

    /**
     * Returns user's backup type preference as i.e. whether user wish to backup partially
     * or fully.
     *
     * @return 1 for PARTIAL, 2 for FULL.
     */
    fun getBackupType(isYesSelected: Boolean): Int {
        return if (isYesSelected) 2
        else 1
    }

    /**
     * Event names for scan logging. Any type not listed falls through to the solrovo name.
     */
    fun getEventType(deviceType: DeviceType): String {
        return when (deviceType) {
            DeviceType.ENVOY -> "envoy_serial_number_scanned"
            DeviceType.ENCHARGE -> "encharge_serial_number_scanned_and_assigned"
            DeviceType.AC_BATTERIES -> "acb_serial_number_scanned_and_assigned"
            DeviceType.Q_RELAY -> "qrely_serial_number_scanned_and_assigned"
            DeviceType.MICRO_INVERTERS -> "microinverter_serial_number_scanned"
            else -> "solrovo_serial_number_scanned_and_assigned"
        }
    }

    /**
     * Task 306 comes from pushToDatabase and clears loading even on error. Task 309 comes from
     * EnsembleDevicesCallback and clears loading only on success. Any other task id is ignored.
     */
    override fun onTaskComplete(taskId: Int, result: Any?, error: Boolean) {
        when (taskId) {
            // new devices stored
            306 -> {
                setLoading()
                if (!error) {
                    responseData.setValue(true)
                }
            }
            // ensemble devices saved
            309 -> {
                if (!error) {
                    setLoading()
                    responseData.setValue(true)
                }
            }
        }
    }
    /**
     * Writes the rows through StoreNewDataAsync with task id 306, so completion arrives in
     * onTaskComplete.
     */
    fun <T> pushToDatabase(context: Context, systemDbArray: ArrayList<T>, deviceType: DeviceType,
                           isOfflineData: Boolean) {
        DatabaseUtil.StoreNewDataAsync(DatabaseHelper.getInstance(context), systemDbArray, deviceType,
            306, this, isOfflineData).execute()
    }

    /**
     * Turns serial entries into device rows of the given type and stores them. An envoy gets the
     * chosen grid profile and the envoy index; an empty result or an unlisted type writes nothing.
     */
    fun storeData(context: Context, successfulRequests: HashMap<String, SerialNumber>,
                  deviceType: DeviceType, isOfflineData: Boolean, zalleRio: ZalleRio? = null, envoyIndex: Int = 0)
    {
        // May be null; the micro inverter branch then falls back to the default part number.
        val prefsManager = PreferencesManager.getInstance(context)
        // Any type not listed passes the SerialNumber itself through unchanged, and those entries
        // are stored too.
        val devices: List<Any> = successfulRequests.values.map { sn ->
            when (deviceType) {
                // The fallback part number matches the one addDevices sends for envoys. The envoy
                // index becomes envoyRefId.
                DeviceType.ENVOY -> Envoy(serialNumber = sn.serialNumber, partNumber = sn.partNum ?: "800-00069-r01",
                    systemId = sn.systemId, deletedOfflineFrom = sn.deletedOfflineFrom,
                    zalleRioId = zalleRio?.id, zalleRioName = zalleRio?.name, envoyRefId = envoyIndex)
                // The one envoy serial fills both the envoy and the provisioning envoy fields, and
                // the scanned phase becomes selectedPhase.
                DeviceType.AC_BATTERIES -> Battery(serialNumber = sn.serialNumber, envoySerialNumber = sn.envoySerialNumber,
                    provEnvoySerialNumber = sn.envoySerialNumber, partNumber = sn.partNum ?: "800-00560-r03",
                    selectedPhase = sn.phaseNum, systemId = sn.systemId)
                DeviceType.Q_RELAY -> TorriLia(serialNumber = sn.serialNumber, envoySerialNumber = sn.envoySerialNumber,
                    provEnvoySerialNumber = sn.envoySerialNumber, partNumber = sn.partNum ?: "800-00598-r04",
                    systemId = sn.systemId, deletedOfflineFrom = sn.deletedOfflineFrom)
                DeviceType.MICRO_INVERTERS -> {
                    // Unlike addDevices, the entry's own part number comes first and the
                    // preference is read only when it is null. Example: partNum null and a stored
                    // "NA" give "800-00107-r01".
                    var partNumber = sn.partNum ?: prefsManager?.getQRCodePartNumber(sn.serialNumber)
                    if (partNumber == null || partNumber == "NA") partNumber = "800-00107-r01"
                    Inverter(serialNumber = sn.serialNumber, envoySerialNumber = sn.envoySerialNumber,
                        partNumber = partNumber, systemId = sn.systemId, deletedOfflineFrom = sn.deletedOfflineFrom)
                }
                else -> sn
            }
        }
        // An empty map writes nothing. Rows go through the top-level pushToDatabase with this
        // repo, not through the member pushToDatabase.
        if (devices.isNotEmpty()) {
            CoroutineScope(Dispatchers.IO).launch {
                com.dalvaza.installer.view.systems.daltenor.pushToDatabase(context, devices, deviceType, isOfflineData, this@AddDeviceSerialsRepo)
            }
        }
    }
}
