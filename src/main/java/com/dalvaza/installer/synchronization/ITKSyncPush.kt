/*
 * Pushes systems that were created or changed offline from the local database to the server, then
 * updates the local records with what the server accepted. sync(systemId, listener, general) loads
 * each candidate system and attaches its devices from the DAOs. It checks the system's envoys
 * against the server copy and pushes offline deletions, then creates or updates the system itself.
 * After that, each device kind is pushed through its own create…Online method. Every step adds
 * failures to mErrors and stores the last parsed 422 body in syncServerError, and both are handed
 * to OnSyncListener.onFinish at the end. Requests use blocking execute(), so each one holds the
 * calling thread until it returns, and a progress notification is shown only when no listener is
 * set.
 */
package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.collection.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.EnlightenError
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.CreateArrayRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.EnvoyDeviceRequest
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.InvalidDevice
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.devices.IntegratorGateway
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenCreateOrUpdateRequest
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.dalvaza.installer.utils.NotificationUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The fields below hold the state of one run and are overwritten at the start of each
 * sync(systemId, listener, general). Two runs on the same instance at once would mix their errors,
 * listener and server reference, so one instance should run one sync at a time.
 */
@Suppress("LongMethod", "NestedBlockDepth", "CyclomaticComplexMethod")
@SuppressLint("MissingPermission")
class ITKSyncPush(val mContext: Context, private val isOfflineSync: Boolean = false) {
    /**
     * The systemId passed to the last sync call; null means every system that needs syncing.
     * updateObteRenData returns early when this is null, so the dry-contact config is only pushed
     * in single-system runs.
     */
    private var mSystemId: Long? = null
    /**
     * The last 422 body parsed as PCUSyncErrorResponse by any step. sync does not reset it, so a
     * value from an earlier run can reach onFinish. Its presence also makes the final activation
     * log report failure.
     */
    private var syncServerError: PCUSyncErrorResponse? = null
    /**
     * The server copy of the system currently being synced, set by
     * verifyEnvoyRetireStatusInEnlighten. createEnsembleDevicesOnline reads it to decide which
     * ensemble serials the server already knows. It is only replaced when a later fetch succeeds.
     */
    private var systemReferenceFromENL: EnSystem? = null
    // Call back listener
    private var mListener: OnSyncListener? = null
    /**
     * Error messages for the current run, replaced with an empty list at the start of sync.
     * appendError adds nothing while this is null. If the list is still empty after the device
     * steps, the system's offline flags are cleared.
     */
    private var mErrors: ErrorResponse? = null

    /**
     * Maps the local id of each system created in this run to the id the server assigned. Only
     * createSystemOnline writes to it, and it is handed to every onFinish call.
     */
    private val newIds = LongSparseArray<Long>()
    /**
     * The systems the last sync loaded for pushing: either the single system asked for or every
     * system the DAO returns from fetchSystemForSync().
     */
    private var mSavedSystems: List<EnSystem>? = null

    /**
     * Set back to true at the start of every sync. updateSystemOnline sets it to false on a 418
     * response, and the value reaches the listener through onFinish.
     */
    private var shouldRetry = true
    /**
     * The handler is created on the main looper on the first sync() call. It posts
     * networkTimerRunnable, which calls sync() again after the network is lost.
     */
    private var networkTimerHandler: Handler? = null
    private var networkTimerRunnable: Runnable? = null
    /**
     * The callback registered by sync(). removeForegroundNotification unregisters it and sets it
     * back to null, which lets the next sync() register a fresh one.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Copies the locally saved functional validation, functional testing and
     * integrator gateway validation dates onto the system when they need to be synced
     */
    private fun addFVCompletedTime(
        system: EnSystem?,
        enlSystem: EnSystem
    ) {
        if (system == null) {
            Timber.i("#ITKSync: System is null in addFVCompletedTime")
            return
        }
        // These are the server's values. Each local preference date below is compared against its
        // server counterpart before it is copied onto the system that will be sent.
        val siteDate = enlSystem.functionalValidationCompletedTime
        val siteDate2 = enlSystem.functionalTestingCompletedTime
        val siteDate3 = enlSystem.integratorGatewayValidationCompletedTime
        Timber.i("#ITKSync: ${"SiteDataManager functionalValidationCompletedTime : $siteDate"}")
        // The utility decides from the stored preference and the server's date whether the
        // validation date must be pushed. The date copied is then read again from preferences and
        // is left unchanged when that read returns null.
        if (LiveStatusFunctionalTestUtil.functionalValidationCompleteSyncRequired(
                mContext,
                system.systemId.toString(), siteDate
            )
        ) {
            val preferencesLastLiveStatusFTDate: Long? =
                PreferencesManager.getInstance(mContext)
                    ?.getSiteDetailsFromPreferencesInteger(system.systemId.toString(), "LIVE_STATUS_FT")
            preferencesLastLiveStatusFTDate?.let { date ->
                system.functionalValidationCompletedTime = date.toLong()
            }
            Timber.i("#ITKSync: ${"Functional Validation date sync needed to enlighten. $preferencesLastLiveStatusFTDate"}")
        } else {
            Timber.i("#ITKSync: Functional Validation date sync not needed.")
        }
        // A missing preference becomes 0, which the check below treats as "no local date".
        val preferencesLastLiveStatusFTCompletionDate =
            PreferencesManager.getInstance(mContext)
                ?.getSiteDetailsFromPreferencesInteger(system.systemId.toString(), "LIVE_STATUS_FT_COMPLETE")
                ?: 0L
        // The local completion time is copied only when it is set and later than the server's. For
        // example, a local value of 200 against a server value of 150 is copied, while a local
        // value of 120 or 0 leaves the system field as it is.
        if (preferencesLastLiveStatusFTCompletionDate != 0L &&
            preferencesLastLiveStatusFTCompletionDate > siteDate2
        ) {
            system.functionalTestingCompletedTime = preferencesLastLiveStatusFTCompletionDate
            Timber.i(
                "#ITKSync: ${"Functional Testing Completion date sync needed to enlighten. $preferencesLastLiveStatusFTCompletionDate"}"
            )
        } else {
            Timber.i("#ITKSync: Functional Testing Completion date sync not needed.")
        }
        // Same pattern as the functional validation check, with the decision delegated to
        // IntegratorGatewayUtils. When no sync is needed, nothing is logged for this case.
        if (com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils.isIntegratorGatewayValidationSyncRequired(
                mContext,
                system.systemId.toString(),
                siteDate3
            )
        ) {
            val preferencesIntegratorGatewayValidationDate: Long? =
                PreferencesManager.getInstance(mContext)
                    ?.getSiteDetailsFromPreferencesInteger(
                        system.systemId.toString(),
                        "INTEGRATOR_GATEWAY_VALIDATION"
                    )
            preferencesIntegratorGatewayValidationDate?.let { date ->
                system.integratorGatewayValidationCompletedTime = date.toLong()
            }
            Timber.i("#ITKSync: ${"Integrator Gateway Validation date sync needed to enlighten. $preferencesIntegratorGatewayValidationDate"}")
        }
    }

    /**
     * Adds the devices the server reported as valid to the local database and
     * deletes the ones reported as invalid, unless the error code is in the MI error range
     */
    private fun addOrDeleteValidSerialNumbersLocally(
        context: Context?,
        system: EnSystem,
        errorBody: PCUSyncErrorResponse,
        deviceType: DeviceType
    ) {
        // The 422 body splits its devices by the isValid flag. Entries whose isValid is null fall
        // into neither list and are left alone locally.
        Timber.i("#ITKSync: ${"ErrorCode: ${errorBody.errorCode}"}")

        val validDevices = errorBody.invalidDevicesList.filter { it.isValid == true }
        val inValidDevices = errorBody.invalidDevicesList.filter { it.isValid == false }
        // A null context skips both database updates. Each update runs in its own fire-and-forget
        // IO coroutine that the caller does not wait for, so the sync continues before these local
        // changes are written.
        context?.apply {
            if (validDevices.isNotEmpty()) {
                CoroutineScope(Dispatchers.IO).launch {
                    addOrDeleteDeviceLocally(this@apply, system, validDevices, deviceType, true)
                }
            }
            // Devices reported invalid are deleted locally only when the error code is outside
            // Constants.MI_ERROR_RANGE. For codes inside that range the invalid devices stay in
            // the local database.
            if (inValidDevices.isNotEmpty() && errorBody.errorCode !in Constants.MI_ERROR_RANGE) {
                CoroutineScope(Dispatchers.IO).launch {
                    addOrDeleteDeviceLocally(this@apply, system, inValidDevices, deviceType, false)
                }
            }
        }
    }

    private fun appendError(
        @StringRes title: Int,
        response: ErrorResponse?
    ) {
        // Uses the response's own message, or the generic unknown-error text when the response is
        // null. Passing 0 as the title adds the message without a prefix.
        var description = response?.getMessage(
            mContext,
            R.string.unknown_error
        ) ?: mContext.getString(R.string.unknown_error)
        // With a title, the entry becomes "Title: message". For example, the envoy title with the
        // message "Invalid serial" gives "<adding envoys text>: Invalid serial".
        if (title != 0) {
            description = "${mContext.getString(title)}: $description"
        }
        mErrors?.errors?.add(description)
    }

    private fun compileErrorAndDisplay(errorResponse: okhttp3.ResponseBody?) {
        // The error body can be read only once, so it is turned into a string a single time and
        // that string feeds both parsers below.
        errorResponse?.let {
            val errorBody = it.string()
            try {
                val errorResponse = getErrorResponse(errorBody)
                Timber.i("#ITKSync: ${"verifyEnvoyRetireStatusInEnlighten: Error $errorResponse"}")
                // Replaces any earlier server error with this body, so the listener receives the
                // error from the failed system fetch.
                syncServerError = Gson().fromJson(
                    errorBody,
                    PCUSyncErrorResponse::class.java
                )
                val error = handleSystemSyncError(mContext, errorResponse)
                appendError(0, error)
            } catch (e: Exception) {
                // If either parse throws, a generic unknown error is still added, so a failed
                // fetch always leaves at least one entry in mErrors. A null body does the same
                // through the run branch below.
                appendError(0, null)
                Timber.e(e, "Exception in verifyEnvoyRetireStatusInEnlighten method")
            }
        } ?: run {
            appendError(0, null)
        }
    }

    private fun createBatteriesOnline(
        deviceRequests: java.util.ArrayList<NewDeviceRequest>,
        updates: java.util.ArrayList<Any>,
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?
    ) {
        // The request lists are shared with the other create steps, so they are cleared first.
        // After that, devices and updates stay index-aligned: the request at index i reads its
        // phase and envoyRefId from the battery at updates[i].
        deviceRequests.clear()
        updates.clear()
        val devices = java.util.ArrayList<String?>()
        (enSystem.batteries ?: ArrayList()).forEach {
            // Batteries marked deleted offline are only removed from the local database here. The
            // server-side retirement was already sent by deleteUpdatedDevicesFromServer before the
            // device steps run.
            if ((it.createdOffline || it.updatedOffline) && !deviceDeleted(it.deletedOfflineFrom)) {
                devices.add(it.serialNumber)
                updates.add(it)
            } else if (deviceDeleted(it.deletedOfflineFrom)) {
                dbHelper?.systemDao()?.deleteBattery(it)
            }
        }
        val request: Pair<ArrayList<NewDeviceRequest>, OAuth2ApiClientHelper.Device> =
            Pair(devices
                .mapIndexedTo(ArrayList()) { index, serial ->
                    NewDeviceRequest(
                        serialNumber = serial.orEmpty(),
                        partNumber = getPartNumber(DeviceType.AC_BATTERIES),
                        phaseNum = (updates[index] as? Battery)?.selectedPhase,
                        envoyRefId = (updates[index] as? Battery)?.envoyRefId ?: 0
                    )
                }, OAuth2ApiClientHelper.Device.AC_BATTERIES)
        // No request is sent, and no notification is shown, when no battery was created or updated
        // offline.
        if (updates.size > 0) {
            updateNotification(
                enSystem.systemName,
                mContext.getString(R.string.adding_batteries)
            )
            // The extension executeRequest returns null on any exception. A null response matches
            // neither branch below, so the batteries keep their offline flags and no error is
            // recorded.
            val response =
                OAuth2ApiClientHelper.getInstance(mContext)
                    ?.addDevices(
                        id = enSystem.systemId,
                        deviceType = request.second.endPoint,
                        serialNumbers = request.first
                    )
                    ?.executeRequest()
            // On success, each sent battery is tied to the server system id and has its offline
            // flags cleared, which keeps it out of the next sync.
            if (response?.isSuccessful() == true) {
                updates.forEach {
                    if (it is Battery) {
                        it.systemId = enSystem.systemId
                        it.createdOffline = false
                        it.updatedOffline = false
                        dbHelper?.systemDao()?.updateBattery(it)
                    }
                }
                updateNotification(
                    enSystem.systemName,
                    "${mContext.getString(R.string.adding_batteries)}: ${
                        mContext.getString(
                            R.string.complete
                        )
                    }"
                )
                Timber.i("#ITKSync: Batteries created successfully")
            } else if (response?.isSuccessful() == false) {
                // The body is read once here because string() consumes the stream, and the same
                // text feeds the duplicate check and both parsers.
                val errorBody = response.errorBody()?.string()
                val responseCode = response.code()

                // duplicateDeviceError returns true when it has already handled the body, in which
                // case the normal error handling is skipped. The failure notification below is
                // still shown either way.
                if (!duplicateDeviceError(errorBody, DeviceType.AC_BATTERIES)) {
                    try {
                        val errorResponse = getErrorResponse(errorBody)
                        // Only a 422 carries per-device validity. Its parsed body becomes
                        // syncServerError and drives the local add or delete of the listed
                        // batteries.
                        if (responseCode == 422) {
                            val enlightenError = Gson().fromJson(
                                errorBody.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            syncServerError = enlightenError
                            Timber.i("#ITKSync: ${"syncServerError acb **** ${enlightenError?.reason}"}")
                            addOrDeleteValidSerialNumbersLocally(
                                mContext,
                                enSystem,
                                enlightenError,
                                DeviceType.AC_BATTERIES
                            )
                        }
                        // The parsed messages are added for any failure code, not only for 422.
                        appendError(R.string.adding_batteries, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while adding AC batteries to server")
                    }
                }

                updateNotification(
                    enSystem.systemName,
                    "${mContext.getString(R.string.adding_batteries)}: ${
                        mContext.getString(
                            R.string.failed
                        )
                    }"
                )
                Timber.i("#ITKSync: Batteries creation failed")
            }
        }
    }

    // Pushes battery arrays created or updated offline to the server and removes arrays deleted offline.
    private fun createBatteryArraysOnline(
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        // Each array gets its own request. The when below picks at most one action per array, and
        // created takes precedence over updated.
        val batteryArrays = enSystem.batteryArrays ?: ArrayList()
        for (enArray in batteryArrays) {
            var method = mContext.getString(R.string.adding_batteries_arrays)
            val batteryArrayCall =
                when {
                    enArray.createdOffline && !deviceDeleted(enArray.deletedOfflineFrom) -> {
                        method = mContext.getString(R.string.adding_batteries_arrays)
                        OAuth2ApiClientHelper.getInstance(mContext)?.addBatteryArray(
                            enSystem.systemId,
                            enArray,
                        )
                    }
                    enArray.updatedOffline && !deviceDeleted(enArray.deletedOfflineFrom) -> {
                        method = mContext.getString(R.string.assigning_batteries_arrays)
                        // An updated array is sent as an assignment by its id, with 0 used when
                        // the id is null.
                        OAuth2ApiClientHelper.getInstance(mContext)?.assignBatteryArray(
                            enSystem.systemId,
                            enArray.id?.toInt() ?: 0,
                            AssignArrayRequest(enArray.serialNumber),
                        )
                    }
                    // A deleted array is removed locally only; deleteUpdatedDevicesFromServer
                    // sends the server-side delete. The null call means no request is made for it
                    // here.
                    deviceDeleted(enArray.deletedOfflineFrom) -> {
                        dbHelper?.systemDao()?.deleteArray(enArray)
                        null
                    }
                    else -> null
                }
            // The progress text is set even when no request is made for this array.
            updateNotification(enSystem.systemName, method)
            if (batteryArrayCall != null) {
                // This form of executeRequest catches only IOException; other exceptions thrown by
                // execute() propagate up to sync's catch and end the run through handleError.
                val response = executeRequest(batteryArrayCall)
                if (response?.isSuccessful == true) {
                    enArray.systemId = enSystem.systemId
                    enArray.createdOffline = false
                    enArray.updatedOffline = false
                    dbHelper?.systemDao()?.updateArray(enArray)
                    updateNotification(
                        enSystem.systemName,
                        method +
                            mContext.getString(
                                R.string.complete,
                            ),
                    )
                    Timber.i("#ITKSync: Battery arrays created successfully")
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponseString = response.errorBody()?.string()
                        val errorBody = getErrorResponse(errorResponseString)
                        // The error title is the "adding" text even when the failed call was an
                        // assignment.
                        appendError(R.string.adding_batteries_arrays, errorBody)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while creating Battery arrays")
                    }
                    updateNotification(
                        enSystem.systemName,
                        method +
                            mContext.getString(
                                R.string.failed,
                            ),
                    )
                    Timber.i("#ITKSync: battery arrays creation failed")
                }
            }
        }
    }

    /* Method to create Ensemble Devices online */
    private fun createEnsembleDevicesOnline(system: EnSystem, dbHandler: DatabaseHelper?) {
        // Nothing is pushed unless the system expects at least one Encharge or Solrovo.
        if (system.expEnchargeCount > 0 || system.expSolrovoCount > 0) {
            // The devices are read from the database, not from the system object, so flags written
            // by earlier runs are what this step sees.
            val ensembleDevices = dbHandler?.systemDao()?.fetchEnsembleDevices(system.systemId)
            if (dbHandler != null && !ensembleDevices.isNullOrEmpty()) {
                Timber.i("#ITKSync: Sync Ensemble Devices JSON")

                val deletedEnsembleDevices: ArrayList<EnsembleDevice> = arrayListOf()
                // The Solrovo and Encharge devices are split by their deviceType value and copied
                // into new lists. The per-envoy filters below read these copies.
                val solroVoDevices = ensembleDevices.filter { it.deviceType == DeviceType.SOLROVO.value }
                val updatedSolrovoDevices = ArrayList<EnsembleDevice>(solroVoDevices.size)
                solroVoDevices.forEach { updatedSolrovoDevices.add(it) }

                val enChargeDevices = ensembleDevices.filter { it.deviceType == DeviceType.ENCHARGE.value }
                val updatedEnchargeDevices = ArrayList<EnsembleDevice>(enChargeDevices.size)
                enChargeDevices.forEach { updatedEnchargeDevices.add(it) }

                val ensembleDevicesPayload1: ArrayList<EnsembleDeviceRequest.Solrovo> = arrayListOf()
                val ensembleDevicesPayload2: ArrayList<EnsembleDeviceRequest.Encharge> = arrayListOf()

                // The payload has one Solrovo entry and one Encharge entry per envoy serial of the
                // system. The whole envoy list is also sent as envoySerialNumbers.
                val envoyList = system.envoys.orEmpty().map { it.serialNumber }.toMutableList()
                val validSerialNumbers = mutableListOf<String?>()
                // Collects every ensemble serial the server reference lists, from both the flat
                // device lists and the per-envoy groups. distinct() then drops repeats, so a
                // serial listed in both places counts once.
                systemReferenceFromENL?.encharges.orEmpty().forEach { encharge ->
                    validSerialNumbers.add(encharge.serialNumber)
                }
                systemReferenceFromENL?.solroVo.orEmpty().forEach { solrovo ->
                    validSerialNumbers.add(solrovo.serialNumber)
                }
                systemReferenceFromENL?.encharge.orEmpty().forEach { encharge ->
                    validSerialNumbers.addAll(encharge?.enchargeSerialNumbers.orEmpty())
                }
                systemReferenceFromENL?.solrovo.orEmpty().forEach { solrovo ->
                    validSerialNumbers.addAll(solrovo?.solrovoSerialNumbers.orEmpty())
                }
                val validSerialNumberList = validSerialNumbers.distinct()

                var backupType: Int? = null
                var consumptionMonitor: Int? = null
                // A device stays in the payload only if it was not deleted offline and is either
                // known to the server reference or was created offline. Every other device goes to
                // deletedEnsembleDevices. If systemReferenceFromENL is null, the valid list is
                // empty, so only devices created offline survive. When there are several Solrovo
                // devices, backupType and consumptionMonitor take the values of the last one
                // iterated.
                ensembleDevices.forEach { device ->
                    if (device.deletedOfflineFrom == null && (validSerialNumberList.contains(device.serialNumber) ||
                                device.createdOffline)
                    ) {
                        if (DeviceType.SOLROVO.value == device.deviceType) {
                            backupType = device.backupType
                            consumptionMonitor = device.consumptionMonitor
                        }
                    } else {
                        deletedEnsembleDevices.add(device)
                    }
                }

                // For each envoy, the serials the server already has for it are collected first,
                // then merged with the local devices reporting to the same envoy.
                for (serialNumber in envoyList) {
                    val enchargeList = mutableListOf<String?>()
                    val existingDevices = systemReferenceFromENL?.encharges?.filter { it.serialNumber == serialNumber }
                    if (existingDevices != null) {
                        for (device in existingDevices) {
                            enchargeList.add(device.serialNumber)
                        }
                    }
                    // Group entries are matched on envoySerialNumber, and every serial in a
                    // matching group is added.
                    val inverters = systemReferenceFromENL?.encharge?.filter { it?.envoySerialNumber == serialNumber }
                    for (inverter in inverters.orEmpty()) {
                        for (serialNumber in inverter?.enchargeSerialNumbers.orEmpty()) {
                            enchargeList.add(serialNumber)
                        }
                    }
                    val solrovoList = mutableListOf<String?>()
                    val existingSolrovoDevices = systemReferenceFromENL?.solroVo?.filter { it.serialNumber == serialNumber }
                    if (existingSolrovoDevices != null) {
                        for (device in existingSolrovoDevices) {
                            solrovoList.add(device.serialNumber)
                        }
                    }
                    val solrovoDevices = systemReferenceFromENL?.solrovo?.filter { it?.envoySerialNumber == serialNumber }
                    solrovoDevices?.forEach {
                        for (value in it?.solrovoSerialNumbers.orEmpty()) {
                            solrovoList.add(value)
                        }
                    }

                    val uniqueEnchargeSerialNumbers = enchargeList.distinct()
                    val uniqueSolrovoSerialNumbers = solrovoList.distinct()

                    // Serial-to-phase map for this envoy's Encharges, sent as phaseValues. It
                    // stays empty when phase sending is off for the system category.
                    val phaseTypeForDevices = HashMap<String, Int>()
                    // This holds the Solrovo devices reporting to this envoy, excluding those
                    // deleted offline or marked for deletion above.
                    val enchargeList1 = updatedSolrovoDevices.filter {
                        it.reportingEnvoy == serialNumber && it.deletedOfflineFrom == null
                    }
                    val deviceList1 = enchargeList1.filterNot { deletedEnsembleDevices.contains(it) }
                    val solrovoSerialList = deviceList1.map { it.serialNumber }.toMutableList<String?>()

                    val enchargePhaseEnabledBasedOnSystemCategory =
                        system.isEnchargePhaseEnabledBasedOnSystemCategory(mContext)
                    val enchargeDevicesForEnvoy = updatedEnchargeDevices.filter {
                        it.reportingEnvoy == serialNumber && it.deletedOfflineFrom == null
                    }.filterNot { deletedEnsembleDevices.contains(it) }
                    // Collects the encharge serial numbers and, when enabled, the phase of each device
                    val enchargeSerialList = enchargeDevicesForEnvoy.map { device ->
                        if (enchargePhaseEnabledBasedOnSystemCategory) {
                            // The device's phase label is matched against each PhaseTypeString
                            // label, and the matching value is stored. A device whose phase
                            // matches no label is left out of the map but still sent as a serial.
                            MeterEnumData.PhaseTypeString.values().forEach { phaseType ->
                                if (phaseType.label == device.phase) {
                                    phaseTypeForDevices[device.serialNumber] = phaseType.value
                                }
                            }
                        }
                        device.serialNumber
                    }

                    // Server serials come first, then local ones, with repeats removed. For
                    // example, server [A, B] and local [B, C] give [A, B, C]. Null serials are
                    // filtered out when the request entries are built.
                    val enchargeSerialSet =
                        (uniqueEnchargeSerialNumbers + enchargeSerialList).distinct()
                    val solrovoSerialSet = (uniqueSolrovoSerialNumbers + solrovoSerialList).distinct()
                    // An envoy with a blank serial gets no Solrovo or Encharge entry, but it is
                    // still sent in the envoys list.
                    if (serialNumber.isNotBlank()) {
                        ensembleDevicesPayload1.add(
                            EnsembleDeviceRequest.Solrovo(
                                solrovoSerialNumbers = solrovoSerialSet.filterNotNull(),
                                envoySerialNumber = serialNumber
                            )
                        )
                        ensembleDevicesPayload2.add(
                            EnsembleDeviceRequest.Encharge(
                                enchargeSerialNumbers = enchargeSerialSet.filterNotNull(),
                                envoySerialNumber = serialNumber,
                                phaseValues = phaseTypeForDevices
                            )
                        )
                    }
                }

                // backupType and consumptionMonitor are the values captured from the last kept
                // Solrovo device, or null when no Solrovo was kept.
                val request = EnsembleDeviceRequest(
                    envoySerialNumbers = envoyList,
                    encharge = ensembleDevicesPayload2,
                    solrovo = ensembleDevicesPayload1,
                    backupType = backupType,
                    consumptionMonitor = consumptionMonitor
                )
                Timber.i(
                    "#ITKSync: " + """
            createEnsembleDevicesOnline system id: ${system.systemId}
            createEnsembleDevicesOnline request payload: ${request.toJson()}
            createEnsembleDevicesOnline deleted devices: ${deletedEnsembleDevices.toJson()}
        """.trimIndent()
                )
                // Sent as a system update carrying the request's string form. The extension
                // executeRequest returns null on any exception, and a null response leaves the
                // devices unsaved and records no error.
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.updateSystem(system.systemId, request.toString())?.executeRequest()
                if (response?.isSuccessful == true) {
                    // Setting error message for create ensemble devices
                    response.body()?.ensembleDeviceError?.let { error ->
                        error.ifEmpty { null }?.let {
                            // A non-empty ensembleDeviceError in a successful response is kept as
                            // a non-blocking toast message, not as a sync error, so it does not
                            // stop the flags from being cleared later.
                            mErrors?.nonBlockingToastError = it
                        }
                    }
                    system.encharges?.forEach {
                        it.createdOffline = false
                        it.updatedOffline = false
                    }

                    // Every fetched device has its flags cleared and is stored, including those
                    // picked for deletion. Those rows are then deleted right after the store.
                    ensembleDevices.forEach {
                        //remove createdOffline flag after success create
                        it.createdOffline = false
                        // remove updatedOffline flag after success create
                        it.updatedOffline = false
                        it.systemId = system.systemId
                    }
                    dbHandler.systemDao().storeEnsembleDevices(ensembleDevices)
                    updateNotification(
                        system.systemName,
                        mContext.getString(R.string.adding_ensemble_devices) + mContext.getString(
                            R.string.complete
                        )
                    )
                    if (deletedEnsembleDevices.isNotEmpty()) {
                        deletedEnsembleDevices.forEach {
                            dbHandler.systemDao().deleteEnsembleDevice(it)
                        }
                    }
                    Timber.i("#ITKSync: Ensemble devices created successfully")
                } else if (response?.isSuccessful == false) {
                    // On failure the devices are stored with only systemId set. Their offline
                    // flags stay as they were, so the next sync sends them again.
                    ensembleDevices.forEach {
                        it.systemId = system.systemId
                    }
                    dbHandler.systemDao().storeEnsembleDevices(ensembleDevices)
                    try {
                        // A 504 only shows a toast and adds nothing to mErrors, so it does not by
                        // itself keep the system's offline flags from being cleared.
                        if (response.code() == 504) {
                            Timber.i("#ITKSync: " + "Error code 504 : Gateway time out")
                            var message: String =
                                mContext.getString(R.string.sync_error) + "," + mContext.getString(R.string.api_failed)
                            Utility.showToast(mContext, message, Toast.LENGTH_LONG)
                        } else {
                            appendError(
                                R.string.adding_ensemble_devices,
                                getErrorResponse(response.errorBody()?.string())
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while creating Ensemble Devices")
                    }
                    updateNotification(
                        system.systemName,
                        mContext.getString(R.string.adding_ensemble_devices) + mContext.getString(
                            R.string.failed
                        )
                    )
                    Timber.i("#ITKSync: Ensemble devices creation failed")
                }
            }
        }
    }

    /**
     * The JvmName is needed because this extension and the member executeRequest(call) would
     * otherwise have the same JVM signature. Unlike the member, it catches every exception and
     * returns null.
     */
    @JvmName("executeCall")
    private fun <T> Call<T>.executeRequest(): Response<T>? {
        return try {
            execute()
        } catch (e: Exception) {
            Timber.e(e, "Exception while executing api call")
            null
        }
    }


    @Throws(IOException::class)
    private fun createEnvoysOnline(
        enSystem: EnSystem,
        deviceRequests: ArrayList<NewDeviceRequest>,
        updates: java.util.ArrayList<Any>,
        mDBHelper: DatabaseHelper?
    ) {


        // deviceRequests and updates are not cleared here; this step relies on them being empty,
        // and createSystemDevicesOnline calls it first with fresh lists. Envoys deleted offline
        // are only removed from the local database.
        for (envoy in enSystem.envoys ?: ArrayList()) {
            if (
                (envoy.createdOffline || envoy.updatedOffline) &&
                    !deviceDeleted(envoy.deletedOfflineFrom)
            ) {
                deviceRequests.add(
                    NewDeviceRequest(
                        serialNumber = envoy.serialNumber,
                        partNumber = getPartNumber(DeviceType.ENVOY),
                        envoyRefId = envoy.envoyRefId,
                        zalleRioId = envoy.zalleRioId
                    )
                )
                updates.add(envoy)
            } else if (deviceDeleted(envoy.deletedOfflineFrom)) {
                mDBHelper?.systemDao()?.deleteEnvoy(envoy)
            }
        }
        if (deviceRequests.isNotEmpty()) {

            updateNotification(enSystem.systemName, mContext.getString(R.string.adding_envoys))
            // All pending envoys go in one request.
            val envoyListResponse = OAuth2ApiClientHelper
                .getInstance(mContext)
                ?.addEnvoys(
                    id = enSystem.systemId,
                    serialNumbers = ArrayList<NewDeviceRequest?>(deviceRequests)
                )?.executeRequest()

            if (envoyListResponse?.isSuccessful == true) {

                val body = envoyListResponse.body()
                Timber.i("#ITKSync: addEnvoys response: ${body.toJson()}")
                // Each sent envoy takes its partNumber and zalleRioId from the response entry with
                // the same serial. The envoy's flags are cleared even when no entry matches.
                for (update in updates) {
                    if (update is Envoy) {
                        val envoy = update
                        envoy.systemId = enSystem.systemId
                        body?.forEach {
                            if (it.serialNumber == envoy.serialNumber) {
                                envoy.partNumber = it.partNumber
                                // When the requested id is null, empty or equal to the literal
                                // checked here, the selected id is used, falling back to the local
                                // id. Otherwise the requested id is used. For example, requested
                                // "r1" gives "r1", while requested "" with selected "s2" gives
                                // "s2", and both null keep the local id.
                                envoy.zalleRioId = if (it.zalleRio?.requestedZalleRioId.isNullOrEmpty()
                                    || it.zalleRio?.requestedZalleRioId.equals("agf:")
                                ) it.zalleRio?.selectedZalleRioId
                                    ?: envoy.zalleRioId else it.zalleRio?.requestedZalleRioId
                                        ?: envoy.zalleRioId
                            }
                        }
                        envoy.createdOffline = false
                        envoy.updatedOffline = false
                        mDBHelper?.systemDao()?.updateEnvoy(envoy)
                    }
                }

                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.adding_envoys) + mContext.getString(
                        R.string.complete
                    )
                )
                Timber.i("#ITKSync: Envoys created successfully")

                // The activation update lists every envoy of the system, not only the ones just
                // added. swapEnvoyRefIds is cleared in memory before that call, whatever its
                // outcome.
                val envoyDeviceRequest = EnvoyDeviceRequest(
                    envoySerialNumber = enSystem.envoys?.map { envoy -> envoy.serialNumber })
                enSystem.swapEnvoyRefIds = null

                val updateSystemResponse = OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.updateSystem(
                        id = enSystem.systemId,
                        system = envoyDeviceRequest.toString()
                    )
                    ?.executeRequest()
                // The activation result is only logged; a failure here adds nothing to mErrors.
                when (updateSystemResponse?.isSuccessful) {
                    true -> Timber.i("#ITKSync: Envoys  Activation called successfully")
                    false -> Timber.i("#ITKSync: Envoys Activation Failed")
                    null -> {}
                }

            } else if (envoyListResponse?.isSuccessful == false) {
                var errorBodyString: String? = null

                val errorBody = envoyListResponse.errorBody()
                if (errorBody != null) {
                    errorBodyString = errorBody.string()
                }

                val errorCode: Int = envoyListResponse.code()
                // Only the try block depends on this check. The failure notification and log below
                // run whether or not the error was a duplicate.
                if (!duplicateDeviceError(errorBodyString, DeviceType.ENVOY))
                    try {
                         var errorResponse: ErrorResponse =
                            getErrorResponse(errorBodyString)
                        // For envoys, an error is recorded only for 422. Other failure codes only
                        // update the notification and leave mErrors unchanged.
                        if (errorCode == 422){
                            Timber.i("#ITKSync: Envoy Sync error is $errorResponse")

                            val elightenError = Gson().fromJson(
                                errorBodyString.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            syncServerError = elightenError

                            // handleSystemSyncError passes the parsed messages through its list of
                            // known microinverter and envoy compatibility messages before they are
                            // added.
                            errorResponse =
                                handleSystemSyncError(mContext, errorResponse)

                            appendError(R.string.adding_envoys, errorResponse)

                            addOrDeleteValidSerialNumbersLocally(
                                mContext,
                                enSystem,
                                elightenError,
                                DeviceType.ENVOY
                            )
                        }
                    } catch (ex: Exception) {
                        Timber.e(ex, "Exception while adding Envoy to server")
                    }
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.adding_envoys) + mContext.getString(R.string.failed)
                )
                Timber.i("#ITKSync: Envoy create failed")
            }

        }
    }

    private fun createExtendersOnline(enSystem: EnSystem, mDBHelper: DatabaseHelper?) {
        // Extenders created or updated offline, and not deleted, are collected and sent together
        // in one saveExtender call.
        val extendersToAdd: MutableList<Extender?> = ArrayList()
        for (extender in enSystem.extenders ?: emptyList()) {
            if (extender?.createdOffline!! && !deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender created offline and not deleted")
                extendersToAdd.add(extender)
            } else if (extender?.updatedOffline ?: false && !deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender updated offline and not deleted")
                extendersToAdd.add(extender)
            } else if (deviceDeleted(extender?.deletedOfflineFrom)) {
                Timber.i("#ITKSync: extender deleted in Step 3")
                // The row to delete is found through a converted ExtenderLocalData tagged with
                // this system's id.
                val extenderLocalData: ExtenderLocalData = ExtenderLocalData.convert(extender)
                extenderLocalData.sysId = enSystem.systemId
                mDBHelper?.extenderDao()?.deleteExtender(extenderLocalData)
                // After a deleted extender is removed locally, the system's extender list is set
                // to null. The loop keeps going over the list it started with.
                enSystem.extenders = null
            }

        }
        if (extendersToAdd.size > 0) {

            var extenderString: String = mContext.getString(R.string.adding_extenders)
            updateNotification(enSystem.systemName, extenderString)

            val response = OAuth2ApiClientHelper
                .getInstance(mContext)
                ?.saveExtender(
                    id = enSystem.systemId,
                    extender = extendersToAdd.filterNotNull()
                )?.executeRequest()
            // A null result means the request threw and was caught. Neither branch below runs in
            // that case, so the extenders keep their offline flags.
            val isExtenderCreateSuccessful: Boolean? = response?.isSuccessful
            if (isExtenderCreateSuccessful == true) {
                // On success, every extender that was sent has its flags cleared and is saved.
                for (extender in extendersToAdd) {
                    if (extender != null) {
                        extender.createdOffline = false
                        extender.updatedOffline = false
                        val extenderLocalData: ExtenderLocalData = ExtenderLocalData.convert(extender)
                        extenderLocalData.sysId = enSystem.systemId
                        mDBHelper?.extenderDao()?.updateExtender(extenderLocalData)
                    }
                }

              extenderString = mContext.getString(R.string.complete)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_extenders) + extenderString)

                Timber.i("#ITKSync: Extenders created successfully")
            } else if (isExtenderCreateSuccessful == false) {
                try {
                    val errorBody = response.errorBody()
                    var body: String? = null
                    if (errorBody != null) body = errorBody.string()
                    var errorResponse: ErrorResponse? = getErrorResponse(body)
                    val responseCode: Int = response.code()
                    // Only a 422 body is parsed for per-device validity. The general messages are
                    // added for any failure code.
                    if (responseCode == 422) {
                        val enlightenError = Gson().fromJson(
                            body.toString(),
                            PCUSyncErrorResponse::class.java
                        )
                        syncServerError = enlightenError
                        Timber.i("#ITKSync: syncServerError extender **** " + syncServerError?.reason)
                        addOrDeleteValidSerialNumbersLocally(mContext, enSystem, enlightenError, DeviceType.EXTENDER)
                    }
                    appendError(R.string.adding_extenders, errorResponse)
                } catch (ex: Exception) {
                    Timber.e(ex, "Exception while adding Extenders")
                }

                extenderString = mContext.getString(R.string.failed)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_extenders) + extenderString)

                Timber.i("#ITKSync: Extenders creation failed")
            }
        }
    }

    private fun createGeneratorsOnline(enSystem: EnSystem, mDBHelper: DatabaseHelper?) {
        val enGenerator: Call<ResponseBody?>?

        val enGenerators: GeneratorSettings = enSystem.generators ?: return

        var generatorString: String = mContext.getString(R.string.adding_generators)

        // Created and updated generators make the same setSystemGenerators call. When the required
        // fields are missing, no call is built and the offline flags stay set, so the next sync
        // tries again.
        enGenerator = if (enGenerators.createdOffline && !deviceDeleted(enGenerators.deletedOfflineFrom)) {
            generatorString = mContext.getString(R.string.adding_generators)

            if (SystemUtils.isRequiredGeneratorDataAvailable(enGenerators)) {
                Timber.i("#ITKSync: generator created offline and not deleted")
                OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.setSystemGenerators(
                        id = enSystem.systemId,
                        generatorSettings = enGenerators
                    )
            } else {
                Timber.i("#ITKSync: generator created offline and does not contain mandatory param")
                null
            }

        } else if (enGenerators.updatedOffline && !deviceDeleted(enGenerators.deletedOfflineFrom)) {
            generatorString = mContext.getString(R.string.adding_generators)
            if (SystemUtils.isRequiredGeneratorDataAvailable(enGenerators)) {
                Timber.i("#ITKSync: generator updated offline and not deleted")
                OAuth2ApiClientHelper
                    .getInstance(mContext)
                    ?.setSystemGenerators(
                        id = enSystem.systemId,
                        generatorSettings = enGenerators
                    )
            } else {
                Timber.i("#ITKSync: generator updated offline and does not contain mandatory param")
                null
            }

        } else if (deviceDeleted(enGenerators.deletedOfflineFrom)) {
            Timber.i("#ITKSync: generator deleted in Step 3")
            val generator: Generator = Generator.convert(enGenerators)
            generator.sysId = enSystem.systemId
            mDBHelper?.generatorDao()?.deleteGenerator(generator)
            enSystem.generators = null
            null
        } else {
            null
        }

        // The progress text is shown even when no request is made.
        updateNotification(enSystem.systemName, generatorString)

        if (enGenerator != null) {
            val enGeneratorResponse: Response<ResponseBody?>? = enGenerator.executeRequest()

            // On success the flags are cleared and the row is rewritten under this system's id.
            if (enGeneratorResponse?.isSuccessful == true) {
                enGenerators.createdOffline = false
                enGenerators.updatedOffline = false
                val generator: Generator = Generator.convert(enGenerators)
                generator.sysId = enSystem.systemId
                mDBHelper?.generatorDao()?.updateGenerator(generator)

                generatorString = mContext.getString(R.string.complete)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_generators) + generatorString)

                Timber.i("#ITKSync: Generators created successfully")
            } else if (enGeneratorResponse?.isSuccessful == false) {
                try {
                    var errorBody: String? = null
                    val responseErrorBody: ResponseBody? = enGeneratorResponse.errorBody()
                    if (responseErrorBody != null) errorBody = responseErrorBody.string()
                    val errorResponse: ErrorResponse? = getErrorResponse(errorBody)
                    appendError(R.string.adding_generators, errorResponse)
                } catch (ex: Exception) {
                    Timber.e(ex, "Exception occured while adding Generators")
                }

                generatorString = mContext.getString(R.string.failed)
                updateNotification(enSystem.systemName, mContext.getString(R.string.adding_generators) + generatorString)

                Timber.i("#ITKSync: Generators creation failed")
            }
        }
    }


    private fun createMicroInvertersOnline(
        deviceRequestMI: ArrayList<NewDeviceRequest>,
        updateRequestMI: ArrayList<Any>,
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?
    ) {
        deviceRequestMI.clear()
        updateRequestMI.clear()
        enSystem.inverters?.forEach {
            if ((it.createdOffline || it.updatedOffline) && !deviceDeleted(it.deletedOfflineFrom)) {
                // The part number recorded from the device's QR code is preferred. A stored value
                // of "NA" or null falls back to the default for microinverters.
                var partNumber: String? = getPartNumber(DeviceType.MICRO_INVERTERS)
                PreferencesManager.getInstance(mContext)?.let { pref ->
                    val pn = pref.getQRCodePartNumber(it.serialNumber)
                    partNumber = if (pn == "NA" || pn == null) partNumber else pn
                }
                // Positional arguments: serial, part number, three nulls, then envoyRefId.
                deviceRequestMI.add(
                    NewDeviceRequest(
                        it.serialNumber,
                        partNumber, null, null, null, it.envoyRefId
                    )
                )
                updateRequestMI.add(it)
            } else if (deviceDeleted(it.deletedOfflineFrom)) {
                // A microinverter deleted offline loses both its database row and its stored QR
                // part number.
                dbHelper?.systemDao()?.run { deleteInverter(it) }
                PreferencesManager.getInstance(mContext)?.deleteQRCodePartNumbers(it.serialNumber)
            }
        }
        if (deviceRequestMI.isNotEmpty()) {
            updateNotification(
                enSystem.systemName,
                mContext.getString(R.string.adding_microinverters)
            )
            val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
            // All pending microinverters go in one request.
            val networkResponse =
                clientHelper?.addMicroinverters(enSystem.systemId, ArrayList<NewDeviceRequest?>(deviceRequestMI))?.executeRequest()
            if (networkResponse?.isSuccessful == true) {
                updateRequestMI.forEach {
                    if (it is Inverter) {
                        it.systemId = enSystem.systemId
                        it.createdOffline = false
                        it.updatedOffline = false
                        dbHelper?.systemDao()?.run { updateInverter(it) }
                    }
                }
                updateNotification(
                    enSystem.systemName, mContext.getString(
                        R.string.adding_microinverters
                    )
                        .plus(" ")
                        .plus(mContext.getString(R.string.complete))
                )
                Timber.i("#ITKSync: Micro inverters created successfully")
            } else if (networkResponse != null) {
                val errorBody = networkResponse.errorBody()?.string()
                val code = networkResponse.code()

                if (!duplicateDeviceError(errorBody, DeviceType.MICRO_INVERTERS)) {
                    try {
                        val errorMessage = getErrorResponse(errorBody)
                        Timber.i("#ITKSync: error code **** $code ${errorMessage.errors}")
                        // For microinverters, only 422 records an error. Other failure codes only
                        // update the notification.
                        if (code == 422) {
                            val enlightenError = Gson().fromJson(
                                errorBody.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            syncServerError = enlightenError
                            Timber.i("#ITKSync: Microinverter Sync error is $enlightenError")
                            val errorMessageOnline = handleSystemSyncError(mContext, errorMessage)
                            Timber.i("#ITKSync: syncServerError **** ${syncServerError?.reason}")
                            appendError(R.string.adding_microinverters, errorMessageOnline)
                            addOrDeleteValidSerialNumbersLocally(
                                mContext,
                                enSystem,
                                enlightenError,
                                DeviceType.MICRO_INVERTERS
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e("Exception : ${e.localizedMessage}")
                    }
                }

                updateNotification(
                    enSystem.systemName, mContext.getString(
                        R.string.adding_microinverters
                    )
                        .plus(" ")
                        .plus(mContext.getString(R.string.failed))
                )
                Timber.i("#ITKSync: System creation failed")
            }
        }
    }

    private fun createLoadControlKitsOnline(
        deviceRequestLCk: ArrayList<NewDeviceRequest>,
        updateRequestLCk: ArrayList<Any>,
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?
    ) {
        deviceRequestLCk.clear()
        updateRequestLCk.clear()
        // A null quaviLio or a null scanned list skips the whole step.
        enSystem?.quaviLio?.scanned?.forEach {
            // Kit entries created or updated offline (an envoy change) are uploaded.
            if ((it.createdOffline || it.updatedOffline) && !deviceDeleted(it.deletedOfflineFrom)) {
                // All kit entries use the same default part number for load control kits, and each
                // entry carries its own envoy serial.
                val partNumber = getPartNumber(DeviceType.LOAD_CONTROL_KIT)
                deviceRequestLCk.add(
                    NewDeviceRequest(
                        it.serial_number, partNumber,
                        it.envoy_serial_number
                    )
                )
                Timber.i("#ITKSync: New Device request")
                updateRequestLCk.add(it)
            } else if (deviceDeleted(it.deletedOfflineFrom)) {
                // A deleted scanned entry removes the whole quaviLio record through the DAO.
                enSystem.quaviLio?.let { dbHelper?.systemDao()?.deleteQuaviLio(it) }
            }
        }
        if (deviceRequestLCk.isNotEmpty()) {
            updateNotification(
                enSystem.systemName,
                mContext.getString(R.string.adding_load_controller)
            )
            val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
            val networkResponse =
                clientHelper?.addLoadControllers(enSystem.systemId, ArrayList<NewDeviceRequest?>(deviceRequestLCk))?.executeRequest()
            if (networkResponse?.isSuccessful == true) {
                // On success, every scanned entry with a sent serial has its flags cleared and
                // takes the envoy serial that was sent. The whole quaviLio record is then saved
                // once.
                enSystem?.quaviLio?.systemId = enSystem?.systemId
                updateRequestLCk.forEach { network_update_scanned ->
                    if (network_update_scanned is Scanned) {
                        enSystem?.quaviLio?.scanned?.filter {
                            it.serial_number.equals(network_update_scanned.serial_number)
                        }?.forEach {
                            it.createdOffline = false
                            it.updatedOffline = false
                            it.envoy_serial_number = network_update_scanned.envoy_serial_number
                        }
                    }
                }
                enSystem.quaviLio?.let { dbHelper?.systemDao()?.updateQuaviLio(it) }
                updateNotification(
                    enSystem.systemName, mContext.getString(
                        R.string.adding_load_controller
                    )
                        .plus(" ")
                        .plus(mContext.getString(R.string.complete))
                )
                Timber.i("#ITKSync: Load Control Kit created successfully")
            } else if (networkResponse != null) {
                val errorBody = networkResponse.errorBody()?.string()
                val code = networkResponse.code()

                // When the body is not a handled duplicate error, a 422 also adds or removes the
                // listed kit entries locally, and the messages are added for any code.
                if (!duplicateDeviceError(errorBody, DeviceType.LOAD_CONTROL_KIT)) {
                    try {
                        val errorMessage = getErrorResponse(errorBody)
                        if (code == 422) {
                            val enlightenError = Gson().fromJson(
                                errorBody.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            syncServerError = enlightenError
                            Timber.i("#ITKSync: syncServerError lck **** ${enlightenError?.reason}")
                            addOrDeleteValidSerialNumbersLocally(
                                mContext,
                                enSystem,
                                enlightenError,
                                DeviceType.LOAD_CONTROL_KIT
                            )
                        }
                        appendError(R.string.adding_load_controller, errorMessage)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while adding lck to server")
                    }
                }
                updateNotification(
                    enSystem.systemName, mContext.getString(
                        R.string.adding_load_controller
                    )
                        .plus(" ")
                        .plus(mContext.getString(R.string.failed))
                )
                Timber.i("#ITKSync: IQ Load Controller creation failed")
            }
        }
    }

    private fun createIntegratorGatewaysOnline(
        enSystem: EnSystem,
        gatewaysList: ArrayList<NewDeviceRequest>,
        updateGatewaysList: ArrayList<Any>,
        dbHelper: DatabaseHelper?
    ) {
        // The shared lists still hold the envoys from createEnvoysOnline, so they are cleared
        // before the gateways are collected.
        gatewaysList.clear()
        updateGatewaysList.clear()
        enSystem?.integratorGateways?.forEach { integratorGateway ->
            if ((integratorGateway.createdOffline || integratorGateway.updatedOffline) && !deviceDeleted(
                    integratorGateway.deletedOfflineFrom
                )
            ) {
                // Gateways are sent through the same addEnvoys endpoint as envoys, with a
                // zalleRioId and the trailing value 1 in the request.
                gatewaysList.add(
                    NewDeviceRequest(
                        integratorGateway.serialNumber,
                        getPartNumber(DeviceType.INTEGRATOR_GATEWAY), null, null,
                        integratorGateway.zalleRioId, null, 1
                    )
                )
                updateGatewaysList.add(integratorGateway)
            } else if (deviceDeleted(integratorGateway.deletedOfflineFrom)) {
                dbHelper?.systemDao()?.deleteIntegratorGateway(integratorGateway)
            }
        }
        if (gatewaysList.isNotEmpty()) {
            // The progress text at the start uses the envoy string; the complete and failed texts
            // use the integrator gateway string.
            updateNotification(
                enSystem.systemName,
                mContext.getString(R.string.adding_envoys)
            )
            val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
            val networkResponse = clientHelper?.addEnvoys(enSystem.systemId, ArrayList<NewDeviceRequest?>(gatewaysList))?.executeRequest()
            if (networkResponse?.isSuccessful == true) {
                updateGatewaysList.forEach {
                    if (it is IntegratorGateway) {
                        // Unlike envoys, the gateway takes the requested zalleRioId from the
                        // response as it is, which can be null. The flags are cleared whether or
                        // not a response entry matched.
                        it.systemId = enSystem.systemId
                        (networkResponse.body() ?: ArrayList()).forEach { igg ->
                            if (igg.serialNumber==it.serialNumber){
                                it.partNumber = igg.partNumber
                                it.zalleRioId = igg.zalleRio?.requestedZalleRioId
                            }
                        }
                        it.createdOffline = false
                        it.updatedOffline = false
                        dbHelper?.systemDao()?.run { updateIntegratorGateway(it) }
                    }
                }
                updateNotification(
                    enSystem.systemName, mContext.getString(
                        R.string.adding_integrator_gateway
                    )
                        .plus(" ")
                        .plus(mContext.getString(R.string.complete))
                )
                Timber.i("Integrator Gateway created successfully")

                // The activation request lists every gateway of the system. Its outcome is only
                // logged.
                val activationRequest = EnvoyDeviceRequest(
                    enSystem.integratorGateways?.map { it.serialNumber })
                val clientHelper = OAuth2ApiClientHelper.getInstance(mContext)
                val networkActivationResponse =
                    clientHelper?.updateSystem(enSystem.systemId, activationRequest.toString())?.executeRequest()

                if (networkActivationResponse?.isSuccessful == true) {
                    Timber.i("Integrator Gateways Activation called successfully")
                } else if (networkActivationResponse != null) {
                    Timber.i("Integrator Gateways Activation Failed")
                }
            } else if (networkResponse != null) {
                val errorBody = networkResponse.errorBody()?.string()
                val code = networkResponse.code()

                if (!duplicateDeviceError(errorBody, DeviceType.INTEGRATOR_GATEWAY)) {
                    try {
                        val errorMessage = getErrorResponse(errorBody)
                        // Only a 422 records an error for gateways. Gateways are not removed
                        // locally here, unlike the other device kinds.
                        if (code == 422) {
                            Timber.i("Integrator Gateway Sync error is $errorMessage")
                            syncServerError = Gson().fromJson(
                                errorBody.toString(),
                                PCUSyncErrorResponse::class.java
                            )
                            appendError(
                                R.string.adding_integrator_gateway,
                                handleSystemSyncError(mContext, errorMessage)
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while adding Integrator Gateway to server")
                    }
                }
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(
                        R.string.adding_integrator_gateway
                    ).plus(" ").plus(mContext.getString(R.string.failed))
                )
                Timber.i("Integrator Gateway create failed")
            }
        }
    }

    private fun createMicroinverterArraysOnline(enSystem: EnSystem, dbHelper: DatabaseHelper?) {
        enSystem.arrays?.forEach { array ->
            var observerMessage = mContext.getString(R.string.adding_microinverters_arrays)
            // A new array is sent with its label and the non-null serials of its modules.
            val response = if (array.createdOffline && !deviceDeleted(array.deletedOfflineFrom)) {
                observerMessage = mContext.getString(R.string.adding_microinverters_arrays)
                val serialList = mutableListOf<String>()
                array.modules?.forEach {
                    if (it.serialNum != null) {
                        it.serialNum?.let { serialNum -> serialList.add(serialNum) }
                    }
                }
                val request = CreateArrayRequest(array.label, serialList)
                val createNewArray =
                    OAuth2ApiClientHelper.getInstance(mContext)
                        ?.createNewArray(id = enSystem.systemId, createArrayRequest = request)
                val response = createNewArray?.executeRequest()
                // On success the local row is removed, and the arrays the server returns are
                // stored with this system's id. The flags of the local array object are cleared
                // only when the server returned at least one array.
                if (response?.isSuccessful == true) {
                    dbHelper?.systemDao()?.deleteArray(array)
                    response.body()?.arrays?.forEach {
                        it.systemId = enSystem.systemId
                        array.createdOffline = false
                        array.updatedOffline = false
                    }
                    response.body()?.arrays?.let { dbHelper?.systemDao()?.storeArrays(it) }
                }
                // The response is the value of this branch, so the when below can report success
                // or failure.
                response
            } else if (
                array.updatedOffline &&
                !deviceDeleted(array.deletedOfflineFrom)
            ) {
                observerMessage = mContext.getString(R.string.assigning_microinverters_arrays)
                // An updated array is sent as an assignment of its provisioned envoy and modules,
                // addressed by its id (0 when null).
                val request = AssignArrayRequest(array.provisionedEnvoy, modules = array.modules)

                val assignMicroinverterArray =
                    OAuth2ApiClientHelper.getInstance(mContext)?.assignMicroinverterArray(
                        system = enSystem.systemId,
                        arrayId = array.id?.toInt() ?: 0,
                        assignArrayRequest = request
                    )
                // apply returns the response itself, which makes it this branch's value. On
                // success the local row is replaced with one carrying the server's module list.
                assignMicroinverterArray?.executeRequest()?.apply {
                    if (isSuccessful) {
                        dbHelper?.systemDao()?.deleteArray(array)
                        val modules = body()?.modules
                        array.run {
                            systemId = enSystem.systemId
                            this.modules = modules
                            createdOffline = false
                            updatedOffline = false
                            dbHelper?.systemDao()?.updateArray(this)
                        }
                    }
                }
            } else {
                // Arrays marked deleted are removed locally with no request, and arrays with no
                // offline change fall through to the "not called" log below.
                if (deviceDeleted(array.deletedOfflineFrom)) {
                    dbHelper?.systemDao()?.deleteArray(array)
                }
                null
            }

            updateNotification(enSystem.systemName, observerMessage)
            when {
                response?.isSuccessful == true -> {
                    updateNotification(
                        enSystem.systemName,
                        observerMessage + mContext.getString(R.string.complete)
                    )
                    Timber.i("#ITKSync: Micro Inverter arrays created successfully")
                }

                response?.isSuccessful == false -> {
                    val errorBody = response.errorBody()?.string()
                    try {
                        appendError(
                            R.string.adding_microinverters_arrays,
                            getErrorResponse(errorBody)
                        )
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while adding microinverter arrays to server")
                    }
                    updateNotification(
                        enSystem.systemName,
                        observerMessage + mContext.getString(R.string.failed)
                    )
                    Timber.i("#ITKSync: Micro inverter arrays creation failed")
                }

                else -> Timber.i("#ITKSync: Micro Inverter arrays api not called")
            }
        }
    }

    private fun createNonDalvazaPvInvertersOnline(
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?
    ) {
        val mainList = mutableListOf<NonDalvazaLanveDex>()
        val deletedList = mutableListOf<NonDalvazaLanveDex>()
        // Starts as every entry of the system. Entries are removed as they are sent or found
        // deleted, so what remains is the set of entries with no offline change.
        val pendingMainList = enSystem.nonDalvazaPvs?.toMutableList() ?: mutableListOf()
        val groupedPayloadMap = hashMapOf<String?, NonDalvazaLanveDex>()
        enSystem.nonDalvazaPvs.orEmpty().forEach {
            // An entry that is unchanged, or deleted offline, is not sent. Only the deleted ones
            // are also taken out of pendingMainList. For example, created and not deleted means it
            // is sent, while created and deleted means it is dropped.
            if ((!it.createdOffline && !it.updatedOffline) || deviceDeleted(it.deletedOfflineFrom)) {
                if (deviceDeleted(it.deletedOfflineFrom)) {
                    deletedList.add(it)
                    pendingMainList.remove(it)
                }
            } else {
                // The serial-number photo is read from its file path and put into the payload as
                // base64. A null path passes a null file to the converter.
                it.serialNumberImage?.apply {
                    val file = imageFilePath?.let { filePath -> File(filePath) }
                    data = NonDalvazaLanveDexUtils.toBase64(file)
                    Timber.i("#ITKSync: pv serialNo: ${it.serialNumber}, file exists: ${file?.exists()}")
                }
                mainList.add(it)
                // Entries are keyed by serial so the response can be matched back to what was
                // sent. If two entries share a serial, the later one wins.
                groupedPayloadMap[it.serialNumber] = it
                pendingMainList.remove(it)
            }
        }

        // delete the list of non dalvaza pv inverter which are marked for deletion.
        if (deletedList.isNotEmpty()) {
            // Deleted entries are removed from the system's list and the system row is saved,
            // whether or not the later request succeeds.
            enSystem.nonDalvazaPvs =
                enSystem.nonDalvazaPvs?.toMutableList()?.minus(deletedList)?.toList()

            dbHelper?.systemDao()?.updateSystem(listOf(enSystem))
        }
        if (mainList.isNotEmpty()) {
            val title = enSystem.systemName
            val message = mContext.getString(R.string.adding_string_inverters)
            updateNotification(title, message)
            val payload = NonDalvazaLanveDexEnlightenCreateOrUpdateRequest(mainList)
            val response = OAuth2ApiClientHelper.getInstance(mContext)
                ?.addOrUpdateNonDalvazaPvInverters(
                    enSystem.systemId,
                    payload
                )?.executeRequest()

            when {
                response?.isSuccessful == true -> {
                    val updatedPendingList = pendingMainList.toMutableList()
                    // The server's returned devices are used when present; otherwise the sent
                    // entries themselves are marked as synced.
                    val serverResponseData = response.body()?.pvDevices ?: groupedPayloadMap.values

                    for (item in serverResponseData) {
                        // Once the server has the device, the local photo file that was sent for
                        // it is deleted.
                        val sentPayload = groupedPayloadMap[item.serialNumber]
                        sentPayload?.serialNumberImage?.imageFilePath?.let { filePath ->
                            val localFile = File(filePath)
                            if (localFile.exists()) {
                                localFile.delete()
                            }
                        }
                        item.systemId = enSystem.systemId
                        item.createdOffline = false
                        item.updatedOffline = false
                        // The stored list becomes the unchanged entries followed by the synced
                        // ones.
                        updatedPendingList.add(item)
                    }


                    if (updatedPendingList.isNotEmpty()) {
                        enSystem.nonDalvazaPvs = updatedPendingList
                        dbHelper?.systemDao()?.updateSystem(listOf(enSystem))
                    }
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.adding_string_inverters) +
                                mContext.getString(R.string.complete)
                    )
                    Timber.i("#ITKSync: Non-Dalvaza PV inverters created successfully")
                }

                response?.isSuccessful == false -> {
                    val errorBody = response.errorBody()?.string()
                    val errorCode = response.code()

                    // As for the other device kinds, a 422 body also adds or removes the listed
                    // inverters locally, and the messages are added for any failure code.
                    if (duplicateDeviceError(errorBody, DeviceType.NON_DALVAZA_PV).not()) {
                        try {
                            val errorResponse = getErrorResponse(errorBody)
                            Timber.i("#ITKSync: error code **** $errorCode ${errorResponse.errors}")
                            if (errorCode == 422) {
                                val enlightenError = Gson().fromJson(errorBody.toString(), PCUSyncErrorResponse::class.java)
                                syncServerError = enlightenError
                                Timber.i("#ITKSync: syncServerError Non-Dalvaza PV **** ${enlightenError?.reason}")
                                addOrDeleteValidSerialNumbersLocally(
                                    mContext,
                                    enSystem,
                                    enlightenError,
                                    DeviceType.NON_DALVAZA_PV
                                )
                            }


                            appendError(
                                R.string.adding_string_inverters,
                                errorResponse
                            )
                        } catch (e: Exception) {
                            Timber.e("Exception : ${e.localizedMessage}")
                        }
                    }
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.adding_string_inverters)+
                                mContext.getString(R.string.failed)
                    )
                    Timber.i("#ITKSync: System creation failed")
                }
            }

        }
    }





    private fun createQrelaysOnline(
        newDevices: ArrayList<NewDeviceRequest>,
        newDeviceObjects: ArrayList<Any>,
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        newDevices.clear()
        newDeviceObjects.clear()
        // Q-relays come from the system's nsrs list. Entries deleted offline are only removed from
        // the local database here.
        val qrelays = system.nsrs ?: ArrayList()
        qrelays.forEach { torrilia ->
            val newDeviceRequest: NewDeviceRequest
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
            val addQRelaysCall = OAuth2ApiClientHelper.getInstance(mContext)?.addQRelays(system.systemId, ArrayList<NewDeviceRequest?>(newDevices))
            // This uses the member executeRequest, which catches only IOException, so other
            // exceptions from this call reach sync's catch.
            val response = addQRelaysCall?.let { executeRequest(it) }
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
                // A handled duplicate error skips the parsing below. Otherwise a 422 updates the
                // local Q-relays from the parsed body, and the messages are added for any code.
                if (!duplicateDeviceError(errorBody, DeviceType.Q_RELAY)) {
                    try {
                        val errorResponse = getErrorResponse(errorBody)
                        // Handle invalid serial number
                        if (responseCode == 422) {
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

    private fun createSystemDevicesOnline(
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ) {
        // One pair of lists is shared by the steps that take them. Each later step clears the pair
        // itself before use.
        val newDevices = ArrayList<NewDeviceRequest>()
        val newDeviceObjects = ArrayList<Any>()
        // The order matters: envoys go first, so later requests that carry an envoyRefId can refer
        // to envoys the server now knows. Ensemble devices go last and read the server reference
        // loaded by verifyEnvoyRetireStatusInEnlighten.
        createEnvoysOnline(system, newDevices, newDeviceObjects, dbHelper)
        // The gateway step runs only when the system counts integrator gateways. Without it, the
        // lists still hold envoy data, which the microinverter step clears.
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
            // The meters update sends one entry per enabled meter. Type 1 is sent for
            // dorveRaEnabled and type 2 for consumptionMeterEnabled, each with the signed-in
            // user's id, or 0 when there is no profile.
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

            // On success both meter switches and the system's updatedOffline flag are cleared and
            // saved, so the meters are not sent again.
            if (response?.isSuccessful == true) {
                system.consumptionMeterEnabled = false
                system.dorveRaEnabled = false
                system.updatedOffline = false
                dbHelper?.systemDao()?.updateSystem(listOf(system))
            } else {
                try {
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
        // The power-limit update is sent asynchronously with empty callbacks. Its result is
        // neither awaited nor recorded, so it never affects mErrors.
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

    private fun createSystemOnline(
        system: EnSystem,
        dbHelper: DatabaseHelper?,
    ): EnSystem? {
        updateNotification(system.systemName, mContext.getString(R.string.creating_system))
        // The whole system is sent in its string form. A null call or a caught IOException gives a
        // null response, which falls through to the error handling below.
        val createSystemCall = OAuth2ApiClientHelper.getInstance(mContext)?.createSystem(system.toString())
        val response = createSystemCall?.let { executeRequest(it) }
        if (response?.isSuccessful == true) {
            val sysOnServer = response.body()
            if (sysOnServer != null) {
                // The returned system's device lists are replaced with the local ones, so the
                // device steps that follow push them under the new server id.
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
            // The local record stored under the offline id is cleaned up, together with its
            // generator and extender rows, before the server copy is stored.
            dbHelper?.generatorDao()?.let { DatabaseUtil().deleteAndCleanUpGenerator(system, it) }
            dbHelper?.extenderDao()?.let { DatabaseUtil().deleteAndCleanUpExtender(system, it) }
            dbHelper?.systemDao()?.let {
                DatabaseUtil.deleteAndCleanUpSystem(system, dbHelper)
            }
            // Maps the locally assigned system id to the id the server returned, so later steps
            // can translate local references; nothing is put when the response body was null.
            sysOnServer?.let { newIds.put(system.systemId, it.systemId) }
            // The stored copy is marked as locally stored with no pending offline flags. Its
            // generator and extenders are reinserted under the server id.
            sysOnServer?.let {
                it.createdOffline = false
                it.updatedOffline = false
                it.locallyStored = true
                dbHelper?.systemDao()?.let {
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
            // This can be null when the server replied successfully with no body. sync then treats
            // the system as not synced.
            return sysOnServer
        }
        try {
            val errorBody = response?.errorBody()?.string()
            val errorResponse = getErrorResponse(errorBody)

            // For a 422 about an existing owner or host, the first parsed message is replaced with
            // a localized text formatted with the owner's email, and it is added without a title.
            if (response?.code() == 422 && (errorBody?.contains("existing_owner") == true || errorBody?.contains("existing_host") == true)) {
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

    /**
     * Pushes offline deletions and retirements for one system to the server, one device kind at a
     * time, in a fixed order: envoys, microinverters, non-Dalvaza PV inverters, AC batteries, Q
     * relays, microinverter arrays, generator, extenders, battery arrays, load control kit. Each
     * kind is tried even if an earlier one failed, so a failure in one does not block the rest.
     */
    private fun deleteUpdatedDevicesFromServer(enSystem: EnSystem, dbHelper: DatabaseHelper?) {
        // Only systems the server already knows, with a positive id, can have server-side
        // deletions. For any other system this whole step is skipped.
        if (enSystem.systemId > 0L) {
            // Devices to delete are keyed by serial, so repeats collapse to one entry. The map is
            // cleared between device kinds so that each request carries only its own kind.
            val updated = HashMap<String?, Any>()
            // Envoys
            enSystem.envoys?.forEach {
                // A device counts only when it was deleted offline from this very system, not just
                // when deletedOfflineFrom is set.
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated envoys from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.deleting_envoys)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.ENVOYS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                // For envoys, success only updates the notification; the local rows are removed
                // later by createEnvoysOnline.
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_envoys)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.deleting_envoys
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local envoys from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_envoys)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // Micro inverters
            enSystem.inverters?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated micro inverters from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_microinverters)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.MICRO_INVERTERS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    // Updated the dalvaza inverters lists by removing the retired inverters items.
                    val inverters = ArrayList(enSystem.inverters ?: emptyList())
                    val retiredInverters =
                        ArrayList(enSystem.retiredInverters ?: emptyList())

                    enSystem.inverters?.forEach { item ->
                        if (updated.containsKey(item.serialNumber)) {
                            // A retired inverter is kept locally with status "retired" and its
                            // deletion mark cleared. This moves it out of the active list,
                            // matching the partition that sync makes by status.
                            item.status = "retired"
                            item.deletedOfflineFrom = null
                            dbHelper?.systemDao()?.updateInverter(item)
                            // Remove from usual
                            inverters.remove(item)
                            // Add into retired
                            retiredInverters.add(item)
                        }
                    }
                    enSystem.inverters = inverters
                    enSystem.retiredInverters = retiredInverters

                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_microinverters)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_microinverters
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local microinverters from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_microinverters)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            // Cleared so microinverter serials do not carry over into the non-Dalvaza request.
            updated.clear()

            // Non Dalvaza
            enSystem.nonDalvazaPvs?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated non-dalvaza pv inverters from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_string_inverters)
                )
                // Non-Dalvaza PV inverters use their own delete call instead of deleteDevices with
                // a Device endpoint.
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteNonDalvazaPvInverters(enSystem.systemId, ArrayList(updated.keys))
                    ?.executeRequest()
                // On success, unlike microinverters, nothing local is updated here, so the local
                // non-Dalvaza entries keep their offline mark.
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_string_inverters)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_string_inverters
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(
                            e,
                            "Exception while deleting local non-dalvaza pv inverters from server"
                        )
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_string_inverters)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // AC Battery
            enSystem.batteries?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated AC Batteries from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_batteries)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.AC_BATTERIES.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                // Success changes nothing locally for batteries; createBatteriesOnline later
                // removes the rows marked deleted.
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_batteries)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_batteries
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local AC batteries from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_batteries)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // Q-relay
            enSystem.nsrs?.forEach {
                if (it.deletedOfflineFrom == enSystem.systemId) {
                    updated[it.serialNumber] = it
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated Q Relays from server")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_q_relays)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.Q_RELAYS.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_q_relays)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        appendError(R.string.retiring_q_relays, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local Q-Relays from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_q_relays)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
            updated.clear()

            // Micro Inverter Array
            enSystem.arrays?.forEach { array ->
                if (array.updatedOffline) array.id?.let { id ->
                    Timber.i("#ITKSync: Deleting locally updated Micro inverter arrays from server ${array.serialNumber}")
                    // Every microinverter array with an id and the updatedOffline flag is sent a
                    // delete request here, before createMicroinverterArraysOnline looks at the
                    // same flag.
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_microinverters_arrays)
                    )
                    // Arrays are not batched: each array flagged updatedOffline and having an id
                    // gets its own request.
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteMicroinverterArray(enSystem.systemId, id.toLong())
                        ?.executeRequest()
                    if (response?.isSuccessful == true) {
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_microinverters_arrays)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            appendError(R.string.deleting_microinverters_arrays, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting local microinverters arrays from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_microinverters_arrays)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }

            // Generators
            enSystem.generators?.let { generator ->
                if (generator.deletedOfflineFrom == enSystem.systemId && !generator.createdOffline) {
                    Timber.i("#ITKSync: Deleting locally updated generator from server ${generator.manufacturer} ${generator.model} ${generator.generatorType}")
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_generator)
                    )
                    // Only a generator that already existed on the server is deleted there; one
                    // created offline never reached the server. On success both the database row
                    // and the system's generator are dropped.
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteGenerators(enSystem.systemId)
                        ?.executeRequest()
                    if (response?.isSuccessful == true) {
                        enSystem.generators = null
                        val generatorData = Generator.convert(generator)
                        generatorData.sysId = enSystem.systemId
                        DatabaseHelper.getInstance(mContext)
                            .generatorDao()
                            .deleteGenerator(generatorData)
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_generator)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        enSystem.generators = null
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            appendError(R.string.deleting_generator, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting generators from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_generator)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }

            updated.clear()

            // Extenders
            enSystem.extenders?.forEach { extender ->
                extender?.let {
                    // Extenders created offline are skipped because the server does not have them
                    // yet. An extender with a null serial cannot be addressed and is skipped.
                    if (it.deletedOfflineFrom == enSystem.systemId && !it.createdOffline) {
                        it.serialNumber?.let { serialNumber ->
                            updated[serialNumber] = it
                        }
                    }
                }
            }

            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated extender from server Serial Numbers")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.deleting_extender)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteExtenders(enSystem.systemId, ArrayList(updated.keys))
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    // On success, the local rows for the extenders sent are deleted through a
                    // fresh DatabaseHelper instance.
                    updated.values.forEach { extender ->
                        if (extender is Extender) {
                            val extenderData = ExtenderLocalData.convert(extender)
                            extenderData.sysId = enSystem.systemId
                            DatabaseHelper.getInstance(mContext)
                                .extenderDao().deleteExtender(extenderData)
                        }
                    }
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_extender) + mContext.getString(R.string.complete)
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        appendError(R.string.deleting_extender, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting extenders from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.deleting_extender)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }

            // ACB Battery arrays
            enSystem.batteryArrays?.forEach { array ->
                if (array.updatedOffline) array.id?.let { id ->
                    Timber.i("#ITKSync: Deleting locally updated Micro inverter arrays from server ${array.serialNumber}")
                    // Battery arrays follow the same per-array pattern as microinverter arrays:
                    // one delete request by id for each array that has the updatedOffline flag.
                    updateNotification(
                        enSystem.systemName,
                        mContext.getString(R.string.deleting_batteries_arrays)
                    )
                    val response = OAuth2ApiClientHelper.getInstance(mContext)
                        ?.deleteBatteryArray(enSystem.systemId, id.toLong())
                        ?.executeRequest()
                    if (response?.isSuccessful == true) {
                        updateNotification(
                            enSystem.systemName,
                            mContext.getString(R.string.deleting_batteries_arrays)
                                    + mContext.getString(R.string.complete)
                        )
                    } else if (response?.isSuccessful == false) {
                        try {
                            val errorResponse = getErrorResponse(response.errorBody()?.string())
                            appendError(R.string.deleting_batteries_arrays, errorResponse)
                        } catch (e: Exception) {
                            Timber.e(e, "Exception while deleting ACB Batteries from server")
                        }
                        updateNotification(
                            enSystem.systemName, mContext.getString(R.string.deleting_batteries_arrays)
                                    + mContext.getString(
                                R.string.failed
                            )
                        )
                    }
                }
            }
            updated.clear()

            // Load control kit
            enSystem.quaviLio?.scanned?.forEach { item ->
                if (item.deletedOfflineFrom == enSystem.systemId) {
                    // Kit entries are keyed by serial_number. On success only those entries are
                    // dropped from the scanned list, and the remaining list is saved back to
                    // quaviLio.
                    updated[item.serial_number] = item
                }
            }
            if (updated.isNotEmpty()) {
                Timber.i("#ITKSync: Deleting locally updated load control kit from server $updated")
                updateNotification(
                    enSystem.systemName,
                    mContext.getString(R.string.retiring_load_control_kit)
                )
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.deleteDevices(
                        enSystem.systemId,
                        OAuth2ApiClientHelper.Device.LOAD_CONTROL_KIT.endPoint,
                        ArrayList(updated.keys)
                    )
                    ?.executeRequest()
                if (response?.isSuccessful == true) {
                    // Keep only the scanned items that were not deleted.
                    val scanned = ArrayList<Scanned>()
                    if (enSystem.quaviLio?.scanned != null) {
                        enSystem.quaviLio?.let { it.scanned?.let { it ->
                            it.forEach { item ->
                                if (updated.containsKey(item.serial_number).not()) {
                                    scanned.add(item)
                                }
                            }
                        }
                        }
                        enSystem.quaviLio?.scanned = scanned
                        enSystem.quaviLio?.let { dbHelper?.systemDao()?.updateQuaviLio(it) }
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_load_control_kit)
                                + mContext.getString(
                            R.string.complete
                        )
                    )
                } else if (response?.isSuccessful == false) {
                    try {
                        val errorResponse = getErrorResponse(response.errorBody()?.string())
                        val error =
                            R.string.retiring_load_control_kit
                        appendError(error, errorResponse)
                    } catch (e: Exception) {
                        Timber.e(e, "Exception while deleting local load control kit from server")
                    }
                    updateNotification(
                        enSystem.systemName, mContext.getString(R.string.retiring_load_control_kit)
                                + mContext.getString(
                            R.string.failed
                        )
                    )
                }
            }
        }
    }

    private fun duplicateDeviceError(errorBody: String?, deviceType: DeviceType): Boolean {
        try {
            // A null body gives a null model from Gson and returns false. The caller then runs its
            // normal error handling.
            val errorModel = Gson().fromJson(errorBody, EnlightenError::class.java) ?: return false
            when (deviceType) {
                DeviceType.ENVOY -> {
                    // For the listed device types, a null serialNum returns true, which makes the
                    // caller skip its error handling while nothing is added here. When a serial is
                    // present, the model's messages are added under that device's title and the
                    // method also returns true.
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_envoys, ErrorResponse(errorModel.getErrorMessages()))
                }

                DeviceType.Q_RELAY -> {
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_q_relays, ErrorResponse(errorModel.getErrorMessages()))
                    return true
                }

                DeviceType.MICRO_INVERTERS -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_microinverters,
                        ErrorResponse(errorModel.getErrorMessages())
                    )
                    return true
                }

                DeviceType.LOAD_CONTROL_KIT -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_load_controller,
                        ErrorResponse(errorModel.getErrorMessages())
                    )
                    return true
                }

                DeviceType.INTEGRATOR_GATEWAY -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_integrator_gateway,
                        ErrorResponse(errorModel.getErrorMessages())
                    )
                    return true
                }

                DeviceType.NON_DALVAZA_PV -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_string_inverters,
                        ErrorResponse(errorModel.getErrorMessages())
                    )
                    return true
                }

                DeviceType.AC_BATTERIES -> {
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_batteries, ErrorResponse(errorModel.getErrorMessages()))
                    return true
                }

                else -> return false
            }
            // Only the ENVOY branch reaches this line, since it has no return of its own.
            return true
        } catch (e: Exception) {
            // A body that Gson cannot parse into the model returns false, which sends the caller
            // to its own parsing.
            Timber.e(e, "Exception while getting error for duplicate devices")
            return false
        }
    }

    /**
     * Unlike the executeCall extension, this catches only IOException. A runtime exception from
     * execute() propagates to sync's catch block.
     */
    private fun <T> executeRequest(call: Call<T>): Response<T>? {
        return try {
            call.execute()
        } catch (e: IOException) {
            Timber.e("IOException - $e \nOccurred while executing request")
            null
        }

    }

    private fun getErrorResponse(errorBody: String?): ErrorResponse {
        // Returns a non-null ErrorResponse in every case. Its list may be empty when the body is
        // valid JSON with neither key.
        val errMessages = ErrorResponse(ArrayList())
        try {
            val jObjError = JSONObject(errorBody)
            // "message" takes precedence over "errorMessages". For example, {"message":"x"} gives
            // ["x"], {"errorMessages":["a","b"]} gives ["a","b"], and {"code":1} gives [].
            if (jObjError.has("message")) {
                errMessages.errors.add(jObjError.optString("message"))
            } else {
                if (jObjError.has("errorMessages")) {
                    val jArrayError = jObjError.optJSONArray("errorMessages")
                    if (jArrayError != null) {
                        for (i in 0 until jArrayError.length()) {
                            errMessages.errors.add(jArrayError[i].toString())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A body that is not a JSON object becomes a single entry with its square brackets
            // removed, so "[bad]" becomes "bad". A null body becomes one empty-string entry.
            errMessages.errors.add((errorBody?.replace("[", "") ?: "").replace("]", ""))
        }
        return errMessages
    }

    private fun handleError(listener: OnSyncListener?) {
        // Used only by sync's catch block. The listener gets whatever errors were gathered before
        // the exception, the sync is logged as failed, and the notification and network watcher
        // are removed.
        Utility.showToast(
            mContext, mContext.getString(R.string.sync_failed_try_again_later), Toast.LENGTH_LONG
        )
        listener?.onFinishWithouActions(mErrors)
        ActivationLogUtils.logSiteSyncEvent(mContext, false)
        removeForegroundNotification()
    }

    private fun handleSystemSyncError(mContext: Context, error: ErrorResponse): ErrorResponse {
        // At most one branch runs: the first known message that already appears in the list is
        // added to it once more. The same object is returned, so callers see the change in place.
        when {
            error.errors.contains(
                mContext.getString(R.string.iq7g_microinverter_add_error)
            ) -> {
                error.errors.add(mContext.getString(R.string.iq7g_microinverter_add_error))
            }

            error.errors.contains(
                mContext.getString(R.string.iq8d_microinverter_add_error)
            ) -> {
                error.errors.add(mContext.getString(R.string.iq8d_microinverter_add_error))
            }

            error.errors.contains(
                mContext.getString(R.string.IQ8D_single_or_multienvoy_compatible_error)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.IQ8D_single_or_multienvoy_compatible_error)
                )
            }

            error.errors.contains(
                mContext.getString(R.string.iq8d_microinverters_iq8d_envoy_incompatible_message)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.iq8d_microinverters_iq8d_envoy_incompatible_message)
                )
            }

            error.errors.contains(
                mContext.getString(R.string.iq8d_incompatible_with_v1_phase_configuration)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.iq8d_incompatible_with_v1_phase_configuration)
                )
            }

            error.errors.contains(
                mContext.getString(R.string.iq8d_envoy_create_envoy_incompatible_message)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.iq8d_envoy_create_envoy_incompatible_message)
                )
            }

            error.errors.contains(
                mContext.getString(R.string.iq8d_envoy_system_contains_non_iq8d_envoys_incompatible_msg)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.iq8d_envoy_system_contains_non_iq8d_envoys_incompatible_msg)
                )
            }

            error.errors.contains(
                mContext.getString(R.string.iq8_microinverter_add_error)
            ) -> {
                error.errors.add(
                    mContext.getString(R.string.iq8_microinverter_add_error)
                )
            }
        }

        return error

    }

    private fun launchNotification() {
        // The notification is skipped while a listener is set. sync calls this before it stores
        // the new listener, so the check sees the listener from the previous run.
        if (mListener == null) {
            NotificationUtils.createNotificationChannel(
                mContext, R.string.synchronization, NotificationUtils.SYNC_CHANNEL_ID
            )
            val notificationManager = NotificationManagerCompat.from(mContext)
            // The progress bar is indeterminate, since the sync does not know its total work in
            // advance.
            val notificationBuilder =
                NotificationCompat.Builder(mContext, NotificationUtils.SYNC_CHANNEL_ID)
                    .setProgress(100, 0, true)

            val notification = NotificationUtils.updateNotificationBuilder(
                notificationBuilder, mContext.getString(R.string.synchronizing)
            ).build()
            notificationManager.notify(NotificationUtils.SYNC_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Also cancels any pending network check and unregisters the network watcher so neither can
     * fire after the sync has ended.
     */
    private fun removeForegroundNotification() {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(NotificationUtils.SYNC_NOTIFICATION_ID)
        // The handler and runnable are kept for reuse. Only the pending post is removed.
        networkTimerRunnable?.let { runnable ->
            networkTimerHandler?.removeCallbacks(runnable)
        }
        // The callback field is reset so that the next sync() registers a new callback instead of
        // reusing the unregistered one.
        networkCallback?.let {
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).unregisterNetworkCallback(it)
            networkCallback = null
        }
    }

    private fun invokeSyncLambda(syncPush: ITKSyncPush) {
        // When the device is offline, this tears down the sync's notification and watcher and
        // drops the handler and runnable. A later sync() then recreates them.
        if (!NetworkUtility.isDeviceOnLine(syncPush.mContext)) {
            Timber.i("#ITKSync: SYNC-JOB: Stopping the sync, network no longer available!!!!")
            syncPush.removeForegroundNotification()
            syncPush.networkTimerHandler = null
            syncPush.networkTimerRunnable = null
        }
    }

    private fun updateDatabase(body: EnSystem?, dbHelper: DatabaseHelper?) {

        // Nothing is written without both a server body and a database helper.
        if (body == null || dbHelper == null) return
        val systemDao: SystemDao? = dbHelper.systemDao()
        if (systemDao != null) {
            body.locallyStored = true
            body.createdOffline = false
            body.updatedOffline = false

            // The tariff is stored as JSON in tariffInternal; sync parses it back into tariff when
            // it loads the system.
            body.tariffInternal = ServerHelper.gson.toJson(body.tariff)
            DatabaseUtil.checkIfSystemExisting(systemDao, body.systemId)

            // Update the system if it already exists, else store it
            val existingSystem = dbHelper.systemDao().fetchSystemById(body.systemId)
            // Updates the row in place when the system exists, and inserts it otherwise.
            if(existingSystem != null) {
                systemDao.updateSystem(listOf(body))
            } else {
                systemDao.storeSystemList(listOf(body))
            }


            /* Store Envoys*/
            systemDao.fetchEnvoysById(body.systemId, fetchDeleted = body.systemId)
                ?.forEach {
                    systemDao.deleteEnvoy(it)
                }
            body.envoys?.let { envoyList ->
                envoyList.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeEnvoys(envoyList)
            }
            systemDao.fetchIntegratorGatewaysById(body.systemId, fetchDeleted = body.systemId)
                ?.forEach { iGate ->
                    systemDao.deleteIntegratorGateway(iGate)
                }
            body.integratorGateways?.let { gates ->
                gates.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeIntegratorGateways(gates)
            }

            /* Delete Batteries*/
            systemDao.fetchBatteryById(body.systemId, body.systemId).forEach {
                systemDao.deleteBattery(it)
            }
            /* Store AC Battery List*/
            body.batteries?.let { acBatteries ->
                acBatteries.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeBatteries(acBatteries)
            }
            /* Delete Inverters*/
            systemDao.fetchInverterById(body.systemId, body.systemId).forEach { inverter ->
                systemDao.deleteInverter(inverter)
                // Deleting an inverter also removes its stored QR-code part number, as
                // createMicroInvertersOnline does.
                PreferencesManager.getInstance(mContext)?.deleteQRCodePartNumbers(inverter.serialNumber)
            }
            /* Store Inverters*/
            body.inverters?.let { inverterList ->
                inverterList.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeInverters(inverterList)
            }

            /* Delete Meters*/
            systemDao.fetchMeterById(body.systemId).forEach {
                systemDao.deleteMeter(it)
            }
            /* Store Meter*/
            body.meters?.let { metersList ->
                metersList.forEach {
                    it.mSystemId = body.systemId
                }
                systemDao.storeMeters(metersList)
            }

            // Only Q-relays deleted offline from this system are deleted explicitly. Their
            // validation flags, like those of the other local Q-relays, are first copied onto the
            // server list by serial.
            val qRelays: List<TorriLia> = systemDao.fetchAllTorriLiaById(body.systemId)
            val offlineEntries = ArrayList<TorriLia>()
            qRelays.forEach {
                // The null check is redundant with the equality against a Long id, but it makes
                // clear that a null mark never matches.
                if(it.deletedOfflineFrom != null && it.deletedOfflineFrom == body.systemId) offlineEntries.add(it)
            }
            qRelays.forEach {
                Timber.i("#ITKSync: " + "TorriLia Devices: ${it.serialNumber} -> ${it.isValidated}")
                // The local validation flag is copied onto the matching server TorriLia by serial
                // number, so storing the response does not lose it.
                val currentTorriLia = body.nsrs?.find { currentTorriLia -> currentTorriLia.serialNumber == it.serialNumber }
                if(currentTorriLia != null) {
                    currentTorriLia.isValidated = it.isValidated
                }
            }
            offlineEntries.forEach {
                systemDao.deleteTorriLia(it)
            }
            body.nsrs?.let { torriLiaList ->
                torriLiaList.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeQRelays(torriLiaList)
            }

            // The kit record is replaced as a whole: the local one is deleted and the server's is
            // stored with the server id.
            systemDao.fetchQuaviLioById(body.systemId)?.let {
                systemDao.deleteQuaviLio(it)
            }
            body.quaviLio?.let { kit ->
                kit.systemId = body.systemId
                systemDao.storeQuaviLio(kit)
            }

            /* Delete Arrays*/
            systemDao.fetchArrayById(body.systemId).forEach { array ->
                systemDao.deleteArray(array)
            }
            /* Store Arrays*/
            body.arrays?.let { arrayList ->
                arrayList.forEach {
                    it.systemId = body.systemId
                }
                systemDao.storeArrays(arrayList)
            }
            val generatorDao = dbHelper.generatorDao()

            // The old generator row, if there is one, is deleted before the server's generator is
            // converted and inserted under the system id.
            val genOld =
                generatorDao.fetchGeneratorsById(body.systemId, body.systemId)
            genOld?.let {
                Timber.i("#ITKSync: " + "Deleting old generators ${genOld.toJson()}")
                generatorDao.deleteGenerator(it)
            }
            body.generators?.let {
                val genNew = Generator.convert(it)
                genNew.sysId = body.systemId
                generatorDao.insert(genNew)
            }

            val extenderDao =
                dbHelper.extenderDao()
            val extList =
                extenderDao.fetchExtendersById(
                    body.systemId,
                    body.systemId
                ) //This is to delete the old Extenders

            // The old extender rows are deleted one by one, skipping nulls, before the server's
            // extenders are converted and inserted.
            extList?.let { ext ->
                ext.forEach {
                    it?.let { it1 ->
                        extenderDao.deleteExtender(it1)
                    }
                }
            }

            body.extenders?.let { extenders1 ->
                extenders1.forEach { ext ->
                    ext?.let({
                        val newExt = ExtenderLocalData.convert(it)
                        newExt.sysId = body.systemId
                        extenderDao.insert(newExt)
                    })
                }
            }
        }
    }


    private fun updateObteRenData(context: Context) {
        val databaseInstance = DatabaseHelper.getInstance(context)
        // This returns early when the sync ran for all systems, because mSystemId is null then.
        val systemId = mSystemId ?: return
        val dryContactdao = databaseInstance.dryContactdao()
        val obteRenConfigData = dryContactdao.fetchObteRenDetails(systemId.toString())
        // Both flags are nullable Booleans, so only an explicit true marks the config as pending.
        if (obteRenConfigData != null && (obteRenConfigData.createdOffline == true || obteRenConfigData.updatedOffline == true)) {
            val mylaps = OAuth2ApiClientHelper.getInstance(
                mContext)?.sendObteRenConfig(systemId, obteRenConfigData.contacts)
            val response = mylaps?.executeRequest()
            if (response?.isSuccessful == true) {
                obteRenConfigData.createdOffline = false
                obteRenConfigData.updatedOffline = false
                obteRenConfigData.modifiedByHomeOwner = false
                // On success the config is saved with all three flags cleared. On failure it is
                // saved unchanged, so its flags keep it pending for the next sync.
                dryContactdao.insert(obteRenConfigData)

            } else {
                dryContactdao.insert(obteRenConfigData) //Retry Later
            }
        }
    }


    private fun updateNotification(title: String?, message: String) {
        // A fresh builder replaces the notification under the same id each time. The title is the
        // "synchronizing" text directly followed by the system name.
        if (mListener == null) {
            val notificationManager = NotificationManagerCompat.from(mContext)
            val mBuilder = NotificationCompat.Builder(mContext, NotificationUtils.SYNC_CHANNEL_ID)
                .setProgress(100, 0, true)
            if (title != null) mBuilder.setContentTitle(
                mContext.getString(R.string.synchronizing)
                        + title
            )
            mBuilder.setContentText(message)
            mBuilder.setSmallIcon(R.drawable.ic_notification)
            notificationManager.notify(NotificationUtils.SYNC_NOTIFICATION_ID, mBuilder.build())
        }
    }

    /**
     * Writes the times the server accepted into the same preference keys that addFVCompletedTime
     * reads. Later checks then compare against these values.
     */
    private fun updateSystemAfterPUT(system: EnSystem?) {
        Timber.i("Functional Validation time " + system?.functionalValidationCompletedTime)
        Timber.i("Functional Testing time " + system?.functionalTestingCompletedTime)
        Timber.i("Homeowner Walk Through Status " + system?.homeWalkthroughComplete)
        Timber.i("Integrator Gateway Validation time " + system?.integratorGatewayValidationCompletedTime)

        val validationTime=system?.functionalValidationCompletedTime
        val functionalTestingCompletedTime=system?.functionalTestingCompletedTime

        val ITGValidationTime=system?.integratorGatewayValidationCompletedTime

        // A null or 0 time is not written, so an earlier stored value is kept.
        if(validationTime!=null && validationTime!=0L){
           PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "LIVE_STATUS_FT",
                validationTime
            )
        }

        if(functionalTestingCompletedTime!=null && functionalTestingCompletedTime!=0L){
            PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "LIVE_STATUS_FT_COMPLETE",
                functionalTestingCompletedTime
            )
        }

        if(ITGValidationTime!=null && ITGValidationTime!=0L)
            PreferencesManager.getInstance(mContext)?.setSiteDetailsInPreferences(
                system?.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION",
                ITGValidationTime
            )
    }

    private fun updateSystemOnline(enSystem: EnSystem, dbHelper: DatabaseHelper?): EnSystem? {
        Timber.i("#ITKSync: " + "ITKSync ->  System Update revertBatteryConfig : " + enSystem.revertBatteryConfig)
        updateNotification(
            enSystem.systemName,
            mContext.getString(R.string.updating_system_details)
        )
        // The whole system is sent in its string form under its existing id.
        val mylaps = OAuth2ApiClientHelper.getInstance(mContext)?.updateSystem(enSystem.systemId,enSystem.toString())
        val response = mylaps?.executeRequest()


        // On success the same object is returned with its flags cleared, after being saved and
        // after its completion times are stored in preferences.
        if (response?.isSuccessful == true) {
            enSystem.createdOffline = false
            enSystem.updatedOffline = false
            enSystem.locallyStored= true
            dbHelper?.systemDao()?.updateSystem(listOf(enSystem))
            updateNotification(enSystem.systemName,
                mContext.getString(R.string.updating_system_details) +
                        mContext.getString(R.string.complete))
            updateSystemAfterPUT(enSystem)
            Timber.i("#ITKSync: " + "System Updated successfully")
            return enSystem
        }
        try {
            val errorBody = response?.errorBody()
            val errorBodyString = errorBody?.string()
            val errorResponse = getErrorResponse(errorBodyString)
            // Same existing owner or host handling as in createSystemOnline: the first message is
            // replaced with a localized text that names the owner's email.
            if (response?.code() == 422
                && errorBodyString!= null
                && (errorBodyString.contains("existing_owner")
                        || errorBodyString.contains("existing_host"))) {
                errorResponse.errors.removeFirst()

                val errorString =
                    if (errorBodyString.contains("existing_owner"))
                        mContext.getString(R.string.existing_owner_offline_sync_message)
                    else
                        mContext.getString(R.string.existing_host_offline_sync_message)

                errorResponse.errors.add(
                    String.format(
                        errorString,
                        enSystem.owner?.email)
                )

                appendError(0, errorResponse)
            } else if (response != null && response.code() == 418) {
                shouldRetry =
                    false
                appendError(R.string.updating_system_details, errorResponse)
            } else {
                appendError(R.string.updating_system_details, errorResponse)
            }
        }catch (e: Exception) {
            Timber.e( e,"Exception while updating system to server")
        }
        updateNotification(enSystem.systemName,
            mContext.getString(R.string.updating_system_details) +
                    mContext.getString(R.string.failed))
        Timber.i("#ITKSync: " + "System update failed")
        return null
    }

    @Throws(IOException::class)
    private fun verifyEnvoyRetireStatusInEnlighten(enSystem: EnSystem): Boolean {
        // A system with a non-positive id is not on the server yet, so there is nothing to compare
        // and the check passes.
        if (enSystem.systemId > 0) {
            val response = OAuth2ApiClientHelper.getInstance(mContext)?.getSystem(
                enSystem.systemId
            )?.executeRequest()
            if (response?.isSuccessful == true) {
                val systemFromApi = response.body()
                // A successful reply with no body counts as a failure, and a generic error is
                // added through compileErrorAndDisplay.
                if (systemFromApi == null) {
                    compileErrorAndDisplay(null)
                    return false
                }
                // Stored for createEnsembleDevicesOnline, which runs later in the same pass over
                // this system.
                systemReferenceFromENL = systemFromApi
                Timber.i("#ITKSync: " +"Storage data before sync enl: " + systemFromApi.storageMode.toJson())
                val retiredEnvoys: MutableSet<Envoy> = HashSet()

                val options: MutableList<Envoy> = ArrayList()
                if (systemFromApi.systemId > 0) {

                    val serialNumbersFromEnlighten =
                        systemFromApi.envoys?.map { it.serialNumber }

                    val nonRetiredEnvoysInEnlighten = serialNumbersFromEnlighten ?: listOf()
                    val envoys = enSystem.envoys
                    envoys?.forEach {
                        // A local envoy counts as retired when the server no longer lists its
                        // serial and it was not created offline. For example, local [E1, E2,
                        // E3new] against server [E1] gives retired [E2], because E3new was created
                        // offline.
                        if ((!nonRetiredEnvoysInEnlighten.contains(it.serialNumber)) && !it.createdOffline) {
                            retiredEnvoys.add(it)
                        }
                    }

                    Timber.i("#ITKSync: " + "Retired Envoys in Enlighten : " + retiredEnvoys.map { it.serialNumber })

                    if (retiredEnvoys.size > 0) {

                        //Filter Out Removed Envoys here.
                        envoys?.forEach { t ->
                            if (retiredEnvoys.none { envoy -> envoy.serialNumber == t.serialNumber }) {
                                options.add(t)
                            }
                        }

                        // The kept envoys replace both the system's envoy list and its
                        // envoySerialNumbers in place, which relies on both lists being
                        // ArrayLists.
                        Timber.i("#ITKSync: " + "Envoys after removal of retired devices : " + options.map { it.serialNumber })
                        (enSystem.envoys as ArrayList<Envoy>).clear()
                        (enSystem.envoys as ArrayList<Envoy>).addAll(options)
                        (enSystem.envoySerialNumbers as ArrayList<String>).clear()
                        (enSystem.envoySerialNumbers as ArrayList<String>).addAll(options.map { it.serialNumber })
                    }
                    // The completion times from preferences are copied onto the system only when
                    // the server still has it, with a positive id.
                    addFVCompletedTime(enSystem, systemFromApi)
                }
                return true
            } else {
                // A failed fetch adds the server's message and stores its parsed body in
                // syncServerError. sync then stops without pushing anything.
                compileErrorAndDisplay(response?.errorBody())
                return false
            }
        }
        return true
    }

    @SuppressLint("MissingPermission")
    fun sync() {
        Timber.i("#ITKSync: " + "SYNC-JOB: System Auto-Sync started!!!")

        // The handler and runnable are created once and reused. The runnable restarts the full
        // sync() when it runs.
        if (networkTimerHandler == null) {
            networkTimerHandler = Handler(Looper.getMainLooper())
        }

        if (networkTimerRunnable == null) {
            networkTimerRunnable = Runnable {

                sync() // Initiate sync() from here...
            }
        }

        // The watched network must offer cellular or Wi-Fi transport.
        val networkRequest: NetworkRequest = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()

        val connectivityManager: ConnectivityManager =
            mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // One NetworkCallback is registered on the first call to sync(); later calls, including
        // calls made from the Runnable, reuse it until the sync ends and unregisters it.
        if (networkCallback == null) connectivityManager.registerNetworkCallback(networkRequest, object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                super.onLost(network)
                // onLost fires for each network lost. A check is scheduled only when the device
                // has no connection left. After 5000 ms, sync() runs again, and it returns early
                // with a toast if the device is still offline.
                if (!NetworkUtility.isDeviceOnLine(mContext)) {
                    Timber.i("#ITKSync: " + "SYNC-JOB: Network lost, triggering check!!!!")
                    networkTimerRunnable?.let { runnable ->
                        networkTimerHandler?.postDelayed(runnable, 5000)
                    }
                }
            }
        }.also { networkCallback = it })

        // A null systemId syncs every pending system, and a null listener makes progress show as a
        // notification.
        sync(null, null)
    }


    fun <T> updateSystemData(context: Context, systemId: Long, call: Call<T>?) {
        val databaseInstance = DatabaseHelper.getInstance(context)
        // This is a blocking call made on the caller's thread. The extension returns null on any
        // exception, so a failed fetch changes nothing.
        val response = call?.executeRequest()
        val body = response?.body()
        if (response?.isSuccessful == true) {

                val enSystem = body as EnSystem
                // The server system replaces the local device rows first. The freshly stored row
                // is then re-read so that the ensemble devices are attached to it.
                updateDatabase(enSystem, databaseInstance)
               val system = databaseInstance.systemDao().fetchSystemById(systemId)
                if (system != null) {
                    // The server's SolroVo and Encharge entries are turned into EnsembleDevice
                    // rows marked not created offline. A null reporting envoy becomes an empty
                    // string. Only Encharge rows carry a phase.
                    val solroVoList: ArrayList<EnsembleDevice> =
                        ArrayList<EnsembleDevice>()
                    val encharges: ArrayList<EnsembleDevice> =
                        ArrayList<EnsembleDevice>()
                    val solroVo = enSystem.solroVo
                    if (solroVo != null) {
                        for (device in solroVo) {
                            solroVoList.add(
                                EnsembleDevice(
                                    serialNumber = device.serialNumber,
                                    partNumber = device.partNumber,
                                    lastReport = device.lastReport,
                                    status = device.status,
                                    reportingEnvoy = device.reportingEnvoy ?: "",
                                    systemId = system.systemId,
                                    deviceType = DeviceType.SOLROVO.value,
                                    createdOffline = false
                                )
                            )
                        }
                    }

                    val enchargeDevices = enSystem.encharges
                    if (enchargeDevices != null) {
                        for (device in enchargeDevices) {
                            encharges.add(
                                EnsembleDevice(
                                    serialNumber = device.serialNumber,
                                    partNumber = device.partNumber,
                                    lastReport = device.lastReport,
                                    status = device.status,
                                    reportingEnvoy = device.reportingEnvoy ?: "",
                                    systemId = system.systemId,
                                    deviceType = DeviceType.ENCHARGE.value,
                                    phase = device.phase,
                                    createdOffline = false
                                )
                            )
                        }
                    }
                    // Besides the ensemble lists, only installingNonDalvazaPv is copied from the
                    // server body onto the re-read system before it is saved.
                    system.installingNonDalvazaPv = enSystem.installingNonDalvazaPv
                    system.encharges = encharges
                    system.solroVo = solroVoList
                    // SolroVo devices come first, then Encharges, and all are stored in one batch
                    // before the system row is updated.
                    val devices: ArrayList<EnsembleDevice> = ArrayList<EnsembleDevice>(solroVoList)
                    devices.addAll(encharges)
                    databaseInstance.systemDao().storeEnsembleDevices(devices)
                    databaseInstance.systemDao().updateSystem(listOf<EnSystem>(system))
                    SystemStatusUtils.saveSystemStatusDetailsInPreferences(
                        context,
                        system,
                        system.systemId
                    )
                }
        }
    }

    interface OnSyncListener {
        /**
         * newIds holds the local-to-server id pairs created in this run. shouldRetry is false
         * after a 418 on update or when the initial server check failed.
         */
        fun onFinish(
            newIds: LongSparseArray<Long>,
            errorResponse: ErrorResponse?,
            system: EnSystem?,
            serverError: PCUSyncErrorResponse?,
            shouldRetry: Boolean
        )

        /**
         * Called when the sync ends without a result for a system: after an exception, or after a
         * general refresh in the background.
         */
        fun onFinishWithouActions(errorResponse: ErrorResponse?)

        /**
         * Called once per loaded system before it is pushed. It is also called once in a general
         * run when no system needed syncing.
         */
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
            // When offline, the run ends with a toast and no listener callback, so the caller gets
            // no onFinish.
            if (!NetworkUtility.isDeviceOnLine(context)) {
                Utility.showToast(mContext, mContext.getString(R.string.no_internet_connection_retry))
                return
            }

            // The progress notification is started only for a run over all systems.
            if (systemId ==null){
                launchNotification()
            }

            // Per-run state is reset before any work. syncServerError and newIds are not reset
            // here.
            shouldRetry = true
            mErrors = ErrorResponse(ArrayList())
            mSystemId = systemId
            mListener = listener

            val dbHelper = DatabaseHelper.getInstance(context)

            // The DAO picks the systems to push, either the one system asked for or all
            // candidates.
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

                    // Systems created offline report SYNC_TYPE_CREATE. Every other system reports
                    // SYNC_TYPE_UPDATE, whether or not it is flagged updatedOffline.
                    if (createLoader) {
                        listener?.syncType(SyncType.SYNC_TYPE_CREATE)
                    } else {
                        if (system.updatedOffline) {
                            listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                        } else {
                            listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                        }
                    }

                    // The devices are attached from the database because the stored system row
                    // does not carry them. The push steps below read them from these fields.
                    dbHelper.systemDao().apply {
                        val devices = fetchAllInverterById(system.systemId)
                        // Inverters with status "retired" are kept apart so that they are not sent
                        // as active devices.
                        val (nonRetiredInverters, retiredInverters) = devices.partition { it.status != "retired" }

                        system.apply {
                            envoys = fetchAllEnvoyById(system.systemId)
                            integratorGateways = fetchAllIntegratorGatewayById(system.systemId)
                            nsrs = ArrayList(fetchAllTorriLiaById(system.systemId))
                            inverters = nonRetiredInverters
                            this.retiredInverters = retiredInverters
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
                            // The tariff is rebuilt from its stored JSON, and calibrateTariff is
                            // called before the system is sent.
                            tariff = ServerHelper.gson.fromJson(tariffInternal, Tariff::class.java)
                            calibrateTariff()

                            // When the stored serial list is empty, it is filled from the attached
                            // envoys.
                            if (envoySerialNumbers.isNullOrEmpty()) {
                                envoySerialNumbers = envoys?.map { it.serialNumber } ?: emptyList()
                            }
                        } // end apply
                    }
                    val generatorDatabase =
                        dbHelper.generatorDao().fetchAllGeneratorsById(system.systemId)
                    // The system takes the locally stored generator, or null when none is stored.
                    system.generators = generatorDatabase?.get()

                    // Replace the system's extenders with the locally stored copies
                    val extenders = dbHelper.extenderDao().fetchAllExtendersById(system.systemId)
                    // Each locally stored extender replaces its equal in the system's list, or is
                    // added when there is no equal. Nothing happens when the system has no
                    // extender list.
                    system.extenders = system.extenders?.toMutableList()?.also { list ->
                        extenders?.forEach { it?.get()?.let { extender -> list.remove(extender); list.add(extender) } }
                    }

                    // A system with neither offline flag is still pushed when shouldBeSynchronized
                    // reports pending local changes.
                    val systemsToSync = system.shouldBeSynchronized(dbHelper)

                    Timber.i("#ITKSync: sync: ${system.createdOffline}, ${system.updatedOffline}, $systemsToSync")
                    if (system.createdOffline || system.updatedOffline || systemsToSync) {
                        Timber.i("#apiPerformanceLog: | ITKSyncPush Sync called")


                        // When the server copy cannot be fetched, onFinish gets shouldRetry false
                        // unless this is a general run. The return then leaves sync entirely, so
                        // later systems, updateObteRenData and the notification removal are not
                        // reached in this run.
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
                            return
                        }


                        // The system is marked synchronizing and saved before any push, then
                        // cleared again after the device steps.
                        system.apply {
                            isLocallyStored = true
                            isSynchronizing = true
                        }
                        dbHelper.systemDao().updateSystem(listOf(system))
                        // Deletions go before creates and updates, so the server drops retired
                        // devices before the system and its devices are sent.
                        deleteUpdatedDevicesFromServer(system, dbHelper)
                        val oldSystemId = system.systemId
                        Timber.i("#ITKSync: Storage data before sync local: ${system.storageMode.toJson()}")

                        // A system created offline is created on the server and may get a new id.
                        // One updated offline is sent as an update. Any other system is only
                        // pushed through its device steps.
                        val onlineSystem =
                            if (system.createdOffline) {
                                createSystemOnline(system, dbHelper)
                            } else if (system.updatedOffline) {
                                updateSystemOnline(system, dbHelper)
                            } else {
                                system
                            }

                        // When the server assigned a new id, pending events are moved from the old
                        // id to the new one.
                        if (isSystemIdUpdated(oldSystemId, onlineSystem?.systemId)) {
                            DalvazaEventManager.getInstance(mContext)?.updateSystemId(oldSystemId, onlineSystem?.systemId!!)
                        }

                        if (onlineSystem != null) {
                            // The device steps run against the server's system object, so their
                            // requests use the server id.
                            createSystemDevicesOnline(onlineSystem, dbHelper)
                            onlineSystem.apply { isSynchronizing = false }

                            val listSize = mErrors?.errors?.size ?: 0

                            // mErrors collects entries from every system in this run. Any error,
                            // even one from an earlier system, keeps this system's flags set for a
                            // retry.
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

                            // The generator and extender rows are saved again under the possibly
                            // new system id.
                            onlineSystem.extenders?.forEach { extender ->
                                extender?.let { ExtenderLocalData.convert(it) }?.let {
                                    it.sysId = onlineSystem.systemId
                                    dbHelper.extenderDao().updateExtender(it)
                                }
                            }

                            syncedSystem = onlineSystem
                        } else {
                            // When the create or update failed, only the synchronizing mark is
                            // cleared. The offline flags stay set, so the next sync tries again.
                            system.isSynchronizing = false
                            dbHelper.systemDao().updateSystem(listOf(system))
                            Timber.i("#ITKSync: " + "sync: System is null")
                            syncedSystem = null
                        }

                        // The analytics event records the server id, or 0 when the push failed,
                        // and whether the system was created or updated offline.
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

            // The dry-contact config is pushed once per run, after all systems; it only does
            // anything in a single-system run.
            updateObteRenData(mContext)

            DalvazaEventManager.getInstance(mContext)?.syncLogs()

            if(general) {
                if (mSavedSystems?.isEmpty() == true){
                    listener?.syncType(SyncType.SYNC_TYPE_UPDATE)
                }
                systemId?.let { id ->
                    dbHelper.systemDao().run {
                        var system = fetchSystemById(id)
                        system?.let {
                            Timber.i("#ITKSync: sync: createdOffline: ${system.createdOffline} UpdatedOffline: ${system.updatedOffline} LocallyStored: ${system.isLocallyStored}")
                            // A general single-system run refreshes the local copy from the
                            // server, but only when the system has no pending offline change and
                            // is locally stored.
                            if(!system.createdOffline && !system.updatedOffline && system.isLocallyStored){
                                Timber.i("#ITKSync: sync: updateSystemData")
                                val call = OAuth2ApiClientHelper.getInstance(mContext)?.getSystem(id)
                                // The refresh runs in a coroutine that is not awaited.
                                // onFinishWithouActions comes after the refresh finishes, which
                                // can be after this method has already returned.
                                CoroutineScope(Dispatchers.Default).launch {
                                    updateSystemData(mContext, id, call)
                                    listener?.onFinishWithouActions(errorResponse = mErrors)
                                }
                            }

                        }
                    }
                }
            }


            // onFinish is called at most once below. For example, a synced system with id 42 and a
            // listener gets onFinish once. A general run marks it as synced without calling the
            // listener, and a null syncedSystem falls through to the last call with null.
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
                    // A synced system with a non-positive id is still reported, even in a general
                    // run.
                    listener?.onFinish(newIds, mErrors, it, syncServerError, shouldRetry)
                    syncedSuccessfully = listener != null
                }
            }
            if(!syncedSuccessfully) {
                Timber.i("#ITKSync: sync: syncedSystem is null")
                listener?.onFinish(newIds, mErrors, syncedSystem, syncServerError, shouldRetry)
            }

            params.putString("action", "synchronization_done")
            AnalyticsUtil.getInstance().logEvent(mContext, "system_sync_complete", params)
            Timber.i("#ITKSync: sync complete for site id: ${syncedSystem?.systemId}")
            val size = mErrors?.errors?.size ?: 0
            // The sync is logged as successful only when no error was collected and no server
            // error was parsed.
            ActivationLogUtils.logSiteSyncEvent(mContext, size <= 0 && syncServerError == null)
            removeForegroundNotification()

        } catch (e: Exception) {
            Timber.i("Exception : ${e.localizedMessage}")
            handleError(listener)
        }
    }

    private suspend fun addOrDeleteDeviceLocally(context: Context, system: EnSystem, devices: List<InvalidDevice>?, deviceType: DeviceType, addDevice: Boolean) {
        // Runs on the IO dispatcher; the per-type database work is the file-level
        // addOrDeleteDeviceLocally of this package.
        withContext(Dispatchers.IO) {
            // A null device list is passed on as an empty list.
            com.dalvaza.installer.synchronization.addOrDeleteDeviceLocally(addDevice, deviceType, context, system, devices.orEmpty())
        }
    }

    /**
     * Any non-null mark counts as deleted, whatever system id it holds. The delete step compares
     * the mark with the system id instead.
     */
    private fun deviceDeleted(deletedOfflineFrom: Long?): Boolean = deletedOfflineFrom != null
    /**
     * Device types not listed here, such as encharge or solrovo, get the default part number.
     */
    private fun getPartNumber(deviceType: DeviceType): String {
        // Part numbers are fixed per device type. Envoys and integrator gateways share one value.
        return when (deviceType) {
            DeviceType.ENVOY, DeviceType.INTEGRATOR_GATEWAY -> "800-00554-r04"
            DeviceType.MICRO_INVERTERS -> "800-00103-r05"
            DeviceType.Q_RELAY -> "800-00595-r03"
            DeviceType.LOAD_CONTROL_KIT  -> "861-00500-r03"
            else -> "800-00560-r03"
        }
    }


    private fun isSystemIdUpdated(oldSystemId: Long?, newSystemId: Long?): Boolean {
        // True only when both ids are known and differ. For example, a local id of 5 with server
        // id 9 is true, while 5 and 5, or 5 and null, is false.
        return oldSystemId != null && newSystemId != null && oldSystemId != newSystemId
    }
}
