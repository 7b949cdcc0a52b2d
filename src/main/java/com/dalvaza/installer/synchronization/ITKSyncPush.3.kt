package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber
import java.util.HashMap

@SuppressLint("MissingPermission")
class ITKSyncPush(
    private val mContext: Context
) {

    // ✅ Push Sync related
    private var systemReferenceFromENL: EnSystem? = null

    // ✅ Common
    private var mErrors: ErrorResponse? = null

    /* Method to create Ensemble Devices online */
    private fun createEnsembleDevicesOnline(system: EnSystem, dbHandler: DatabaseHelper?) {
        // Nothing is pushed unless the system expects at least one Encharge or Solrovo.
        if (system.expEnchargeCount > 0 || system.expSolrovoCount > 0) {
            val ensembleDevices = dbHandler?.systemDao()?.fetchEnsembleDevices(system.systemId)
            // With no local ensemble devices, or no database helper, the method does nothing.
            if (dbHandler != null && !ensembleDevices.isNullOrEmpty()) {
                Timber.i("#ITKSync: Sync Ensemble Devices JSON")

                val deletedEnsembleDevices: ArrayList<EnsembleDevice> = arrayListOf()
                val solroVoDevices = ensembleDevices.filter { it.deviceType == DeviceType.SOLROVO.value }
                val updatedSolrovoDevices = ArrayList<EnsembleDevice>(solroVoDevices.size)
                solroVoDevices.forEach { updatedSolrovoDevices.add(it) }

                val enChargeDevices = ensembleDevices.filter { it.deviceType == DeviceType.ENCHARGE.value }
                val updatedEnchargeDevices = ArrayList<EnsembleDevice>(enChargeDevices.size)
                enChargeDevices.forEach { updatedEnchargeDevices.add(it) }

                val ensembleDevicesPayload1: ArrayList<EnsembleDeviceRequest.Solrovo> = arrayListOf()
                val ensembleDevicesPayload2: ArrayList<EnsembleDeviceRequest.Encharge> = arrayListOf()

                val envoyList = system.envoys.orEmpty().map { it.serialNumber }.toMutableList()
                val validSerialNumbers = mutableListOf<String?>()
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
                // Serials can appear in both the flat and the grouped server lists, so duplicates
                // are removed before the membership checks.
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

                for (serialNumber in envoyList) {
                    val enchargeList = mutableListOf<String?>()
                    // These serials come from the server reference for this envoy, gathered from
                    // both the flat encharges list and the grouped encharge entries.
                    val existingDevices = systemReferenceFromENL?.encharges?.filter { it.serialNumber == serialNumber }
                    if (existingDevices != null) {
                        for (device in existingDevices) {
                            enchargeList.add(device.serialNumber)
                        }
                    }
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
                            // A phase goes into the map only when the device's phase string
                            // matches a label. Devices with an unmatched or null phase are sent
                            // without a phase entry.
                            MeterEnumData.PhaseTypeString.values().forEach { phaseType ->
                                if (phaseType.label == device.phase) {
                                    phaseTypeForDevices[device.serialNumber] = phaseType.value
                                }
                            }
                        }
                        device.serialNumber
                    }

                    // Server-known serials and local serials for this envoy are merged without
                    // duplicates. For example, server [A, B] and local [B, C] give [A, B, C].
                    val enchargeSerialSet =
                        (uniqueEnchargeSerialNumbers + enchargeSerialList).distinct()
                    val solrovoSerialSet = (uniqueSolrovoSerialNumbers + solrovoSerialList).distinct()
                    // An envoy with a blank serial gets no Solrovo or Encharge entry, but it is
                    // still sent in the envoys list.
                    if (serialNumber.isNotBlank()) {
                        ensembleDevicesPayload1.add(
                            EnsembleDeviceRequest.Solrovo(
                                serialNumbers = solrovoSerialSet,
                                envoySerialNumber = serialNumber
                            )
                        )
                        ensembleDevicesPayload2.add(
                            EnsembleDeviceRequest.Encharge(
                                serialNumbers = enchargeSerialSet,
                                envoySerialNumber = serialNumber,
                                phaseType = phaseTypeForDevices
                            )
                        )
                    }
                }

                val request = EnsembleDeviceRequest(
                    envoys = envoyList,
                    encharges = ensembleDevicesPayload2,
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
                val response = OAuth2ApiClientHelper.getInstance(mContext)
                    ?.updateSystem(system.systemId, request.toString())?.executeRequest()
                // A null response means executeRequest caught an exception. Then neither branch
                // runs: nothing is stored, no notification is sent, and deleted devices stay in
                // the database.
                if (response?.isSuccessful == true) {
                    // Setting error message for create ensemble devices
                    response.body()?.ensembleDeviceError?.let { error ->
                        error.ifEmpty { null }?.let {
                            // An empty error string is treated as no error. If mErrors is null,
                            // the message is dropped.
                            mErrors?.setNonBlockingToastError(it)
                        }
                    }
                    // These are the Encharge flags on the system object. They are cleared
                    // separately from the flags on the stored ensemble device rows below.
                    system.encharges?.forEach {
                        it.createdOffline = false
                        it.updatedOffline = false
                    }

                    ensembleDevices.forEach {
                        //remove createdOffline flag after success create
                        it.createdOffline = false
                        // remove updatedOffline flag after success create
                        it.updatedOffline = false
                        // The systemId is set on every row before storing, so the rows link to
                        // this system.
                        it.systemId = system.systemId
                    }
                    dbHandler.systemDao().storeEnsembleDevices(ensembleDevices)
                    updateNotification(
                        system.systemName,
                        mContext.getString(R.string.adding_ensemble_devices) + mContext.getString(
                            R.string.complete
                        )
                    )
                    // Local deletions happen only after the server accepted the request, so a
                    // failed push never loses a pending delete.
                    if (deletedEnsembleDevices.isNotEmpty()) {
                        deletedEnsembleDevices.forEach {
                            dbHandler.systemDao().deleteEnsembleDevice(it)
                        }
                    }
                    Timber.i("#ITKSync: Ensemble devices created successfully")
                } else if (response?.isSuccessful == false) {
                    // On failure the devices are stored with their createdOffline and
                    // updatedOffline flags untouched, so the next sync retries them. The devices
                    // marked for deletion are kept here.
                    ensembleDevices.forEach {
                        it.systemId = system.systemId
                    }
                    dbHandler.systemDao().storeEnsembleDevices(ensembleDevices)
                    try {
                        // A 504 only shows a toast. No error is appended, so mErrors gets no
                        // dialog body for this case.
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

    private fun updateNotification(status: String?, message: String) {
    }

    /**
     * Any exception, such as a network or IO failure, becomes a null response. Callers must treat
     * null as "no answer" rather than as a failure with a status code.
     */
    private fun <T> Call<T>.executeRequest(): Response<T>? {
        return try {
            execute()
        } catch (e: Exception) {
            Timber.e(e, "Exception while executing api call")
            null
        }
    }

    /**
     * Returns null when the body is null or is not valid JSON. appendError then ignores it.
     */
    private fun getErrorResponse(response: String?): ErrorResponse? {
        var errors: ErrorResponse? = null
        try {
            errors = Gson().fromJson(response, ErrorResponse::class.java)
        } catch (e: Exception) {
            Timber.e(e, "Exception while parsing error response")
        }
        return errors
    }

    /**
     * Only one dialog body is set, checked in this order: change errors, change warnings, rate
     * limit, message, error. Each branch returns early.
     */
    private fun appendError(@StringRes resid: Int, error: ErrorResponse?) {
        // A null error shows nothing.
        if (error == null) return
        mContext.let { context ->
            mErrors?.let {
                var message: String? = null
                var title = ""
                if (!error.pullChangesErrors.isNullOrEmpty() || !error.pushChangesErrors.isNullOrEmpty()) {
                    title = "" + context.getString(resid) + ":"
                    error.pullChangesErrors?.let {
                        // When both pull and push entries exist, the push text is assigned last
                        // and replaces the pull text.
                        message = error.getPullErrors(it, context)
                    }
                    error.pushChangesErrors?.let {
                        message = error.setSyncErrors(it, context)
                    }
                    it.setDialogBodyWithTitle(title, message ?: "")
                    return
                }
                if (!error.pullChangesWarnings.isNullOrEmpty() || !error.pushChangesWarnings.isNullOrEmpty()) {
                    title = "" + context.getString(resid) + ":"
                    error.pullChangesWarnings?.let {
                        message = error.getPullWarnings(it, context)
                    }
                    error.pushChangesWarnings?.let {
                        message = error.getSyncWarnings(it, context)
                    }
                    it.setDialogBodyWithTitle(title, message ?: "")
                    return
                }

                // When the request is rate limited, each device group named in the error gets its
                // own line, followed by the rate limit text.
                if (error.rateLimited == true) {
                    title = "" + context.getString(resid) + ":"
                    var throttleLimiterString = ""
                    if (error.envoys != null) {
                        throttleLimiterString =
                            throttleLimiterString + context.getString(R.string.envoys) + "\n"
                    }

                    if (error.encharges != null) {
                        throttleLimiterString =
                            throttleLimiterString + context.getString(R.string.encharges) + "\n"
                    }
                    if (error.solrovo != null) {
                        throttleLimiterString =
                            throttleLimiterString + context.getString(R.string.solrovo) + "\n"
                    }
                    message = context.getString(R.string.rate_limit)
                    it.setDialogBodyWithTitle(title, "" + throttleLimiterString + message)
                    return
                }

                error.message?.let { message ->
                    val title = "" + context.getString(resid) + ":"
                    it.setDialogBodyWithTitle(title, message)
                    return
                }

                error.error?.let { message ->
                    val title = "" + context.getString(resid) + ":"
                    it.setDialogBodyWithTitle(title, message)
                }
            }
        }
    }

}
