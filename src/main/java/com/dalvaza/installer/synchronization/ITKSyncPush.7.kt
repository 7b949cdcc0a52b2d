package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.Utility
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

@Suppress("LongMethod", "NestedBlockDepth", "CyclomaticComplexMethod")
@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context, private val isOfflineSync: Boolean) {
    private var syncServerError: PCUSyncErrorResponse? = null
    private val newIds: LongSparseArray<Long?> = LongSparseArray()

    private fun createQrelaysOnline(
        newDevices: ArrayList<NewDeviceRequest>,
        newDeviceObjects: ArrayList<Any>,
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        // The two lists are shared with the other device steps and run in parallel by index, so
        // they are cleared before reuse; otherwise earlier devices would be sent again as
        // Q-Relays.
        newDevices.clear()
        newDeviceObjects.clear()
        val qrelays = system.nsrs ?: ArrayList()
        qrelays.forEach { torrilia ->
            val newDeviceRequest: NewDeviceRequest
            // A Q-Relay marked as deleted offline is never uploaded, even when it is also flagged
            // as created or updated; it is only removed from the local database.
            if ((torrilia.createdOffline || torrilia.updatedOffline) && !deviceDeleted(torrilia.deletedOfflineFrom)) {
                newDeviceRequest =
                    NewDeviceRequest(
                        torrilia.serialNumber,
                        getPartNumber(DeviceType.Q_RELAY),
                        envoyRefId = torrilia.envoyRefId,
                    )
                newDevices.add(newDeviceRequest)
                newDeviceObjects.add(torrilia)
            } else if (deviceDeleted(torrilia.deletedOfflineFrom)) {
                if (dbHelper != null) {
                    dbHelper.systemDao()?.deleteTorriLia(torrilia)
                }
            }
        }
        if (newDevices.isNotEmpty()) {
            updateNotification(system.systemName, mContext.getString(R.string.adding_q_relays))
            val addQRelaysCall = OAuth2ApiClientHelper.getInstance(mContext)?.addQRelays(system.systemId, newDevices)
            val response = addQRelaysCall?.let { executeRequest(it) }
            // A null response (no API client or no result from executeRequest) matches neither
            // branch, so the step ends silently with no notification and no error recorded.
            if (response?.isSuccessful == true) {
                // Only TorriLia entries are written back; the offline flags are cleared so the next
                // sync does not send them again.
                newDeviceObjects.forEach {
                    if (it is TorriLia) {
                        it.systemId = system.systemId
                        it.createdOffline = false
                        it.updatedOffline = false
                        dbHelper?.systemDao()?.updateTorriLia(it)
                    }
                }
                updateNotification(system.systemName, "${mContext.getString(R.string.adding_q_relays)} ${mContext.getString(R.string.complete)}")
                Timber.i("#ITKSync: Qrelays created successfully")
            } else if (response?.isSuccessful == false) {
                val errorBody = response.errorBody()?.string()
                val responseCode = response.code()
                // A duplicate-device failure is not recorded as an error, yet the notification
                // below still reports the step as failed.
                if (!duplicateDeviceError(errorBody, DeviceType.Q_RELAY)) {
                    try {
                        val errorResponse = getErrorResponse(errorBody)
                        // Handle invalid serial number
                        if (responseCode == 422) {
                            // Only a 422 body is parsed into a PCUSyncErrorResponse, and that
                            // drives which serial numbers are kept or deleted locally; other
                            // failure codes only append the generic error.
                            syncServerError = Gson().fromJson(errorBody.toString(), PCUSyncErrorResponse::class.java)
                            Timber.i("#ITKSync: syncServerError torrilia **** ${syncServerError?.reason}")
                            addOrDeleteValidSerialNumbersLocally(mContext, system, syncServerError!!, DeviceType.Q_RELAY)
                        }
                        appendError(R.string.adding_q_relays, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while adding Q-Relay to server")
                    }
                }
                updateNotification(system.systemName, "${mContext.getString(R.string.adding_q_relays)} ${mContext.getString(R.string.failed)}")
                Timber.i("#ITKSync: Qrelays creation failed")
            }
        }
    }

    /**
     * The device steps run in a fixed order on one pair of scratch lists, and each step that uses
     * them clears them first. Integrator gateways are pushed only when a gateway count has been
     * added to the system.
     */
    private fun createSystemDevicesOnline(
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        val newDevices = ArrayList<NewDeviceRequest>()
        val newDeviceObjects = ArrayList<Any>()
        createEnvoysOnline(system, newDevices, newDeviceObjects, dbHelper)
        if (IntegratorGatewayUtils.isIntegratorGatewayCountAdded(system, mContext)) {
            createIntegratorGatewaysOnline(system, newDevices, newDeviceObjects, dbHelper)
        }
        createMicroInvertersOnline(newDevices, newDeviceObjects, system, dbHelper)
        createNonDalvazaPvInvertersOnline(system, dbHelper)
        createBatteriesOnline(newDevices, newDeviceObjects, system, dbHelper)
        createQrelaysOnline(newDevices, newDeviceObjects, system, dbHelper)
        createLoadControlKitsOnline(newDevices, newDeviceObjects, system, dbHelper)
        createMicroinverterArraysOnline(system, dbHelper)
        createBatteryArraysOnline(system, dbHelper)
        createGeneratorsOnline(system, dbHelper)
        createExtendersOnline(system, dbHelper)
        createEnsembleDevicesOnline(system, dbHelper)

        // Update Meters data
        /*
         * "meters_enabled": [
         *     {
         *       "type": 1,
         *       "user_id": 0
         *     }
         *   ]
         */
        if (system.dorveRaEnabled || system.consumptionMeterEnabled) {
            // The body is {"meters_enabled": [...]}, holding one entry per enabled meter: type 1
            // for production and type 2 for consumption. With both enabled and user id 42 it
            // becomes [{"type":1,"user_id":42},{"type":2,"user_id":42}]. The user id falls back to
            // 0 when no profile is available.
            val updateDeviceRequest = JSONObject()
            val sysId = system.systemId
            val metersArray = JSONArray()
            if (system.dorveRaEnabled) {
                val meterObject = JSONObject()
                val type = 1
                meterObject.put("type", type)
                val installerId =
                    Profile.createInstance(mContext, true)
                        ?.userDetails
                        ?.userId ?: 0L
                meterObject.put("user_id", installerId)
                metersArray.put(meterObject)
            }

            if (system.consumptionMeterEnabled) {
                val meterObject = JSONObject()
                val type = 2
                meterObject.put("type", type)
                val installerId =
                    Profile.createInstance(mContext, true)
                        ?.userDetails
                        ?.userId ?: 0L
                meterObject.put("user_id", installerId)
                metersArray.put(meterObject)
            }
            updateDeviceRequest.put("meters_enabled", metersArray)
            val metersRequest =
                OAuth2ApiClientHelper.getInstance(mContext)?.updateSystem(
                    sysId,
                    updateDeviceRequest.toString(),
                )

            val response = metersRequest?.let { executeRequest(it) }

            // Both meter flags are cleared only after the server accepts them, so a failed request
            // leaves them set and they are sent again on the next sync.
            if (response?.isSuccessful == true) {
                system.consumptionMeterEnabled = false
                system.dorveRaEnabled = false
                system.updatedOffline = false
                dbHelper?.systemDao()?.updateSystem(listOf(system))
            } else {
                try {
                    // A 504 shows a toast instead of appending to the sync errors.
                    if (response?.code() == 504) {
                        Timber.i("#ITKSync: Error code 504 : Gateway time out")
                        val error = "${mContext.getString(R.string.sync_error)},${mContext.getString(R.string.api_failed)}"
                        Utility.showToast(mContext, error, Toast.LENGTH_LONG)
                    } else {
                        appendError(R.string.updating_system_details, getErrorResponse(response?.errorBody()?.string()))
                    }
                } catch (exception: Exception) {
                    Timber.e("Exception while sending meter count, ${exception.localizedMessage}")
                }
            }
        }
        // For EMEA systems the power limit is sent asynchronously and both callbacks are empty, so
        // the result is ignored and the sync does not wait for it.
        if (system.isEmeaSystem(mContext)) {
            val limitPowerRequest = JSONObject()
            limitPowerRequest.put("limit_encharge_power", system.limitEnchargePower)
            OAuth2ApiClientHelper.getInstance(mContext)?.updateLimitPowerOutput(
                system.systemId,
                limitPowerRequest,
            )?.enqueue(
                object : Callback<EnSystem> {
                    override fun onResponse(
                        call: Call<EnSystem>,
                        response: Response<EnSystem>,
                    ) {
                    }

                    override fun onFailure(
                        call: Call<EnSystem>,
                        t: Throwable,
                    ) {
                    }
                },
            )
        }
    }

    /**
     * Returns the server's copy of the system, or null on any failure. On success the offline
     * record is replaced in the database by the server record, together with its generator and
     * extenders.
     */
    private fun createSystemOnline(
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ): EnSystem? {
        updateNotification(system.systemName, mContext.getString(R.string.creating_system))
        val createSystemCall = OAuth2ApiClientHelper.getInstance(mContext)?.createSystem(system.toString())
        val response = createSystemCall?.let { executeRequest(it) }
        if (response?.isSuccessful == true) {
            val sysOnServer = response.body()
            if (sysOnServer != null) {
                // The server response carries only the system record, so the locally collected
                // device lists are copied onto it; without this the rows stored below would lose
                // every offline device.
                sysOnServer.envoys = system.envoys
                sysOnServer.nsrs = system.nsrs
                sysOnServer.inverters = system.inverters
                sysOnServer.nonDalvazaPvs = system.nonDalvazaPvs
                sysOnServer.batteries = system.batteries
                sysOnServer.arrays = system.arrays
                sysOnServer.tariff = system.tariff
                sysOnServer.meters = system.meters
                sysOnServer.solroVo = system.solroVo
                sysOnServer.encharges = system.encharges
                sysOnServer.generators = system.generators
                sysOnServer.extenders = system.extenders
                sysOnServer.quaviLio = system.quaviLio
                sysOnServer.tariffInternal = system.tariffInternal
            }
            // Local rows stored under the offline system id are deleted before the server copy is
            // stored, so the same system does not remain under two ids.
            dbHelper?.generatorDao()?.let { DatabaseUtil().deleteAndCleanUpGenerator(system, it) }
            dbHelper?.extenderDao()?.let { DatabaseUtil().deleteAndCleanUpExtender(system, it) }
            dbHelper?.systemDao()?.let {
                DatabaseUtil.deleteAndCleanUpSystem(system, it)
            }
            // Maps the locally assigned system id to the id the server returned, so later steps
            // can translate local references; the value is null when the response body was null.
            newIds.put(system.systemId, sysOnServer?.systemId)
            sysOnServer?.let {
                it.createdOffline = false
                it.updatedOffline = false
                it.locallyStored = true
                dbHelper?.systemDao()?.let {
                    // The check on the server id runs before storeSystemList writes the server
                    // copy of the system.
                    DatabaseUtil.checkIfSystemExisting(it, sysOnServer.systemId)
                    it.storeSystemList(listOf(sysOnServer))
                }
                dbHelper?.generatorDao()?.let {
                    val newGenerator = sysOnServer.generators?.let { settings -> Generator.convert(settings) }
                    newGenerator?.sysId = sysOnServer.systemId
                    newGenerator?.let { it1 -> it.insert(it1) }
                }
                dbHelper?.extenderDao()?.let {
                    sysOnServer.extenders?.forEach { extender ->
                        val newExtender = extender?.let { item -> ExtenderLocalData.convert(item) }
                        newExtender?.sysId = sysOnServer.systemId
                        newExtender?.let { it1 -> it.insert(it1) }
                    }
                }
            }
            updateNotification(system.systemName, "${mContext.getString(R.string.creating_system)} ${mContext.getString(R.string.complete)}")
            Timber.i("#ITKSync: System created successfully")
            return sysOnServer
        }
        try {
            val errorBody = response?.errorBody()?.string()
            val errorResponse = getErrorResponse(errorBody)

            // A 422 that names an existing owner or host replaces the first server error with a
            // localized message that includes the owner's email; appendError then receives 0
            // instead of a step string resource.
            if (response?.code() == 422 && (errorBody?.contains("existing_owner") == true || errorBody?.contains("existing_host") == true)) {
                // removeFirst throws on an empty list; the catch below then logs it and no error
                // is appended for this system.
                errorResponse.errors.removeFirst()
                errorResponse.errors.add(
                    String.format(
                        if (errorBody.contains("existing_owner")) {
                            mContext.getString(R.string.existing_owner_offline_sync_message)
                        } else {
                            mContext.getString(R.string.existing_host_offline_sync_message)
                        },
                        system.owner?.email,
                    ),
                )
                appendError(0, errorResponse)
            } else {
                appendError(R.string.creating_system, errorResponse)
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception while creating System to server")
        }
        updateNotification(system.systemName, "${mContext.getString(R.string.creating_system)} ${mContext.getString(R.string.failed)}")
        Timber.i("#ITKSync: System creation failed")
        return null
    }
}
