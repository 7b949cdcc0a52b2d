package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.InvalidDevice
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

@SuppressLint("MissingPermission")
class ITKSyncPush(val mContext: Context) {

    private var mSystemId: Long? = null
    private var shouldRetry = true
    private var mSavedSystems: List<EnSystem>? = null
    private var mListener: OnSyncListener? = null
    private val newIds = LongSparseArray<Long>()
    private var mErrors: ErrorResponse? = null
    private var syncServerError: PCUSyncErrorResponse? = null

    interface OnSyncListener {
        fun onFinish(
            newIds: LongSparseArray<Long>,
            errorResponse: ErrorResponse?,
            system: EnSystem?,
            serverError: PCUSyncErrorResponse?,
            shouldRetry: Boolean
        )

        fun onFinishWithouActions(errorResponse: ErrorResponse?)

        fun syncType(type: SyncType)
    }

    enum class SyncType {
        SYNC_TYPE_CREATE,
        SYNC_TYPE_UPDATE,
        SYNC_TYPE_NONE;
    }

    @SuppressLint("MissingPermission")
    fun sync(systemId: Long?, listener: OnSyncListener?, general: Boolean = false) {
        val context: Context = mContext
        try {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Utility.showToast(mContext, mContext.getString(R.string.no_internet_connection_retry))
                return
            }

            // A null id means all pending systems are synced, and only that case shows the
            // foreground notification.
            if (systemId ==null){
                launchNotification()
            }

            // State is reset on each call because this instance can be reused, and errors from an
            // earlier run must not leak into this one.
            shouldRetry = true
            mErrors = ErrorResponse(ArrayList())
            mSystemId = systemId
            mListener = listener

            val dbHelper = DatabaseHelper.getInstance(context)

            // With an id, only that system is fetched; the 0L fallback cannot be reached because
            // mSystemId was just checked for null.
            mSavedSystems = if (mSystemId != null) {
                dbHelper.systemDao().fetchSystemForSync(mSystemId ?: 0L)
            } else {
                dbHelper.systemDao().fetchSystemForSync()
            }

            val params = Bundle()
            var syncedSystem: EnSystem? = null

            mSavedSystems?.let { systems ->
                systems.forEach { system ->
                    val createLoader = system.createdOffline

                    // Both branches report SYNC_TYPE_UPDATE, so every system that was not created
                    // offline counts as an update, whatever its updatedOffline flag is.
                    if (createLoader) {
                        listener?.syncType(SyncType.SYNC_TYPE_CREATE)
                    } else {
                        if (system.updatedOffline) {
                            listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                        } else {
                            listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                        }
                    }

                    dbHelper.systemDao().apply {
                        val devices = fetchAllInverterById(system.systemId)
                        // Retired inverters are kept on the system through a separate setter, so
                        // only active ones are sent in the inverters list.
                        val (nonRetiredInverters, retiredInverters) = devices.partition { it.status != "retired" }

                        system.apply {
                            envoys = fetchAllEnvoyById(system.systemId)
                            integratorGateways = fetchAllIntegratorGatewayById(system.systemId)
                            nsrs = ArrayList(fetchAllTorriLiaById(system.systemId))
                            inverters = nonRetiredInverters
                            setRetiredInverters(retiredInverters)
                            batteries = fetchAllBatteryById(system.systemId)
                            quaviLio = fetchQuaviLioById(system.systemId)
                            solroVo =
                                fetchEnsembleDevicesNotDeletedOffline(
                                    system.systemId,
                                    DeviceType.SOLROVO.value
                                )
                            encharges =
                                fetchEnsembleDevicesNotDeletedOffline(
                                    system.systemId,
                                    DeviceType.ENCHARGE.value
                                )
                            arrays = ArrayList(fetchArrayById(system.systemId))
                            tariff = ServerHelper.gson.fromJson(tariffInternal, Tariff::class.java)
                            calibrateTariff()

                            // Serial numbers are filled from the envoys only when none are set, so
                            // existing values are never overwritten.
                            if (envoySerialNumbers.isNullOrEmpty()) {
                                envoySerialNumbers = envoys?.map { it.serialNumber } ?: emptyList()
                            }
                        } // end apply
                    }
                    val generatorDatabase =
                        dbHelper.generatorDao().fetchAllGeneratorsById(system.systemId)
                    system.generators = generatorDatabase?.get()

                    // Replace the system's extenders with the locally stored copies
                    val extenders = dbHelper.extenderDao().fetchAllExtendersById(system.systemId)
                    // Removing before adding replaces an existing entry with the stored copy
                    // instead of duplicating it; this relies on the extender's equality.
                    extenders?.forEach {
                        system.extenders?.remove(it?.get())
                        system.extenders?.add(it?.get())
                    }

                    val systemsToSync = system.shouldBeSynchronized(dbHelper)

                    Timber.i("#ITKSync: sync: ${system.createdOffline}, ${system.updatedOffline}, $systemsToSync")
                    if (system.createdOffline || system.updatedOffline || systemsToSync) {
                        Timber.i("#apiPerformanceLog: | ITKSyncPush Sync called")


                        if (!verifyEnvoyRetireStatusInEnlighten(system)) {
                            Timber.i("#ITKSync: Skipping sync as the get verifyEnvoyRetireStatusInEnlighten api failed")
                            if(!general) {
                                mListener?.onFinish(
                                    newIds,
                                    mErrors,
                                    system,
                                    syncServerError,
                                    false
                                )
                            }
                            // This returns out of sync() entirely, so any remaining systems in the
                            // list are not processed and the completion analytics, log sync and
                            // notification removal below are skipped.
                            return
                        }


                        // The system is flagged as synchronizing and saved before any network
                        // call, so other readers of the database see it as in progress.
                        system.apply {
                            isLocallyStored = true
                            isSynchronizing = true
                        }
                        dbHelper.systemDao().updateSystem(listOf(system))
                        // Deletions queued offline are pushed before the create or update call.
                        deleteUpdatedDevicesFromServer(system, dbHelper)
                        val oldSystemId = system.systemId
                        Timber.i("#ITKSync: Storage data before sync local: ${toJson(system.storageMode)}")

                        val onlineSystem =
                            if (system.createdOffline) {
                                createSystemOnline(system, dbHelper)
                            } else if (system.updatedOffline) {
                                updateSystemOnline(system, dbHelper)
                            } else {
                                system
                            }

                        // The id only changes when the server assigns a new one, such as for a
                        // system created offline; the event manager is re-keyed so queued events
                        // follow the new id.
                        if (isSystemIdUpdated(oldSystemId, onlineSystem?.systemId)) {
                            // The non-null assertion holds because isSystemIdUpdated returned true
                            // only when the new id is non-null.
                            DalvazaEventManager.getInstance(mContext)?.updateSystemId(oldSystemId, onlineSystem?.systemId!!)
                        }

                        if (onlineSystem != null) {
                            createSystemDevicesOnline(onlineSystem, dbHelper)
                            onlineSystem.apply { isSynchronizing = false }

                            val listSize = mErrors?.errors?.size ?: 0

                            // The offline flags are cleared only when no errors were collected, so
                            // a system with any device error keeps them and is picked up again by
                            // the next sync.
                            if (listSize == 0) {
                                onlineSystem.createdOffline = false
                                onlineSystem.updatedOffline = false
                            }

                            dbHelper.systemDao().updateSystem(listOf(onlineSystem))

                            onlineSystem.generators?.let {
                                val generator = Generator.convert(it)
                                generator.sysId = onlineSystem.systemId
                                dbHelper.generatorDao().updateGenerator(generator)
                            }

                            onlineSystem.extenders?.forEach { extender ->
                                extender?.let { ExtenderLocalData.convert(it) }?.let {
                                    it.sysId = onlineSystem.systemId
                                    dbHelper.extenderDao().updateExtender(it)
                                }
                            }

                            syncedSystem = onlineSystem
                        } else {
                            system.isSynchronizing = false
                            dbHelper.systemDao().updateSystem(listOf(system))
                            Timber.i("#ITKSync: " + "sync: System is null")
                            syncedSystem = null
                        }

                        params.putLong(
                            "system_id",
                            onlineSystem?.systemId ?: 0L
                        )

                        val eventName = if (createLoader) {
                            "system_created_offline"
                        } else {
                            "system_updated_offline"
                        }
                        AnalyticsUtil.getInstance().logEvent(mContext, eventName, params)
                    }
                }
            }

            updateObteRenData(mContext)

            DalvazaEventManager.getInstance(mContext)?.syncLogs()

            // In general mode, an already synced, locally stored system is refreshed from the
            // server on a background coroutine. The listener is called after that refresh, so it
            // may run after sync() has returned.
            if(general) {
                // An empty list still gets a sync type so the caller can update its UI.
                if (mSavedSystems?.isEmpty() == true){
                    listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                }
                systemId?.let { id ->
                    dbHelper.systemDao().run {
                        var system = fetchSystemById(id)
                        system?.let {
                            Timber.i("#ITKSync: sync: createdOffline: ${system.createdOffline} UpdatedOffline: ${system.updatedOffline} LocallyStored: ${system.isLocallyStored}")
                            if(!system.createdOffline && !system.updatedOffline && system.isLocallyStored){
                                Timber.i("#ITKSync: sync: updateSystemData")
                                val call = OAuth2ApiClientHelper.getInstance(mContext)?.getSystem(id)
                                CoroutineScope(Dispatchers.Default).launch {
                                    updateSystemData(mContext, id, call)
                                    listener?.onFinishWithouActions(errorResponse = mErrors)
                                }
                            }

                        }
                    }
                }
            }


            // Exactly one onFinish is sent below when the callback applies. A system with id 0 or
            // less, which was not assigned by the server, is always reported, even in general
            // mode.
            var syncedSuccessfully = false
            syncedSystem?.let {
                if (it.systemId > 0){
                    Timber.i("#ITKSync: sync: SystemID ${it.systemId}")
                    if(!general) {
                        listener?.onFinish(newIds, mErrors, it, syncServerError, shouldRetry)
                        syncedSuccessfully = listener != null
                    }else{
                        syncedSuccessfully = true
                    }
                }
                else{
                    listener?.onFinish(newIds, mErrors, it, syncServerError, shouldRetry)
                    syncedSuccessfully = listener != null
                }
            }
            // This fallback also runs when no system was synced or the listener is null, so a
            // non-null listener is still notified.
            if(!syncedSuccessfully) {
                Timber.i("#ITKSync: sync: syncedSystem is null")
                listener?.onFinish(newIds, mErrors, syncedSystem, syncServerError, shouldRetry)
            }

            params.putString("action", "synchronization_done")
            AnalyticsUtil.getInstance().logEvent(mContext, "system_sync_complete", params)
            Timber.i("#ITKSync: sync complete for site id: ${syncedSystem?.systemId}")
            val size = mErrors?.errors?.size ?: 0
            // Success here means no collected errors and no server sync error.
            ActivationLogUtils.logSiteSyncEvent(mContext, size <= 0 && syncServerError == null)
            removeForegroundNotification()

        } catch (e: Exception) {
            Timber.i("Exception : ${e.localizedMessage}")
            handleError(listener)
        }
    }

    private suspend fun addOrDeleteDeviceLocally(context: Context, system: EnSystem, devices: List<InvalidDevice>?, deviceType: DeviceType, addDevice: Boolean) {
        // Runs on the IO dispatcher because the whole system is written back to the database.
        withContext(Dispatchers.IO) {
            val devicesListLocal = when (deviceType) {
                DeviceType.INVERTER -> system.inverters
                DeviceType.ENVOY -> system.envoys
                DeviceType.ENCHARGE -> system.encharges
                DeviceType.SOLROVO -> system.solroVo
                // Every other type, including Q_RELAY and generators, falls through to the
                // integrator gateways list.
                DeviceType.LOAD_CONTROL_KIT -> system.quaviLio
                else -> system.integratorGateways
            }

            // Devices are matched by serial number, and devices with no match are ignored.
            // Confirming an add clears addedOffline, and confirming a delete clears
            // deletedOfflineFrom.
            devices?.forEach { device ->
                devicesListLocal?.find { it.getSerialNumber() == device.serialNumber }?.also { matchedDevice ->
                    if(addDevice) {
                        matchedDevice.addedOffline = false
                    } else {
                        matchedDevice.deletedOfflineFrom = null
                    }
                }
            }
            DatabaseHelper.getInstance(context).systemDao().insertEnSystem(system)
        }
    }

    /**
     * A device counts as deleted offline whenever a deletion source is recorded.
     */
    private fun deviceDeleted(deletedOfflineFrom: Long?): Boolean = deletedOfflineFrom != null
    /**
     * Device types not listed here, such as encharge or solrovo, get the default part number.
     */
    private fun getPartNumber(deviceType: DeviceType): String {
        return when (deviceType) {
            DeviceType.ENVOY, DeviceType.INTEGRATOR_GATEWAY -> "800-00554-r04"
            DeviceType.MICRO_INVERTERS -> "800-00103-r05"
            DeviceType.Q_RELAY -> "800-00595-r03"
            DeviceType.LOAD_CONTROL_KIT  -> "861-00500-r03"
            else -> "800-00560-r03"
        }
    }


    /**
     * This returns false when either id is null or when both are equal, so the event manager is
     * updated only on a real change.
     */
    private fun isSystemIdUpdated(oldSystemId: Long?, newSystemId: Long?): Boolean {
        return oldSystemId != null && newSystemId != null && oldSystemId != newSystemId
    }
}
