package com.dalvaza.installer.synchronization

import android.annotation.SuppressLint
import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AssignArrayRequest
import com.dalvaza.installer.model.data.CreateArrayRequest
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PCUSyncErrorResponse
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenCreateOrUpdateRequest
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.google.gson.Gson
import java.io.File
import timber.log.Timber

// Pushes microinverter arrays and non-Dalvaza PV inverters that were created or changed offline
// to the server and reports the outcome.
@SuppressLint("MissingPermission")
class ITKSyncPush(private val mContext: Context) {
    private var syncServerError: PCUSyncErrorResponse? = null


    private fun createMicroinverterArraysOnline(enSystem: EnSystem, dbHelper: DatabaseHelper?) {
        enSystem.arrays?.forEach { array ->
            var observerMessage = mContext.getString(R.string.adding_microinverters_arrays)
            // Arrays deleted offline are never sent; they fall to the last branch and are only
            // removed from the database.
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
                        ?.createNewArray(systemId = enSystem.systemId, payload = request)
                val response = createNewArray?.executeRequest()
                if (response?.isSuccessful == true) {
                    // The local row is removed before the server's arrays are stored, so the
                    // offline copy is replaced by the server records rather than kept beside them.
                    dbHelper?.systemDao()?.deleteArray(array)
                    response.body()?.arrays?.forEach {
                        it.systemId = enSystem.systemId
                        array.createdOffline = false
                        array.updatedOffline = false
                    }
                    response.body()?.arrays?.let { dbHelper?.systemDao()?.storeArrays(it) }
                }
                response
            } else if (
                array.updatedOffline &&
                !deviceDeleted(array.deletedOfflineFrom)
            ) {
                observerMessage = mContext.getString(R.string.assigning_microinverters_arrays)
                val request = AssignArrayRequest(array.provisionedEnvoy, viewIds = array.modules)

                val assignMicroinverterArray =
                    OAuth2ApiClientHelper.getInstance(mContext)?.assignMicroinverterArray(
                        systemId = enSystem.systemId,
                        arrayId = array.id?.toInt() ?: 0,
                        request
                    )
                // This branch yields Unit rather than a response, so the outcome check below sees
                // no response and logs that the api was not called, even when the assign request
                // ran.
                assignMicroinverterArray?.executeRequest()?.apply {
                    if (isSuccessful) {
                        dbHelper?.systemDao()?.deleteArray(array)
                        val modules = body()?.modules
                        array.run {
                            systemId = enSystem.systemId
                            // The server's module list replaces the local one, so a body without
                            // modules leaves the array with null modules.
                            this.modules = modules
                            createdOffline = false
                            updatedOffline = false
                            dbHelper?.systemDao()?.updateArray(this)
                        }
                    }
                }
            } else {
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
                    // errorBody().string() consumes the stream, so the body is read once and
                    // passed on.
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
        val pendingMainList = enSystem.nonDalvazaPvs?.toMutableList() ?: mutableListOf()
        val groupedPayloadMap = hashMapOf<String?, NonDalvazaLanveDex>()
        enSystem.nonDalvazaPvs.orEmpty().forEach {
            // An inverter marked deleted goes to deletedList even if it was also created or
            // updated offline; unchanged inverters stay in pendingMainList and are written back
            // untouched.
            if ((!it.createdOffline && !it.updatedOffline) || deviceDeleted(it.deletedOfflineFrom)) {
                if (deviceDeleted(it.deletedOfflineFrom)) {
                    deletedList.add(it)
                    pendingMainList.remove(it)
                }
            } else {
                it.serialNumberImage?.apply {
                    val file = imageFilePath?.let { filePath -> File(filePath) }
                    // The image is sent inline as Base64; the file is read here, before the
                    // request, and deleted only after a successful response.
                    data = NonDalvazaLanveDexUtils.toBase64(file)
                    Timber.i("#ITKSync: pv serialNo: ${it.serialNumber}, file exists: ${file?.exists()}")
                }
                mainList.add(it)
                // The payload is keyed by serial number so server results can be matched back to
                // their image files; two inverters with the same serial keep only the last one in
                // this map.
                groupedPayloadMap[it.serialNumber] = it
                pendingMainList.remove(it)
            }
        }

        // delete the list of non dalvaza pv inverter which are marked for deletion.
        if (deletedList.isNotEmpty()) {
            // The deletion is saved before the push, so it persists even if the request below
            // fails.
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
                    // If the body has no pvDevices, the payload entries sent are stored back as
                    // the synced records, so local state still clears the offline flags.
                    val serverResponseData = response.body()?.pvDevices ?: groupedPayloadMap.values

                    for (item in serverResponseData) {
                        // A server item whose serial was not sent has no match, and no local file
                        // is removed for it.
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
                        updatedPendingList.add(item)
                    }


                    // updatedPendingList holds the untouched inverters plus the synced ones; if
                    // both are empty the system is not rewritten.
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

                    // A duplicate-device error is not recorded as a sync error, though the
                    // notification still reports failure.
                    if (duplicateDeviceError(errorBody, DeviceType.NON_DALVAZA_PV).not()) {
                        try {
                            val errorResponse = getErrorResponse(errorBody)
                            Timber.i("#ITKSync: error code **** $errorCode ${errorResponse.errors}")
                            // On 422 the body is parsed again as a PCUSyncErrorResponse, kept in
                            // syncServerError and used to add or remove serial numbers locally.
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


                            // Any exception from parsing or the local update is only logged, so
                            // one bad error body never stops the sync.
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




}
