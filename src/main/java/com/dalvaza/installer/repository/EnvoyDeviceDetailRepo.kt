/*
 * Extends EnvoyInventoryRepo with LiveData outputs for device details, deletions and phase
 * selection. connectToEnvoy wraps the parent connection. When it succeeds, it fetches the
 * inventory, and also production status, inverter communication and profile data when deviceType
 * is MICRO_INVERTERS. These fetches run concurrently, and then the site and profile held by
 * SiteDataManager are published on the main thread. deleteDeviceLocally and setOfflineFlagLocally
 * remove or flag stored devices per device type string and log an analytics event. storeData turns
 * SerialNumber records into Battery rows and saves them through DatabaseUtil, which reports back
 * through onTaskComplete with task id 306.
 */
package com.dalvaza.installer.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SerialNumber
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class EnvoyDeviceDetailRepo : EnvoyInventoryRepo(), DatabaseUtil.OnBackgroundTaskComplete {
    /**
     * Passed as the force flag to every fetch that connectToEnvoy starts.
     */
    var isForceRequest = false
    /**
     * Set to true by onTaskComplete when a background store for task 306 or 309 finishes without
     * an exception.
     */
    var responseData = MutableLiveData<Boolean>()
    /**
     * Receives the success message that DeleteDevicesCallback posts after a deletion.
     */
    val apiResult = MutableLiveData<String>()
    val envoyZalleRio = MutableLiveData<AgfProfilesResponse>()
    val updatedSystem = MutableLiveData<EnSystem>()
    /**
     * Decides in connectToEnvoy whether the three micro-inverter fetches run alongside the
     * inventory fetch.
     */
    var deviceType: DeviceType = DeviceType.ENVOY
    /**
     * PhaseSelectionCallback sets this to true when the request returns a non-null body and to
     * false on error.
     */
    var phaseSentToEnvoy = MutableLiveData<Boolean>()

    /**
     * Any value other than the three listed, including null, maps to the microinverter event name.
     */
    private fun getEventType(deviceType: String?): String {
        return when (deviceType) {
            DeviceType.ENVOY.value -> "envoy_serial_number_deleted"
            DeviceType.Q_RELAY.value -> "qrely_serial_number_deleted"
            DeviceType.AC_BATTERIES.value -> "acb_serial_number_deleted"
            else -> "microinverter_serial_number_deleted"
        }
    }

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        listen: Boolean,
        isRefreshRequest: Boolean,
        listener: StatusListener?
    ) {
        // The caller's listener is never passed to super or invoked; this wrapper replaces it, so
        // the outcome reaches callers only through updatedSystem, envoyZalleRio and setLoading.
        super.connectToEnvoy(context, ip, serialNumber, listen, isRefreshRequest, object : StatusListener {
            // When the connection fails, the only action is setLoading(). Nothing is fetched or
            // published.
            override fun onComplete(status: Boolean) {
                if (status) {
                    // A new scope is created on every successful connection and is not tied to any
                    // lifecycle.
                    CoroutineScope(Dispatchers.IO).launch {
                        val inventoryJob = async {
                            // Turns the callback into a suspending value. fetchInventory must call
                            // the listener exactly once: a second call makes resume throw
                            // IllegalStateException, and no call leaves the await below suspended,
                            // so the main-thread update never runs. The status flag is ignored,
                            // and the data cast is unchecked.
                            suspendCoroutine<List<InventoryResponse>?> { continuation ->
                                this@EnvoyDeviceDetailRepo.fetchInventory(
                                    context,
                                    isForceRequest,
                                    object : CallCompleteListener<Any?> {
                                        override fun onComplete(status: Boolean?, data: Any?) {

                                            continuation.resume(data as List<InventoryResponse>?)

                                        }

                                    })
                            }

                        }
                        // These async blocks start at once, so they run concurrently with the
                        // inventory fetch. Their results are not used here. The awaits only make
                        // sure all of them have finished before publishing.
                        if (deviceType === DeviceType.MICRO_INVERTERS) {
                            val productionInverterJob = async {
                                suspendCoroutine<List<ProductionStatusResponse>?> {
                                    fetchProductionInverters(
                                        context,
                                        isForceRequest,
                                        object : CallCompleteListener<Any?> {
                                            override fun onComplete(status: Boolean?, data: Any?) {
                                                it.resume(data as List<ProductionStatusResponse>?)

                                            }

                                        })
                                }
                            }
                            val inverterCommunication = async {
                                suspendCoroutine<HashMap<String, Int>?> {
                                    fetchInverterCommunication(
                                        context, isForceRequest, object : CallCompleteListener<Any?> {
                                            override fun onComplete(status: Boolean?, data: Any?) {
                                                it.resume(data as HashMap<String, Int>?)
                                            }

                                        }
                                    )

                                }
                            }


                            val zalleRio = async {
                                suspendCoroutine<AgfProfilesResponse?> {
                                    fetchZalleRio(
                                        context,
                                        isForceRequest,
                                        object : CallCompleteListener<Any?> {
                                            override fun onComplete(status: Boolean?, data: Any?) {
                                                it.resume(data as AgfProfilesResponse?)
                                            }

                                        })
                                }

                            }
                            productionInverterJob.await()
                            inverterCommunication.await()
                            zalleRio.await()
                        }
                        inventoryJob.await()

                        // Switches to Main because LiveData.setValue must be called on the main
                        // thread.
                        withContext(Dispatchers.Main) {
                            val devicesData: AgfProfilesResponse? =
                                SiteDataManager.getInstance().envoyProfile
                            // A null profile leaves the previous envoyZalleRio value in place.
                            if (devicesData != null) {
                                envoyZalleRio.setValue(devicesData)
                            }
                            updatedSystem.setValue(SiteDataManager.getInstance().site)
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
     * Runs on Dispatchers.IO, so it can be called from any coroutine. It does nothing at all, not
     * even the event log, when the database helper, the DAO or the system row is missing. Serials
     * with no matching row are skipped. updateSystem is called after each deletion with the same
     * system row, which is read once before the loop. An unrecognised deviceType deletes nothing
     * but still logs an event.
     */
    suspend fun deleteDeviceLocally(
        context: Context,
        systemID: Long,
        deviceType: String,
        devices: ArrayList<String>
    ) {
        withContext(Dispatchers.IO) {
            val databaseHelper = DatabaseHelper.getInstance(context)
            val systemDao: SystemDao? = databaseHelper?.systemDao()
            val enSystem = systemDao?.fetchSystemById(systemID)

            if (systemDao != null && enSystem != null) {
                if (deviceType == DeviceType.Q_RELAY.value) {
                    for (torriLiaSerialNumber in devices) {
                        val fetchTorriLia = systemDao.fetchTorriLiaBySerialNumber(torriLiaSerialNumber)

                        fetchTorriLia?.let {
                            systemDao.deleteTorriLia(it)

                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Q Relay deleted from local %s", it)
                        }
                    }
                } else if (deviceType == DeviceType.AC_BATTERIES.value) {
                    for (acBatterySerialNumber in devices) {
                        val fetchBatteryBySerialNumber =
                            systemDao.fetchBatteryBySerialNumber(acBatterySerialNumber)
                        fetchBatteryBySerialNumber?.let {
                            systemDao.deleteBattery(it)

                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Battery deleted from local %s", it)
                        }
                    }

                } else if (deviceType == DeviceType.MICRO_INVERTERS.value) {
                    for (imSerialNumber in devices) {
                        val fetchMicroInverterBySerialNumber =
                            systemDao.fetchMicroInverterBySerialNumber(imSerialNumber)

                        fetchMicroInverterBySerialNumber?.let {
                            systemDao.deleteInverter(it)
                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Inverter deleted from local %s", it)
                            // drop the QR code part numbers stored for this inverter
                            PreferencesManager.getInstance(context)
                                ?.deleteQRCodePartNumbers(it.serialNumber)
                        }
                    }

                } else if (deviceType == DeviceType.ENVOY.value) {
                    for (envoySerialNumber in devices) {
                        val fetchEnvoyBySerialNumber =
                            systemDao.fetchEnvoyBySerialNumber(envoySerialNumber)


                        fetchEnvoyBySerialNumber?.let {


                            systemDao.deleteEnvoy(it)
                            systemDao.updateSystem(listOf(enSystem))


                            Timber.i("Inverter deleted from local %s", it)


                        }
                    }
                }

                // Only the first serial is logged, even when several are deleted or none matched.
                // An empty devices list throws IndexOutOfBoundsException here.
                DalvazaEventManager.getInstance(context)?.logEvent(
                    getEventType(deviceType), DalvazaEventParam(serialNumber = devices[0])
                )
            }
        }
    }


    /**
     * The caller's listener is replaced and never called. Only a failed status acts here; success
     * does nothing in this override.
     */
    override fun fetchEnvoyData(context: Context, listener: StatusListener?, resetAPI: Boolean, isRefreshRequest: Boolean) {
        super.fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(status: Boolean) {
                if (!status) {
                    setLoading() // stop loading
                }
            }
        }, resetAPI, isRefreshRequest)
    }

    /**
     * Gives the localized plural name used in the deletion success message. Any other value,
     * including null, gives an empty string.
     */
    fun getDeviceName(context: Context, deviceType: String?): String {
        return when (deviceType) {
            DeviceType.Q_RELAY.value -> {
                context.getString(R.string.q_relays)
            }

            DeviceType.AC_BATTERIES.value -> {
                context.getString(R.string.ac_batteries)
            }

            DeviceType.MICRO_INVERTERS.value -> {
                context.getString(R.string.micro_inverters)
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
     * Task 306 is the id that storeData uses. For 306, setLoading() runs even on an exception, but
     * responseData is set only without one. For 309, an exception skips both calls. Any other id
     * is ignored.
     */
    override fun onTaskComplete(taskId: Int, result: Any?, exception: Boolean) {
        when (taskId) {
            306 -> {
                setLoading()
                if (!exception) {
                    responseData.value = true
                }
            }

            309 -> {
                if (!exception) {
                    setLoading()
                    responseData.value = true
                }
            }
        }
    }

    /**
     * Converts each non-null SerialNumber into a Battery with a fixed part number. statusText gets
     * the envoy serial, phase_num becomes operatingPhase, and isPreviouslySaved is true. The map
     * is keyed by serial, so each serial yields one row; for example, 3 entries give 3 Battery
     * rows stored under task 306. The type argument is passed through unchanged.
     */
    fun storeData(
        context: Context,
        batteries: HashMap<String, SerialNumber>,
        type: DeviceType,
        isForceApiCall: Boolean
    ) {
        val inverters = arrayListOf<Battery>()
        for (batterySerialNumber in batteries.values.filterNotNull()) {
            inverters.add(
                Battery(
                    serialNumber = batterySerialNumber.serialNumber,
                    envoySerialNumber = batterySerialNumber.envoySerialNumber,
                    statusText = batterySerialNumber.envoySerialNumber,
                    partNumber = "800-00560-r03",
                    systemId = batterySerialNumber.systemId,
                    deletedOfflineFrom = batterySerialNumber.deletedOfflineFrom,
                    operatingPhase = batterySerialNumber.phase_num,
                    isPreviouslySaved = true
                )
            )
        }

        // When the list is empty, no store is started and onTaskComplete never fires, so this path
        // does not call setLoading().
        if (inverters.isNotEmpty()) {
            DatabaseUtil.StoreNewDataAsync(
                DatabaseHelper.getInstance(context),
                inverters,
                type,
                306,
                this,
                isForceApiCall
            ).execute()
        }
    }

    /**
     * Same lookup, guards and per-type branches as deleteDeviceLocally. Instead of deleting, it
     * sets deletedOfflineFrom to systemID and updates each matching row, so the records stay in
     * the database. Unlike the inverter delete, it leaves the stored QR code part numbers
     * untouched.
     */
    suspend fun setOfflineFlagLocally(
        context: Context,
        systemID: Long,
        deviceType: String,
        devices: ArrayList<String>
    ) {
        withContext(Dispatchers.IO) {
            val databaseHelper = DatabaseHelper.getInstance(context)
            val systemDao: SystemDao? = databaseHelper?.systemDao()
            val enSystem = systemDao?.fetchSystemById(systemID)

            if (systemDao != null && enSystem != null) {
                if (deviceType == DeviceType.Q_RELAY.value) {
                    for (torriLiaSerialNumber in devices) {
                        val fetchTorriLia = systemDao.fetchTorriLiaBySerialNumber(torriLiaSerialNumber)

                        fetchTorriLia?.let {
                            fetchTorriLia.deletedOfflineFrom = systemID
                            systemDao.updateTorriLia(it)

                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Q Relay virtually deleted from local %s", it)
                        }
                    }
                } else if (deviceType == DeviceType.AC_BATTERIES.value) {
                    for (acBatterySerialNumber in devices) {
                        val fetchBatteryBySerialNumber =
                            systemDao.fetchBatteryBySerialNumber(acBatterySerialNumber)
                        fetchBatteryBySerialNumber?.let {
                            fetchBatteryBySerialNumber.deletedOfflineFrom = systemID
                            systemDao.updateBattery(it)

                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Battery virtually deleted from local %s", it)
                        }
                    }

                } else if (deviceType == DeviceType.MICRO_INVERTERS.value) {
                    for (imSerialNumber in devices) {
                        val fetchMicroInverterBySerialNumber =
                            systemDao.fetchMicroInverterBySerialNumber(imSerialNumber)

                        fetchMicroInverterBySerialNumber?.let {
                            fetchMicroInverterBySerialNumber.deletedOfflineFrom = systemID

                            systemDao.updateInverter(it)
                            systemDao.updateSystem(listOf(enSystem))
                            Timber.i("Inverter virtually deleted from local %s", it)

                        }
                    }

                } else if (deviceType == DeviceType.ENVOY.value) {
                    for (envoySerialNumber in devices) {
                        val fetchEnvoyBySerialNumber =
                            systemDao.fetchEnvoyBySerialNumber(envoySerialNumber)


                        fetchEnvoyBySerialNumber?.let {

                            fetchEnvoyBySerialNumber.deletedOfflineFrom = systemID

                            systemDao.updateEnvoy(it)
                            systemDao.updateSystem(listOf(enSystem))


                            Timber.i("Envoy virtually deleted from local %s", it)


                        }
                    }
                }

                // As in deleteDeviceLocally, only the first serial is logged, and an empty devices
                // list throws here.
                DalvazaEventManager.getInstance(context)?.logEvent(
                    getEventType(deviceType), DalvazaEventParam(serialNumber = devices[0])
                )
            }
        }
    }


}
