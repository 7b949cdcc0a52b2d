package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import androidx.annotation.StringRes
import androidx.collection.LongSparseArray
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.Battery
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.livestatus.LiveStatusFunctionalTestUtil
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {
    private var mSystemId: Long? = null
    private var syncServerError: PCUSyncErrorResponse? = null
    private var systemReferenceFromENL: EnSystem? = null
    // Call back listener
    private var mListener: OnSyncListener? = null
    private var mErrors: ErrorResponse? = null

    /**
     * Passed to OnSyncListener.onFinish as its newIds argument.
     */
    private val newIds = LongSparseArray<Long>()
    private var mSavedSystems: List<EnSystem>? = null

    /**
     * Passed to onFinish as shouldRetry.
     */
    private var shouldRetry = true
    private var networkTimerHandler: Handler? = null
    private var networkTimerRunnable: Runnable? = null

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
        val siteDate = enlSystem.functionalValidationCompletedTime
        val siteDate2 = enlSystem.functionalTestingCompletedTime
        val siteDate3 = enlSystem.integratorGatewayValidationCompletedTime
        Timber.i("#ITKSync: ${"SiteDataManager functionalValidationCompletedTime : $siteDate"}")
        if (LiveStatusFunctionalTestUtil.functionalValidationCompleteSyncRequired(
                mContext,
                system.systemId.toString(), siteDate
            )
        ) {
            val preferencesLastLiveStatusFTDate: Long? =
                PreferencesManager.getInstance(mContext)
                    ?.getSiteDetailsFromPreferencesInteger(system.systemId.toString(), "LIVE_STATUS_FT")
            // When the check asks for a sync but no date is stored, the system keeps its current
            // value.
            preferencesLastLiveStatusFTDate?.let { date ->
                system.functionalValidationCompletedTime = date.toLong()
            }
            Timber.i("#ITKSync: ${"Functional Validation date sync needed to enlighten. $preferencesLastLiveStatusFTDate"}")
        } else {
            Timber.i("#ITKSync: Functional Validation date sync not needed.")
        }
        val preferencesLastLiveStatusFTCompletionDate =
            PreferencesManager.getInstance(mContext)
                ?.getSiteDetailsFromPreferencesInteger(system.systemId.toString(), "LIVE_STATUS_FT_COMPLETE")
                ?: 0L
        // Zero means no completion date is stored; a stored date is pushed only when it is newer
        // than the server's, e.g. stored 1700 vs server 1500 sets 1700.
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
        // Unlike the two dates above, nothing is logged when this sync is not required.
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
        Timber.i("#ITKSync: ${"ErrorCode: ${errorBody.errorCode}"}")

        // Devices whose isValid is null land in neither list and are left untouched.
        val validDevices = errorBody.invalidDevicesList.filter { it.isValid == true }
        val inValidDevices = errorBody.invalidDevicesList.filter { it.isValid == false }
        context?.apply {
            if (validDevices.isNotEmpty()) {
                // Each database write runs on its own IO coroutine and is not awaited, so the
                // caller returns before the local add or delete has finished.
                CoroutineScope(Dispatchers.IO).launch {
                    addOrDeleteDeviceLocally(this@apply, system, validDevices, deviceType, true)
                }
            }
            // Invalid devices are kept locally when the error code falls in the MI error range;
            // only errors outside it delete them.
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
        var description = response?.getMessage(
            mContext,
            R.string.unknown_error
        ) ?: mContext.getString(R.string.unknown_error)
        // A title of zero means no prefix, giving just the message, e.g. "Adding batteries:
        // <message>" versus "<message>".
        if (title != 0) {
            description = "${mContext.getString(title)}: $description"
        }
        // If mErrors or its list is null, the error is silently dropped.
        mErrors?.errors?.add(description)
    }

    private fun compileErrorAndDisplay(errorResponse: okhttp3.ResponseBody?) {
        errorResponse?.let {
            // The body stream is consumed here; a failing parse still records a generic unknown
            // error.
            val errorBody = it.string()
            try {
                val errorResponse = getErrorResponse(errorBody)
                Timber.i("#ITKSync: ${"verifyEnvoyRetireStatusInEnlighten: Error $errorResponse"}")
                // The raw body is kept as syncServerError so it can be handed to the listener in
                // onFinish.
                syncServerError = Gson().fromJson(
                    errorBody,
                    PCUSyncErrorResponse::class.java
                )
                val error = handleSystemSyncError(mContext, errorResponse)
                appendError(0, error)
            } catch (e: Exception) {
                appendError(0, null)
                Timber.e(e, "Exception in verifyEnvoyRetireStatusInEnlighten method")
            }
        } ?: run {
            appendError(0, null)
        }
    }

    private fun createBatteriesOnline(
        deviceRequests: java.util.ArrayList<NewDeviceRequest>,
        updates: java.util.ArrayList<Any?>,
        enSystem: EnSystem,
        dbHelper: DatabaseHelper?
    ) {
        // Both lists are caller-owned buffers reused across device types, so they are emptied
        // first to avoid sending another type's devices.
        deviceRequests.clear()
        updates.clear()
        val devices = java.util.ArrayList<String?>()
        (enSystem.batteries ?: ArrayList()).forEach {
            // A device marked deleted offline is never sent, even if it was also created or
            // updated offline; it is removed from the database instead.
            if ((it.createdOffline || it.updatedOffline) && !deviceDeleted(it.deletedOfflineFrom)) {
                devices.add(it.serialNumber)
                updates.add(it)
            } else if (deviceDeleted(it.deletedOfflineFrom)) {
                dbHelper?.systemDao()?.deleteBattery(it)
            }
        }
        // Requests are built by index, so devices and updates must stay the same length and order;
        // every element added to updates here is a Battery.
        val request: Pair<ArrayList<NewDeviceRequest>, OAuth2ApiClientHelper.Device> =
            Pair(devices
                .mapIndexedTo(ArrayList()) { index, serial ->
                    NewDeviceRequest(
                        serialNumber = serial,
                        partNumber = getPartNumber(DeviceType.AC_BATTERIES),
                        phase = (updates[index] as? Battery)?.selectedPhase,
                        envoyRefId = (updates[index] as? Battery)?.envoyRefId ?: 0
                    )
                }, OAuth2ApiClientHelper.Device.AC_BATTERIES)
        // With nothing to send, no request and no notification are made.
        if (updates.size > 0) {
            updateNotification(
                enSystem.systemName,
                mContext.getString(R.string.adding_batteries)
            )
            val response =
                OAuth2ApiClientHelper.getInstance(mContext)
                    ?.addDevices(
                        enSystemId = enSystem.systemId,
                        deviceType = request.second.endPoint,
                        devices = request.first
                    )
                    ?.executeRequest()
            // A null response, such as a missing client instance, falls through both branches, so
            // no error is appended and the batteries keep their offline flags for the next sync.
            if (response?.isSuccessful() == true) {
                // Clearing the offline flags marks these batteries as synced so later runs skip
                // them.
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
                // The error body can be read only once, so it is kept here and reused for both the
                // duplicate check and the parse.
                val errorBody = response.errorBody()?.string()
                val responseCode = response.code()

                // Duplicate-device errors are not reported to the user; the failure notification
                // is still shown below.
                if (!duplicateDeviceError(errorBody, DeviceType.AC_BATTERIES)) {
                    try {
                        val errorResponse = getErrorResponse(errorBody)
                        // Only a 422 body is parsed as a per-device report, which is then used to
                        // reconcile the local database; other failures only append a generic
                        // error.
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

    interface OnSyncListener {
        fun syncType(type: SyncType?)
        /**
         * Passes the collected ids, accumulated errors, the system, the parsed server error and
         * the retry flag held by this class.
         */
        fun onFinish(
            newIds: LongSparseArray<Long>,
            errorResponse: ErrorResponse?,
            system: EnSystem?,
            serverError: PCUSyncErrorResponse?,
            shouldRetry: Boolean
        )

        /**
         * Finish callback that carries only the error response.
         */
        fun onFinishWithouActions(errorResponse: ErrorResponse?)
    }
}
