package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.widget.Toast
import androidx.collection.LongSparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.EnlightenError
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.TorriLia
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemDao
import com.dalvaza.installer.model.local.database.extender.ExtenderLocalData
import com.dalvaza.installer.model.local.database.generator.Generator
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.NotificationUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.google.gson.Gson
import java.io.IOException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {

    private var networkTimerRunnable: Runnable? = null
    private var networkTimerHandler: Handler? = null

    private var mErrors: ErrorResponse? = null

    private var mListener: OnSyncListener? = null

    /**
     * Returns true when the response should be treated as a per-device duplicate for the given
     * type, appending its messages to the error list under that device heading when a serial
     * number is present; any parse exception returns false.
     */
    private fun duplicateDeviceError(errorBody: String, deviceType: DeviceType): Boolean {
        try {
            // A body Gson cannot map yields null and counts as not a duplicate; a body that maps
            // but has no serial number counts as a duplicate with nothing appended.
            val errorModel = Gson().fromJson(errorBody, EnlightenError::class.java) ?: return false
            when (deviceType) {
                DeviceType.ENVOY -> {
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_envoys, ErrorResponse(errorModel.errorMessages))
                }

                DeviceType.Q_RELAY -> {
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_q_relays, ErrorResponse(errorModel.errorMessages))
                    return true
                }

                DeviceType.MICRO_INVERTERS -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_microinverters,
                        ErrorResponse(errorModel.errorMessages)
                    )
                    return true
                }

                DeviceType.LOAD_CONTROL_KIT -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_load_controller,
                        ErrorResponse(errorModel.errorMessages)
                    )
                    return true
                }

                DeviceType.INTEGRATOR_GATEWAY -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_integrator_gateway,
                        ErrorResponse(errorModel.errorMessages)
                    )
                    return true
                }

                DeviceType.NON_DALVAZA_PV -> {
                    errorModel.serialNum ?: return true
                    appendError(
                        R.string.adding_string_inverters,
                        ErrorResponse(errorModel.errorMessages)
                    )
                    return true
                }

                DeviceType.AC_BATTERIES -> {
                    errorModel.serialNum ?: return true
                    appendError(R.string.adding_batteries, ErrorResponse(errorModel.errorMessages))
                    return true
                }

                else -> return false
            }
            // Only the ENVOY branch falls through to here; the other handled types return from
            // inside their branch.
            return true
        } catch (e: Exception) {
            Timber.e(e, "Exception while getting error for duplicate devices")
            return false
        }
    }

    /**
     * Runs the call synchronously on the current thread, so it must not be used from the main
     * thread; a network IOException becomes null, while other exceptions still propagate.
     */
    private fun <T> executeRequest(call: Call<T>): Response<T>? {
        return try {
            call.execute()
        } catch (e: IOException) {
            Timber.e("IOException - $e \nOccurred while executing request")
            null
        }

    }

    /**
     * Accepts either a single "message" field or an "errorMessages" array; when both are present
     * only "message" is kept, and a JSON body with neither yields an empty list.
     */
    private fun getErrorResponse(errorBody: String?): ErrorResponse {
        val errMessages = ErrorResponse(ArrayList())
        try {
            val jObjError = JSONObject(errorBody)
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
            // A body that is not a JSON object, including null, is kept as a single message with
            // square brackets stripped, so a bare array such as ["a","b"] becomes "a","b" with its
            // quotes left in.
            errMessages.errors.add((errorBody?.replace("[", "") ?: "").replace("]", ""))
        }
        return errMessages
    }

    /**
     * Shows the failure toast, reports the accumulated errors to the listener without any
     * follow-up actions, logs the sync as failed and clears the sync notification and network
     * timer.
     */
    private fun handleError(listener: OnSyncListener?) {
        Utility.showToast(
            mContext, mContext.getString(R.string.sync_failed_try_again_later), Toast.LENGTH_LONG
        )
        listener?.onFinishWithouActions(mErrors)
        ActivationLogUtils.logSiteSyncEvent(mContext, false)
        removeForegroundNotification()
    }

    /**
     * Each branch adds the matched known message again, so that message appears twice in the list;
     * only the first matching message in this order is duplicated, and the same instance is
     * returned.
     */
    private fun handleSystemSyncError(mContext: Context, error: ErrorResponse): ErrorResponse {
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

    /**
     * The progress notification is posted only when no listener is set, since a listener receives
     * the sync state directly instead.
     */
    private fun launchNotification() {
        if (mListener == null) {
            NotificationUtils.createNotificationChannel(
                mContext, R.string.synchronization, NotificationUtils.SYNC_CHANNEL_ID
            )
            val notificationManager = NotificationManagerCompat.from(mContext)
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
     * Also cancels any pending network check so it cannot fire after the sync has ended.
     */
    private fun removeForegroundNotification() {
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(NotificationUtils.SYNC_NOTIFICATION_ID)
        // The runnable is removed but both references are kept; only invokeSyncLambda clears them.
        networkTimerRunnable?.let { runnable ->
            networkTimerHandler?.removeCallbacks(runnable)
        }
    }

    /**
     * Operates on the instance passed in rather than this; when the device is offline it stops the
     * notification and drops the timer so no further checks run.
     */
    private fun invokeSyncLambda(syncPush: ITKSyncPush) {
        if (!NetworkUtility.isDeviceOnLine(syncPush.mContext)) {
            Timber.i("#ITKSync: SYNC-JOB: Stopping the sync, network no longer available!!!!")
            syncPush.removeForegroundNotification()
            syncPush.networkTimerHandler = null
            syncPush.networkTimerRunnable = null
        }
    }

    /**
     * Replaces the local copy of the system with the server response: for each device kind the
     * stored rows are deleted before the response rows are written, so devices missing from the
     * response are removed locally.
     */
    private fun updateDatabase(body: EnSystem?, dbHelper: DatabaseHelper?) {

        if (body == null || dbHelper == null) return
        val systemDao: SystemDao? = dbHelper.systemDao()
        if (systemDao != null) {
            // The stored copy now mirrors the server, so all offline flags are cleared.
            body.locallyStored = true
            body.createdOffline = false
            body.updatedOffline = false

            // The tariff is kept as JSON text because the stored row holds it in that form.
            body.tariffInternal = ServerHelper.gson.toJson(body.tariff)
            DatabaseUtil.checkIfSystemExisting(systemDao, body.systemId)

            // Update the system if it already exists, else store it
            val existingSystem = dbHelper.systemDao().fetchSystemById(body.systemId)
            if(existingSystem != null) {
                systemDao.updateSystem(listOf(body))
            } else {
                systemDao.storeSystemList(listOf(body))
            }


            /* Store Envoys*/
            systemDao.fetchEnvoysById(body.systemId, oldSysId = body.systemId)
                ?.forEach {
                    systemDao.deleteEnvoy(it)
                }
            body.envoys?.let { envoyList ->
                envoyList.forEach {
                    // Each child row is tagged with the system id before storing so later fetches
                    // by id return it.
                    it.systemId = body.systemId
                }
                systemDao.storeEnvoys(envoyList)
            }
            systemDao.fetchIntegratorGatewaysById(body.systemId, oldSysId = body.systemId)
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
                // Saved QR part numbers for each removed inverter are cleared too, so they do not
                // linger for a serial number that is gone.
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

            val qRelays: List<TorriLia> = systemDao.fetchAllTorriLiaById(body.systemId)
            // Only QRelays marked as deleted offline from this system are removed; other stored
            // QRelays are left in place.
            val offlineEntries = ArrayList<TorriLia>()
            qRelays.forEach {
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

            // Only one load control kit is kept per system.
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

            val genOld =
                generatorDao.fetchGeneratorsById(body.systemId, body.systemId)
            genOld?.let {
                Timber.i("#ITKSync: " + "Deleting old generators ${genOld.toJson()}")
                generatorDao.deleteGenerator(it)
            }
            body.generators?.let {
                // The response generator is converted to the local entity shape before insertion
                // and tagged with the system id.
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

            // Null entries in either list are skipped rather than failing the update.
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

    /**
     * Callback contract for a sync run; onFinishWithouActions is the failure path used by
     * handleError.
     */
    interface OnSyncListener {
        fun onFinish(
            newIds: LongSparseArray<Long>?,
            errorResponse: ErrorResponse?,
            system: EnSystem?,
            serverError: PCUSyncErrorResponse?,
            shouldRetry: Boolean
        )

        fun onFinishWithouActions(errorResponse: ErrorResponse?)
        fun syncType(type: SyncType?)
    }

}
