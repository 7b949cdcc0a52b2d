/*
 * Keeps non-Dalvaza PV inverters in step across three places: the server, reached through the
 * OAuth2 client, the site cache in SiteDataManager, and the system row stored in the database. The
 * public save and delete methods call the server when the device is online. On success they update
 * the local copies and post an (action, message) pair to apiResult. When offline, they skip the
 * server and change the local copies instead, flagging entries as created, updated or deleted
 * offline so they can be synchronized later. The Envoy delete goes to the Envoy client instead of
 * the server and then marks the entry through the same local path.
 */
package com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDex
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenCreateOrUpdateRequest
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnlightenResponse
import com.dalvaza.installer.model.data.devices.NonDalvazaLanveDexEnvoyData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import java.io.File
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import timber.log.Timber

/**
 * Repository for non-Dalvaza PV inverters. It extends the Envoy inventory repo and keeps the site
 * cache, the stored system row and the server in step.
 */
class NonDalvazaLanveDexRepo : EnvoyInventoryRepo() {

    val envoyNonDalvazaPvInverters = MutableLiveData<List<NonDalvazaLanveDex>>()

    /**
     * Carries the result of each finished save or delete as the action type paired with a
     * user-facing message; observers tell create, update and delete apart by the first element.
     */
    val apiResult = MutableLiveData<Pair<NonDalvazaLanveDexEditActionType, String>>()


    /*
     * Private functions
     * */


    private fun getErrorMessage(context: Context, response: String?, code: Int): String {

        // A null body wins over every other check, so a 413 with no body still reports the generic
        // unknown error rather than the file-size message.
        if (response == null) {
            return context.getString(R.string.unknown_error)
        }

        // HTTP 413: request entity too large
        if (code == 413) {
            // The file-size message is returned for any 413 response, whatever its body contains.
            return context.getString(R.string.cant_upload_image_max_file_size_exceeded)
        }

        var msg: String? = null

        // A top-level "message" is preferred over "errorMessages". For example,
        // {"errorMessages":["Bad serial"]} yields "Bad serial". A body that is not JSON, or an
        // empty errorMessages array (get(0) throws), is caught and falls through to the generic
        // message.
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.has("message")) {
                msg = jsonObject.optString("message")
            } else if (jsonObject.has("errorMessages")) {
                val jsonArray = jsonObject.optJSONArray("errorMessages")
                msg = jsonArray?.get(0)?.toString()
            }
        } catch (e: Exception) {
            // Ignore this
        }

        if (msg == null) {
            msg = context.getString(R.string.unknown_error)
        }

        return msg
    }


    /**
     * Applies one create or update to the site cache and the stored system row. isOnline decides
     * both the offline flags and whether the picked image is copied for later upload.
     */
    private fun saveNonDalvazaLanveDexLocally(
        context: Context,
        isOnline: Boolean,
        isCreate: Boolean,
        nonDalvazaLanveDex: NonDalvazaLanveDex,
        serialNumberImageFile: File?,
        sysId: Long
    ) {

        var copiedImageFile: File? = null

        // Only when offline is the image copied into the app directory, so it can be uploaded
        // later. The new SerialNumberImage takes its path and size from the copy but its name from
        // the original file. When online, the image on the entity is left as it was.
        if (isOnline.not() && serialNumberImageFile != null) {
            copiedImageFile = FileUtils.copyImageToAppDirectory(context, serialNumberImageFile)
            Timber.i("app offline, image copied to app directory: ${copiedImageFile?.absolutePath}")
            val path = copiedImageFile?.absolutePath
            val serialNumberImagePath = serialNumberImageFile.absolutePath
            val name = FileUtils.getFileName(serialNumberImagePath)
            val size = FileUtils.getFileSizeInBytes(copiedImageFile?.absolutePath)
            nonDalvazaLanveDex.serialNumberImage =
                NonDalvazaLanveDex.SerialNumberImage(null, path, name = name, size = size)
        }

        // Without loaded system data, the method returns before touching the cache or the
        // database, so neither is changed.
        val system = systemData.value ?: return
        if (isCreate) {
            Timber.i("Creating Non-Dalvaza PV Inverter locally")
            // createdOffline is true only for offline saves. The image data is cleared before
            // storing, so only the path, name and size are kept locally.
            nonDalvazaLanveDex.createdOffline = isOnline.not()
            nonDalvazaLanveDex.systemId = sysId
            nonDalvazaLanveDex.serialNumberImage?.data = null
            // The cached list is copied, extended and assigned back as a new list. If there is no
            // site or no list, the chain yields null and the return below skips the database
            // write.
            val existingNonDalvazaPvInverters = SiteDataManager.getInstance().site?.nonDalvazaPvs?.toMutableList()
            existingNonDalvazaPvInverters?.add(nonDalvazaLanveDex)
            val updatedNonDalvazaPvInverters = existingNonDalvazaPvInverters?.toList()
            SiteDataManager.getInstance()?.site?.let { site ->
                site.nonDalvazaPvs = updatedNonDalvazaPvInverters
            }
            updatedNonDalvazaPvInverters?.let { nonDalvazaPvs ->
                system.nonDalvazaPvs = nonDalvazaPvs
            } ?: return
            // store in database
            DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(system))
        } else {
            Timber.i("Updating Non-Dalvaza PV Inverter locally")
            // Same flow as the create branch, but updatedOffline is set instead of createdOffline,
            // and the entry replaces an existing one instead of being appended.
            nonDalvazaLanveDex.updatedOffline = isOnline.not()
            nonDalvazaLanveDex.systemId = sysId
            nonDalvazaLanveDex.serialNumberImage?.data = null
            val existingNonDalvazaPvInverters = SiteDataManager.getInstance().site?.nonDalvazaPvs?.toMutableList()
            // Entries are matched by serial number. A hit is replaced at the same index, so
            // ordering is kept: updating B in [A, B, C] gives [A, B', C]. With no match, the
            // device is appended.
            val index = existingNonDalvazaPvInverters?.indexOfFirst {
                it.serialNumber.equals(nonDalvazaLanveDex.serialNumber)
            } ?: -1
            if (index != -1) {
                existingNonDalvazaPvInverters?.removeAt(index)
                existingNonDalvazaPvInverters?.add(index, nonDalvazaLanveDex)
            } else {
                existingNonDalvazaPvInverters?.add(nonDalvazaLanveDex)
            }
            val updatedNonDalvazaPvInverters = existingNonDalvazaPvInverters?.toList()
            SiteDataManager.getInstance()?.site?.let { site ->
                site.nonDalvazaPvs = updatedNonDalvazaPvInverters
            }
            updatedNonDalvazaPvInverters?.let { nonDalvazaPvs ->
                system.nonDalvazaPvs = nonDalvazaPvs
            } ?: return
            // store in database
            DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(system))
        }
    }


    /**
     * Online, the first entry with each serial number is removed from the list. Offline, the entry
     * stays and is marked with deletedOfflineFrom and systemId, so a later sync can delete it on
     * the server.
     */
    private fun deleteNonDalvazaLanveDexLocally(
        context: Context,
        serialNumbers: ArrayList<String>,
        isOnline: Boolean,
        sysId: Long
    ) {
        val system = systemData.value ?: return
        val existingNonDalvazaPvInverters = SiteDataManager.getInstance().site?.nonDalvazaPvs?.toMutableList()
        // Each serial number affects at most the first matching entry. Serial numbers not in the
        // list are ignored in both modes.
        serialNumbers.forEach { sn ->
            if (isOnline) {
                val index = existingNonDalvazaPvInverters?.indexOfFirst {
                    it.serialNumber.equals(sn)
                } ?: -1
                if (index != -1) {
                    existingNonDalvazaPvInverters?.removeAt(index)
                }
            } else {
                existingNonDalvazaPvInverters?.firstOrNull {
                    it.serialNumber.equals(sn)
                }?.apply {
                    deletedOfflineFrom = sysId
                    systemId = sysId
                }
            }
        }
        // The site cache is given the mutable working list itself, not a copy.
        SiteDataManager.getInstance()?.site?.let { site ->
            site.nonDalvazaPvs = existingNonDalvazaPvInverters
        }
        // A null list, meaning no site or no cached inverters, skips both the system update and
        // the database write.
        existingNonDalvazaPvInverters?.let { nonDalvazaPvs ->
            system.nonDalvazaPvs = nonDalvazaPvs
        } ?: return
        // store in database
        DatabaseHelper.getInstance(context)?.systemDao()?.updateSystem(listOf(system))
    }


    /*
     * Public functions
     * */


    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        Timber.i("connecting to envoy")
        // The statusListener passed in is not handed to the superclass. The listener given instead
        // calls setLoading() when the connection completes, whether or not it succeeded.
        super.connectToEnvoy(context, ip, serialNumber, fetchStatus, isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    setLoading()
                }
            })
    }


    /**
     * Online, the device is sent to the server, and the local copies change only after a
     * successful response. Offline, it is stored locally as pending and the user is told it will
     * sync later.
     */
    fun saveNonDalvazaLanveDex(
        context: Context,
        nonDalvazaLanveDex: NonDalvazaLanveDex,
        serialNumberImageFile: File?,
        isCreate: Boolean,
        sysId: Long
    ) {

        if (NetworkUtility.isDeviceOnLine(context)) {

            setLoading(context.getString(R.string.loading))

            // The request body holds a list, here with exactly one device.
            val nonDalvazaLanveDexEnlightenCreateOrUpdateRequest =
                NonDalvazaLanveDexEnlightenCreateOrUpdateRequest(pvDevices = mutableListOf(nonDalvazaLanveDex))

            OAuth2ApiClientHelper.getInstance(context)?.addOrUpdateNonDalvazaPvInverters(
                    id = sysId,
                    lanveDexRequest =
                    nonDalvazaLanveDexEnlightenCreateOrUpdateRequest
                )?.enqueue(object : ApiCallback<NonDalvazaLanveDexEnlightenResponse>() {
                    // On failure, nothing is stored locally; the parsed message goes to errorText.
                    override fun onError(code: Int, response: Any?, headers: Headers?) {
                        Timber.i("Save Non-Dalvaza PV Inverter : Failed")
                        setLoading()
                        errorText.postValue(
                            getErrorMessage(context, response?.toString(), code)
                        )
                    }

                    override fun onSuccess(
                        response: NonDalvazaLanveDexEnlightenResponse?,
                        headers: Headers
                    ) {
                        Timber.i("Save Non-Dalvaza PV Inverter : Success")
                        setLoading()
                        // After a successful save, isOnline = true, so neither offline flag is set
                        // and no image is copied.
                        saveNonDalvazaLanveDexLocally(
                            context = context,
                            isOnline = true,
                            isCreate = isCreate,
                            nonDalvazaLanveDex = nonDalvazaLanveDex,
                            serialNumberImageFile = serialNumberImageFile,
                            sysId = sysId
                        )
                        // A device addition is logged for updates as well as creates.
                        ActivationLogUtils.logDeviceAddition(
                            context = context,
                            deviceType = DeviceType.NON_DALVAZA_PV,
                            deviceSerialNumber = nonDalvazaLanveDex.serialNumber,
                            deviceName = "Non Dalvaza PV",
                            envoySerialNumber = nonDalvazaLanveDex.envoySerialNumber
                        )
                        // postValue is used, so these results can be posted from any thread.
                        apiResult.postValue(
                            if (isCreate) {
                                Pair(
                                    NonDalvazaLanveDexEditActionType.CREATE,
                                    context.getString(
                                        R.string.string_inverter_added_success_desc
                                    )
                                )
                            } else {
                                Pair(
                                    NonDalvazaLanveDexEditActionType.UPDATE,
                                    context.getString(
                                        R.string.string_inverter_updated_success_desc
                                    )
                                )
                            }
                        )
                    }
                })

        } else {

            // In the offline path, networkError is posted and apiResult still reports the action,
            // with a message saying it will be synchronized later.
            setLoading()
            networkError.postValue(context.getString(R.string.network_unavailable))
            saveNonDalvazaLanveDexLocally(
                context = context,
                isOnline = false,
                isCreate = isCreate,
                nonDalvazaLanveDex = nonDalvazaLanveDex,
                serialNumberImageFile = serialNumberImageFile,
                sysId = sysId
            )
            apiResult.postValue(
                Pair(
                    if (isCreate){ NonDalvazaLanveDexEditActionType.CREATE} else{ NonDalvazaLanveDexEditActionType.UPDATE },
                    context.getString(
                        R.string.string_inverter_saved_but_there_was_a_connection_error_it_will_be_synchronized_later
                    )
                )
            )
        }

    }


    /**
     * Retires one or more inverters by serial number, on the server when online or by marking them
     * for later deletion when offline. The listener is told about the server outcome only; it is
     * not called on the offline path.
     */
    fun deleteNonDalvazaPv(
        context: Context,
        serialNumbers: ArrayList<String>,
        sysId: Long,
        callCompleteListener: CallCompleteListener<ResponseBody>? = null
    ) {

        if (NetworkUtility.isDeviceOnLine(context)) {

            setLoading(context.getString(R.string.loading))

            // The serial numbers are copied into an ArrayList<String?> to match the client's
            // parameter type.
            OAuth2ApiClientHelper.getInstance(context)?.deleteNonDalvazaPvInverters(
                id = sysId,
                serialNumbers = ArrayList<String?>(serialNumbers)
            )?.enqueue(object : ApiCallback<ResponseBody?>() {
                // These LiveData updates use value (setValue) rather than postValue, so this
                // callback and the offline branch must run on the main thread.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Delete Non-Dalvaza PV Inverter : Failed")
                    setLoading()
                    errorText.value = getErrorMessage(context, response?.toString(), code)
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Delete Non-Dalvaza PV Inverter : Success")
                    setLoading()
                    // The listener is notified before the entries are removed locally and before
                    // apiResult is set.
                    callCompleteListener?.onComplete(true, response)
                    deleteNonDalvazaLanveDexLocally(context, serialNumbers, true, sysId)
                    apiResult.value = Pair(
                        NonDalvazaLanveDexEditActionType.DELETE,
                        context.getString(
                            R.string.devices_retire_success,
                            context.getString(R.string.string_inverter),
                        )
                    )
                }
            })

        } else {

            setLoading()
            networkError.value = context.getString(R.string.network_unavailable)
            deleteNonDalvazaLanveDexLocally(context, serialNumbers, false, sysId)
            // The user message joins the network-unavailable text and the deferred-deletion text
            // with ", ".
            apiResult.value = Pair(
                NonDalvazaLanveDexEditActionType.DELETE,
                context.getString(R.string.network_unavailable) + ", " +
                    context.getString(
                        R.string.devices_will_be_deleted_soon,
                        context.getString(R.string.string_inverter),
                    )
            )

        }
    }


    /**
     * Asks the Envoy to delete one inverter by serial number. There is no internet check here,
     * unlike the server-side delete.
     */
    fun deleteNonDalvazaPvFromEnvoy(
        context: Context,
        nonDalvazaLanveDex: NonDalvazaLanveDex,
        sysId: Long,
        callCompleteListener: CallCompleteListener<NonDalvazaLanveDexEnvoyData>? = null
    ) {

        setLoading(context.getString(R.string.loading))

        EnvoyApiClientHelper.getClient(context)
            ?.deleteNonDalvazaLanveDex(serialNumber = nonDalvazaLanveDex.serialNumber)
            ?.enqueue(object : ApiCallback<NonDalvazaLanveDexEnvoyData>() {
                // Failures go through setError with ErrorShow.NONE and ErrorType.ENVOY, and
                // errorText is not set. The response text becomes the message of the wrapped
                // Exception.
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Delete Non-Dalvaza PV Inverter from Envoy : Failed")
                    setLoading()
                    setError(
                        context.getString(R.string.unknown),
                        Exception(response?.toString()),
                        ErrorShow.NONE,
                        ErrorType.ENVOY
                    )
                    callCompleteListener?.onComplete(false, null)
                }

                override fun onSuccess(
                    response: NonDalvazaLanveDexEnvoyData?,
                    headers: Headers
                ) {
                    Timber.i("Delete Non-Dalvaza PV Inverter from Envoy : Success")
                    setLoading()
                    callCompleteListener?.onComplete(true, response)
                    // isOnline = false is passed, so the entry is kept and marked
                    // deletedOfflineFrom instead of being removed, which leaves the server-side
                    // deletion for a later sync.
                    deleteNonDalvazaLanveDexLocally(
                        context, arrayListOf(nonDalvazaLanveDex.serialNumber), false, sysId
                    )
                    apiResult.value = Pair(
                        NonDalvazaLanveDexEditActionType.DELETE,
                        context.getString(
                            R.string.devices_retire_success,
                            context.getString(R.string.string_inverter),
                        )
                    )
                }
            })
    }

}
