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
import com.dalvaza.installer.model.data.NewDeviceRequest
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.data.SerialNumber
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
 * Repository that registers scanned serial numbers with the server, or stores them locally when
 * offline, and reports results through LiveData fields.
 */
open class AddDeviceSerialsRepo : BaseRepo(), DatabaseUtil.OnBackgroundTaskComplete {

    val responseData = MutableLiveData<Boolean?>()
    val deviceAddInfo = MutableLiveData<String?>()
    val ensembleOneGridProfiles = MutableLiveData<List<ZalleRio>?>()

    /**
     * Registers the scanned serials of one device type. With a null context nothing happens, no
     * loading state is set and no callback fires.
     */
    fun addDevices(
        context: Context?,
        systemId: Long,
        serialNumbersMap: HashMap<String, SerialNumber?>,
        deviceType: DeviceType,
        inverterQRCode: Boolean,
        serialNumbers: List<SerialNumber?>,
        enSystem: EnSystem,
    ) {
        if (context != null) {
            val list: ArrayList<Pair<String, DalvazaEventParam>> = ArrayList()

            val eventType = getEventType(deviceType)

            setLoading(context.getString(R.string.loading))
            isLoading.setValue(true)

            // log events for scanned devices
            for ((_, value) in serialNumbersMap) {
                if (deviceType == DeviceType.AC_BATTERIES || deviceType == DeviceType.Q_RELAY) {
                    if (TextUtils.isEmpty(value?.envoySerialNumber)) {
                        // Matching entries in the shown list are flagged invalid so the caller can
                        // mark them. Null serials on both sides also match.
                        for (serialNumber in serialNumbers) {
                            if (serialNumber?.serialNumber == value?.serialNumber) {
                                serialNumber?.valid = false
                            }
                        }
                        // Clears loading before the error, since this return skips the network
                        // path that would otherwise clear it.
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

                val eventParam = DalvazaEventParam(
                    serialNumber = value?.serialNumber,
                    parentEnvoySerialNumber = value?.envoySerialNumber
                )
                list.add(Pair(eventType, eventParam))
            }

            val eventManager = DalvazaEventManager.getInstance(context)
            eventManager?.logEvents(list)
            // Offline, or when the inverter serials came from QR codes, nothing is sent; the data
            // is stored locally as offline data instead.
            if (NetworkUtility.isDeviceOnLine(context) && !inverterQRCode) {
                val serialNumberList = ArrayList(serialNumbersMap.values)
                val defaultPartNumber: Pair<String, OAuth2ApiClientHelper.Device>
                // Each type maps to a default part number and the endpoint descriptor. Any other
                // type falls back to the battery pair.
                when (deviceType) {
                    DeviceType.ENVOY -> {
                        defaultPartNumber = Pair(
                            "800-00069-r01",
                            OAuth2ApiClientHelper.Device.ENVOYS
                        )
                    }

                    DeviceType.MICRO_INVERTERS -> {
                        defaultPartNumber = Pair("800-00107-r01",
                            OAuth2ApiClientHelper.Device.MICRO_INVERTERS)
                    }

                    DeviceType.AC_BATTERIES -> {
                        defaultPartNumber = Pair(
                            "800-00560-r03",
                            OAuth2ApiClientHelper.Device.AC_BATTERIES
                        )
                    }

                    DeviceType.Q_RELAY -> {
                        defaultPartNumber = Pair(
                            "800-00598-r04",
                            OAuth2ApiClientHelper.Device.Q_RELAYS
                        )
                    }
                    else -> {
                        defaultPartNumber = Pair(
                            "800-00560-r03",
                            OAuth2ApiClientHelper.Device.AC_BATTERIES
                        )
                    }
                }

                val requestList = ArrayList<NewDeviceRequest>()
                for (serialNumber in serialNumberList) {
                    var partNumber: String? = defaultPartNumber.first
                    // Null entries are skipped, so requestList can end up empty.
                    if (serialNumber != null) {
                        if (deviceType == DeviceType.MICRO_INVERTERS) {
                            val prefsManager = PreferencesManager.getInstance(context)
                            // A part number saved from a QR scan overrides the default. A missing
                            // or "NA" value falls back to the inverter default.
                            partNumber = prefsManager?.getQRCodePartNumber(serialNumber.serialNumber)
                            if (partNumber == null || partNumber == "NA") {
                                partNumber = "800-00107-r01"
                            }
                        } else if (deviceType == DeviceType.AC_BATTERIES || deviceType == DeviceType.Q_RELAY) {
                            requestList.add(
                                NewDeviceRequest(
                                    serialNum = serialNumber.serialNumber,
                                    partNum = defaultPartNumber.first,
                                    installedEnvoySn = serialNumber.envoySerialNumber,
                                    phaseNum = serialNumber.phase_num,
                                )
                            )
                            continue
                        }
                        requestList.add(
                            NewDeviceRequest(
                                serialNum = serialNumber.serialNumber,
                                partNum = partNumber
                            )
                        )


                    }
                }
                val deviceType1 = defaultPartNumber.second
                // With no requests no call is made and loading stays set, because nothing clears
                // it on this path.
                if (requestList.size > 0) {
                    val apiCall: retrofit2.Call<Any>?
                    if (deviceType == DeviceType.ENVOY) {
                        apiCall = OAuth2ApiClientHelper.getInstance(context)?.addEnvoyDevices(
                            systemId,
                            deviceType1.endPoint,
                            requestList
                        )
                    } else {
                        apiCall = OAuth2ApiClientHelper.getInstance(context)?.addDevices(
                            systemId,
                            deviceType1.endPoint,
                            requestList
                        )
                    }
                    // Only the error and success callbacks clear loading, or the database task
                    // after storeData.
                    apiCall?.enqueue(object : ApiCallback<Any>() {
                        override fun onError(code: Int, errorCode: Any?, headers: Headers?) {
                            val errorFallback = context.getString(R.string.unknown_error)
                            val message = ServerHelper.formatError(context, errorCode, errorFallback,
                                systemData.value?.systemName)

                            setLoading()
                            setError(message, Exception(errorCode.toString()), ErrorShow.DIALOG,
                                ErrorType.ENLIGHTEN)
                        }

                        override fun onSuccess(body: Any?, headers: Headers) {
                            // Unchecked cast. A body of another shape either throws in the loop
                            // below and ends in the catch, or fails earlier outside the try.
                            val response = body as List<DeviceResponse>?
                            try {
                                if ((response?.size ?: 0) > 0) {
                                    val mapByType = HashMap<Int, LinkedList<DeviceResponse>>()

                                    if (response != null) {
                                        for (resp in response) {
                                            val deviceTypeString = resp.deviceType
                                            if (deviceTypeString != null) {
                                                // deviceType is a numeric string. A non-numeric
                                                // value throws and is reported as an add failure.
                                                val deviceType = deviceTypeString.toInt()
                                                var deviceList = mapByType[deviceType]
                                                if (deviceList == null) {
                                                    deviceList =
                                                        LinkedList()
                                                    mapByType[deviceType] = deviceList
                                                }
                                                deviceList.add(resp)
                                            }
                                        }
                                    }

                                    var message = ""
                                    for (type in mapByType.keys) {
                                        val deviceResponse = mapByType[type]
                                        val count: Int
                                        count = deviceResponse?.size ?: 0
                                        // The message lists only devices that the server filed
                                        // under a type other than the requested one, e.g. "2 added
                                        // as <type>". The requested type itself adds no text.
                                        if (type != deviceType1.deviceTypeEnlighten &&
                                            (mapByType[type]?.size ?: 0) > 0)
                                        {
                                            if (message.isNotEmpty()) {
                                                message += ", "
                                            }
                                            val device = OAuth2ApiClientHelper.Device.getDeviceForType(type)
                                            message += context.resources.getQuantityString(
                                                R.plurals.device_added_as,
                                                count,
                                                count,
                                                context.getString(device?.res ?: R.string.unknown)
                                            )
                                        }

                                        // Insert devices
                                        if (count > 0) {
                                            val successfulRequests = HashMap<String, SerialNumber?>()
                                            mapByType[type]?.let { deviceList ->
                                                for (newDevice in deviceList) {
                                                    // Keyed by serial, so a duplicate serial in the
                                                    // response is stored once. A null serial throws and
                                                    // goes to the catch.
                                                    successfulRequests[newDevice.serialNum!!] = SerialNumber(
                                                        newDevice.serialNum!!,
                                                        enSystem.systemId,
                                                        phase_num = newDevice.phase_num,
                                                        systemName = enSystem.systemName
                                                        )
                                                }
                                            }

                                            // Any unmatched numeric type is treated as a Q relay.
                                            val deviceTypeEnum = when (type) {
                                                OAuth2ApiClientHelper.Device.ENVOYS.deviceTypeEnlighten
                                                    -> DeviceType.ENVOY
                                                OAuth2ApiClientHelper.Device.AC_BATTERIES.deviceTypeEnlighten
                                                    -> DeviceType.AC_BATTERIES
                                                OAuth2ApiClientHelper.Device.MICRO_INVERTERS.deviceTypeEnlighten
                                                    -> DeviceType.MICRO_INVERTERS
                                                else -> DeviceType.Q_RELAY
                                            }
                                            // Stored per type as online data. Loading is cleared
                                            // once the database task completes.
                                            storeData(context, successfulRequests, deviceTypeEnum, false)
                                        }
                                    }

                                    // An empty message leaves deviceAddInfo unchanged, so
                                    // observers see only responseData.
                                    if (message.isNotEmpty()) {
                                        deviceAddInfo.setValue(message)
                                    }
                                } else {
                                    // If we are here, that means none of the devices has been added.
                                    // We will just show error message to the user then.
                                    setLoading()
                                    val message = context.getString(R.string.unable_to_add_devices)
                                    setError(message, Exception("$response"), ErrorShow.DIALOG,
                                        ErrorType.ENLIGHTEN)
                                }
                            } catch (e: Exception) {
                                setLoading()
                                val message = context.getString(R.string.unable_to_add_devices)
                                setError(message, e, ErrorShow.DIALOG, ErrorType.ENLIGHTEN)
                            }
                        }
                    })
                }
            } else {
                // Stores every scanned entry as offline data and also reports the network error,
                // even for a QR-code inverter batch while online.
                storeData(context, serialNumbersMap, deviceType, true)
                networkError.setValue(context.getString(R.string.network_unavailable))
            }
        }
    }

    /**
     * Returns user's backup type preference as i.e. whether user wish to backup partially
     * or fully.
     *
     * @return 1 for PARTIAL, 2 for FULL.
     */
    fun getBackupType(isYesSelected: Boolean): Int {
        // true gives 2 and false gives 1.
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
     * Task ids must match the ids passed when the tasks are started: 306 here in pushToDatabase,
     * 309 in EnsembleDevicesCallback.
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
                // For 309, a failed save leaves loading set, unlike 306, which always clears it.
                if (!error) {
                    setLoading()
                    responseData.setValue(true)
                }
            }
        }
    }
    /**
     * Every type stored through here reports back under task id 306.
     */
    fun <T> pushToDatabase(context: Context, systemDbArray: ArrayList<T>, deviceType: DeviceType,
                           isOfflineData: Boolean) {
        DatabaseUtil.StoreNewDataAsync(DatabaseHelper.getInstance(context), systemDbArray, deviceType,
            306, this, isOfflineData).execute()
    }

    /**
     * Turns serial entries into device rows of the given type and queues them for storage. Null
     * entries are dropped, and an empty result or an unlisted type writes nothing and triggers no
     * callback.
     */
    fun storeData(context: Context, successfulRequests: HashMap<String, SerialNumber?>,
                  deviceType: DeviceType, isOfflineData: Boolean)
    {
        when (deviceType) {
            DeviceType.ENVOY -> {
                val parsedSystems: ArrayList<Envoy> = ArrayList()
                successfulRequests.values
                    .filterNotNull().forEach { serialNumber ->
                        val envoy = Envoy(
                            serialNum = serialNumber.serialNumber,
                            partNumber = "800-00069-r01",
                            sysId = serialNumber.systemId,
                            isNewDevice = true,
                            userDeleted = serialNumber.deletedOfflineFrom
                        )
                        parsedSystems.add(envoy)
                    }
                if (parsedSystems.isNotEmpty()) {
                    pushToDatabase(context, parsedSystems, deviceType, isOfflineData)
                }
            }
            DeviceType.AC_BATTERIES -> {
                val parsedSystems: ArrayList<Battery> = ArrayList()
                successfulRequests.values
                    .filterNotNull().forEach { serialNumber ->
                        val battery = Battery(
                            serialNum = serialNumber.serialNumber,
                            installedEnvoySerialNumber = serialNumber.envoySerialNumber,
                            assignedEnvoySerialNumber = serialNumber.envoySerialNumber,
                            partNumber = "800-00560-r03",
                            phaseNum = serialNumber.phase_num,
                            sysId = serialNumber.systemId,
                            isNewDevice = true,
                            userDeleted = serialNumber.deletedOfflineFrom
                        )
                        parsedSystems.add(battery)
                    }
                if (parsedSystems.isNotEmpty()) {
                    pushToDatabase(context, parsedSystems, deviceType, isOfflineData)
                }
            }
            DeviceType.Q_RELAY -> {
                val parsedSystems: ArrayList<TorriLia> = ArrayList()
                successfulRequests.values
                    .filterNotNull().forEach { serialNumber ->
                        val torriLia = TorriLia(
                            serialNum = serialNumber.serialNumber,
                            installedEnvoySerialNumber = serialNumber.envoySerialNumber,
                            assignedEnvoySerialNumber = serialNumber.envoySerialNumber,
                            partNumber = "800-00598-r04",
                            sysId = serialNumber.systemId,
                            isNewDevice = true,
                            userDeleted = serialNumber.deletedOfflineFrom
                        )
                        parsedSystems.add(torriLia)
                    }
                if (parsedSystems.isNotEmpty()) {
                    pushToDatabase(context, parsedSystems, deviceType, isOfflineData)
                }
            }
            DeviceType.MICRO_INVERTERS -> {
                val parsedSystems: ArrayList<Inverter> = ArrayList()
                successfulRequests.values
                    .filterNotNull().forEach { serialNumber ->
                        val prefsManager = PreferencesManager.getInstance(context)
                        var partNumber = prefsManager?.getQRCodePartNumber(serialNumber.serialNumber)
                        // Same part-number fallback as the request path, so local rows match what
                        // was sent.
                        if (prefsManager == null || partNumber == null || partNumber == "NA") {
                            partNumber = "800-00107-r01"
                        }
                        val inverter = Inverter(
                            serialNum = serialNumber.serialNumber,
                            assignedSystemId = serialNumber.envoySerialNumber,
                            partNumber = partNumber,
                            userDeleted = serialNumber.deletedOfflineFrom,
                            sysId = serialNumber.systemId,
                            isHasFirmwareVersion = true
                        )
                        parsedSystems.add(inverter)
                    }
                if (parsedSystems.isNotEmpty()) {
                    pushToDatabase(context, parsedSystems, deviceType, isOfflineData)
                }
            }
            DeviceType.ARRAY -> {
                val parsedSystems: ArrayList<Array> = ArrayList()
                successfulRequests.values
                    .filterNotNull().forEach { serialNumber ->
                        val ensembleTemp = Array(
                            serialNum = serialNumber.serialNumber,
                            userDeleted = serialNumber.deletedOfflineFrom,
                            sysId = serialNumber.systemId,
                            deviceHash = true
                        )
                        parsedSystems.add(ensembleTemp)
                    }
                if (parsedSystems.isNotEmpty()) {
                    pushToDatabase(context, parsedSystems, deviceType, isOfflineData)
                }
            }
            else -> { }
        }
    }
}
