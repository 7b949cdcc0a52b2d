/*
 * Keeps the load-control kits (QuaviLio) of a system in step between the local database, the
 * server API and a directly reached Envoy, and reports each outcome through LiveData fields that
 * observers watch. Retiring a kit goes through deleteDevices when working against the server, or
 * through deleteQuaviLioFromEnvoy when talking to the Envoy. Both end in updateLocalDatabase,
 * which edits the stored kit list and then the system row. updateEnvoySelection moves a kit to
 * another Envoy: online it calls the server first, and offline it saves locally with
 * updatedOffline set. The store methods fetch a cart URL and a price and post transaction details;
 * database work runs on Dispatchers.IO and switches back to Main before any LiveData is set.
 */
package com.dalvaza.installer.view.systems.daltenor.quavilio

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.NewDeviceRequest
import com.dalvaza.installer.core.data.enstore.EnStoreCartURL
import com.dalvaza.installer.core.data.enstore.EnstorePricing
import com.dalvaza.installer.core.data.enstore.EnstorePurchase
import com.dalvaza.installer.core.data.enstore.EnstoreTransactionDetails
import com.dalvaza.installer.model.data.DeviceResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.devices.QuaviLio
import com.dalvaza.installer.model.data.devices.Scanned
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.data.envoy.EnvoyLoadControlKits
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.view.systems.EnvoyInventoryRepo
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Headers
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import timber.log.Timber

/**
 * Uses the inherited loading, networkError, systemData, isPhoneEnvoyConnected, setLoading and
 * setError; loading holds the progress text shown, and a null value clears it.
 */
class QuaviLioRepo : EnvoyInventoryRepo() {
    /**
     * Set only from the "message" field of a 422 response in deleteDevices, so it carries the
     * server's own text rather than a localized string.
     */
    val deviceDeletedError: MutableLiveData<String> = MutableLiveData()
    /**
     * Every retire path that succeeds, including the 404 case in deleteQuaviLioFromEnvoy, posts a
     * localized message here that names the load control kit.
     */
    val deviceDeleted = MutableLiveData<String>()
    /**
     * Posted only after an online Envoy change has also been saved locally; the offline path
     * reports through setError instead.
     */
    val changeEnvoyLoadControlApiState = MutableLiveData<String>()
    /**
     * Both store fields are set to null on failure, so observers must treat null as "no result".
     */
    val carturl: MutableLiveData<String> = MutableLiveData<String>()
    val pricing: MutableLiveData<Double> = MutableLiveData<Double>()
    /**
     * isPhoneEnvoyConnected becomes true when EnvoyHelper.checkAPMode returns any non-null result
     * for the given envoys; a null envoys list is passed through as is.
     */
    fun checkSelrobex(context: Context , envoys: MutableList<Envoy>?) {
        isPhoneEnvoyConnected.value = EnvoyHelper.checkAPMode(context, envoys) != null
    }

    /**
     * Takes one of three routes: online with an offline-created local kit, online against the
     * server, or fully offline; each one finishes by clearing loading and posting deviceDeleted.
     */
    fun deleteDevices(context: Context, serialNumber: String, system: EnSystem) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            loading.value = context.getString(R.string.retiring)
            // A kit created offline was never sent to the server, so it is removed only locally;
            // isOnline false makes updateLocalDatabase drop createdOffline matches outright. This
            // branch writes the database on the calling thread, unlike the other two.
            if (getDeleteQuaviLioItems(context, system.systemId, serialNumber).isNotEmpty()) {
                updateLocalDatabase(context, system, serialNumber, false)
                loading.value = null
                deviceDeleted.value =
                    context.getString(R.string.devices_retire_success, context.getString(R.string.load_control_kit))
            } else {
                val service: Call<ResponseBody?>? = OAuth2ApiClientHelper.getInstance(context)?.deleteQuaviLio(system.systemId, listOf(serialNumber))
                service?.enqueue(object : ApiCallback<ResponseBody?>() {
                    override fun onSuccess(data: ResponseBody?, headers: Headers) {
                        Timber.i("Deleting IQ Load control from Enlighten : Success")
                        // isOnline true removes every match whatever its flags, because the server
                        // has already deleted the kit.
                        CoroutineScope(Dispatchers.IO).launch{
                            updateLocalDatabase(context, system, serialNumber, true)
                            withContext(Dispatchers.Main) {
                                loading.value = null
                                deviceDeleted.value =
                                    context.getString(R.string.devices_retire_success, context.getString(R.string.load_control_kit))
                            }
                        }

                    }

                    override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                        Timber.i("Deleting IQ Load control from Enlighten : Failed")
                        loading.value = null
                        // Only a 422 whose body parses as JSON with a "message" key sets
                        // deviceDeletedError; other error codes just clear loading.
                        if (errorCode == 422) {
                            try {
                                val json: JSONObject = JSONObject(data.toString())
                                if (json.has("message")) {
                                    deviceDeletedError.value = json.get("message").toString()
                                }
                            } catch (e: Exception) {
                                deviceDeleted.value = null.toString()

                            }
                        }
                    }

                })
            }
        } else {
            // With isOnline false, a kit that was already synced stays in the list with
            // deletedOfflineFrom set to the system id, so it can be deleted later.
            CoroutineScope(Dispatchers.IO).launch {
                updateLocalDatabase(context, system, serialNumber, false)
                withContext(Dispatchers.Main){
                    loading.value = null
                    deviceDeleted.value = context.getString(R.string.devices_retire_success, context.getString(R.string.load_control_kit))
                }
            }
        }
    }

    /**
     * Sends the Envoy the current kit list minus this serial through addLoadControlkits. For
     * example, scanned kits A, B and C with B retired send A and C.
     */
    fun deleteQuaviLioFromEnvoy(context: Context, system: EnSystem, serialNumber: String){
        // The list comes from the in-memory system, not the database; if quaviLio or scanned is
        // null, null is passed to the converter.
        val list = system.quaviLio?.scanned?.filterTo(ArrayList()){
            serialNumber != it.serial_number
        }
        loading.value = context.getString(R.string.retiring)
        val envoyQuaviLioList = EnvoyLoadControlKits.convertSystemQuaviLioToEnvoy(list)
        val service = EnvoyApiClientHelper.getClient(context)?.addLoadControlkits(envoyQuaviLioList)
        service?.enqueue(object : ApiCallback<ResponseBody?>(){
            override fun onSuccess(data: ResponseBody?, headers: Headers) {
                CoroutineScope(Dispatchers.IO).launch{
                    // The default isOnline false applies here, so a kit not created offline is
                    // flagged with deletedOfflineFrom rather than removed.
                    updateLocalDatabase(context, system, serialNumber)
                    withContext(Dispatchers.Main) {
                        loading.value = null
                        deviceDeleted.value = context.getString(R.string.devices_retire_success_ap_mode, context.getString(R.string.load_control_kit))
                    }
                }
            }

            override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                Timber.i("deleteQuaviLioFromEnvoy : code :$errorCode")
                // A 404 is handled like success, but posts the plain retire message instead of the
                // AP-mode one.
                if(errorCode == 404){
                    CoroutineScope(Dispatchers.IO).launch{
                        updateLocalDatabase(context, system, serialNumber)
                        withContext(Dispatchers.Main) {
                            loading.value = null
                            deviceDeleted.value = context.getString(R.string.devices_retire_success, context.getString(R.string.load_control_kit))
                        }
                    }

                }else {
                    loading.value = null
                    deviceDeleted.value = null.toString()
                }
            }

        })
    }

    /**
     * Returns the kits with this serial that have createdOffline set, read from the database. The
     * list is empty when there are none, or when the database or its kit record is unavailable;
     * deleteDevices uses that emptiness to choose its route.
     */
    fun getDeleteQuaviLioItems(context: Context, systemId: Long, serialNumber: String): ArrayList<Scanned> {
        val filteredInfoList = ArrayList<Scanned>()
        val quaviLio: QuaviLio? = DatabaseHelper.getInstance(context)?.systemDao()?.fetchQuaviLioById(systemId)
        val list = quaviLio?.scanned?.filterTo(ArrayList()){
            serialNumber == it.serial_number
        }
        list?.forEach { loadControl ->
            if (loadControl.createdOffline)
                filteredInfoList.add(loadControl)
        }
        return filteredInfoList
    }

     /**
      * When online, details must be non-null: the !! throws before any request is made.
      */
     fun getQuaviLioCartURL(context: Context, systemId: Long, details: EnstorePurchase?) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val service =
                OAuth2ApiClientHelper.getInstance(context)?.getcarturl(systemId, details!!)
            service?.enqueue(object : ApiCallback<EnStoreCartURL?>() {
                override fun onSuccess(data: EnStoreCartURL?, headers: Headers) {
                    Timber.i("URL fetched successfully from ECOM")
                    setLoading()
                    // A fixed redirect_url parameter is appended to the returned cart_url with
                    // "&".
                    carturl.setValue(data?.cart_url+"&redirect_url=https://shop.example")
                }

                override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                    Timber.i("Failed to get URL from ECOM")
                    setLoading()
                    carturl.value = null
                }

            })
        } else  networkError.value = context.getString(R.string.network_unavailable)

    }

     /**
      * Uses the store client instead of the main one. The offline branch also sets pricing to
      * null, so an observer waiting for a price still receives a value.
      */
     fun getpricing(context: Context) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            setLoading(context.getString(R.string.loading))
            val service =
                OAuth2ApiClientHelper.getStoreInstance(context)?.getpricing()
            service?.enqueue(object : ApiCallback<EnstorePricing?>() {
                override fun onSuccess(data: EnstorePricing?, headers: Headers) {
                    Timber.i("Fetching Load Control Kit Pricing Success, Response")
                    setLoading()
                    pricing.setValue(data?.price)
                }

                override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                    Timber.i("Fetching Load Control Pricing Failed, Code : $errorCode , Response : $data")
                    setLoading()
                    pricing.value = null
                }

            })
        } else {
            networkError.value = context.getString(R.string.network_unavailable)
            pricing.value = null
        }
    }

     /**
      * Makes no connectivity check and reports no result. Success and failure are only logged, and
      * loading is cleared in both cases; isFinal is passed to the API unchanged.
      */
     fun sendtransactiondetails(
        context: Context,
        isFinal: Boolean,
        details: EnstoreTransactionDetails
    ) {
        setLoading(context.getString(R.string.loading))
        val service =
            OAuth2ApiClientHelper.getInstance(context)?.sendTransactionDetails(isFinal, details)
        service?.enqueue(object : ApiCallback<ResponseBody?>() {
            override fun onSuccess(data: ResponseBody?, headers: Headers) {
                Timber.i("Sending Load Control Kit Transaction Details Success")
                setLoading()
            }

            override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                Timber.i("Sending Load Control Kit Transaction Details Failed")
                setLoading()
            }

        })
    }

    /**
     * Builds a one-item request assigning the kit's serial and part number to newEnvoySN, which
     * may be null.
     */
    fun updateEnvoySelection(context: Context, loadControl: Scanned, newEnvoySN: String?, ) {
        val devicesSend = ArrayList<NewDeviceRequest>()
        val deviceSend = NewDeviceRequest(
            loadControl.serial_number, loadControl.part_number, newEnvoySN
        )
        devicesSend.add(deviceSend)
        // Returns before any call or loading change when the Envoy is unchanged; for example, a
        // kit already on Envoy X with newEnvoySN X exits here and the request list is discarded.
        if (loadControl.envoy_serial_number == newEnvoySN) return

        if (NetworkUtility.isDeviceOnLine(context)) {
            // When systemData has no value, system id 0 is sent.
            val service = OAuth2ApiClientHelper.getInstance(context)?.addDevices(
                    systemData.value?.systemId ?: 0L,
                    OAuth2ApiClientHelper.Device.LOAD_CONTROL_KIT.endPoint,
                    devicesSend
            )
            loading.value = context.getString(R.string.loading)
            service?.enqueue(object : ApiCallback<List<DeviceResponse>?>() {
                override fun onSuccess(data: List<DeviceResponse>?, headers: Headers) {
                    try {
                        // A null or empty response skips all of the processing below.
                        if ((data?.size ?: 0) > 0) {
                            val deviceList: HashMap<Int, LinkedList<DeviceResponse>> =
                                HashMap<Int, LinkedList<DeviceResponse>>()
                            for (device in data!!) {
                                // Responses without a device type are skipped
                                val type = device.deviceType?.toInt() ?: continue
                                var list: LinkedList<DeviceResponse>? =
                                    deviceList[type]

                                if (list == null) {
                                    list = LinkedList<DeviceResponse>()
                                    deviceList[type] = list
                                }
                                list.add(device)
                            }

                            val serialNumList: HashMap<String, SerialNumber> =
                                HashMap<String, SerialNumber>()
                            // Responses are grouped by device type. Each non-empty group launches
                            // its own local save, so responses of two types trigger two saves of
                            // the same change.
                            for (deviceType in deviceList.keys) {
                                if ((deviceList[deviceType]?.size ?: 0) > 0) {
                                    for (device in deviceList[deviceType]!!) {
                                        // serialNum!! throws on a response without a serial; the
                                        // catch below turns that into the update-failed dialog.
                                        serialNumList[device.serialNum!!] = SerialNumber(
                                            device.serialNum,
                                            systemData.value?.systemId,
                                            envoySerialNumber =  loadControl.envoy_serial_number,
                                            phaseNum = device.phaseNum,
                                            sysName = systemData.value?.systemName
                                        )
                                    }
                                    // With a null newEnvoySN the server call still happens, but no
                                    // local record is changed.
                                    if(newEnvoySN != null)
                                        systemData.value?.let {
                                            CoroutineScope(Dispatchers.IO).launch {
                                                updateEnvoySelectionQuaviLio(context, it, loadControl.serial_number, newEnvoySN,false)
                                                withContext(Dispatchers.Main) {
                                                    // postValue is used even though this already runs on
                                                    // Main.
                                                    setLoading();                                          changeEnvoyLoadControlApiState.postValue(context.getString(R.string.envoy_changed_successfully))
                                                }
                                            }
                                      }

                                } else {
                                    loading.value = null
                                    setError(
                                        context.getString(R.string.unable_to_update_devices), java.lang.Exception(
                                            data.toString()
                                        ),
                                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                                    )

                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Any exception in processing the response, including the !! checks,
                        // clears loading and shows the update-failed dialog.
                        loading.value = null
                        setError(
                            context.getString(R.string.unable_to_update_devices), e,
                            ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                        )
                    }
                }

                override fun onError(errorCode: Int, data: Any?, headers: Headers?) {
                    val errorMessage = context.getString(R.string.unknown_error)
                    // ServerHelper.formatError builds the message from the response body, with
                    // unknown_error as the fallback and the system name as context.
                    val message = ServerHelper.formatError(context, data, errorMessage, systemData.value?.systemName)
                    loading.value = null
                    setError(
                        message, java.lang.Exception(
                            data.toString()
                        ),
                        ErrorShow.DIALOG, ErrorType.ENLIGHTEN
                    )

                }

            })
        } else {
            // Offline, the change is saved locally with updatedOffline set so it can be synced
            // later. The user then gets an error stating that it will sync later,
            // not a success message.
            CoroutineScope(Dispatchers.IO).launch {
                // A null newEnvoySN saves nothing, but the will-sync-later error is still shown.
                if(newEnvoySN != null)
                systemData.value?.let {
                    updateEnvoySelectionQuaviLio(context, it, loadControl.serial_number, newEnvoySN , true)
                }
                withContext(Dispatchers.Main) {
                    setLoading()
                    setError( context.getString(R.string.envoy_changed_but_connection_error_will_sync_later), type = ErrorType.NETWROK, errorSubType = ErrorSubType.LOADCONTROL_CHANGE_ENVOY)
                }
            }
        }
    }

    /**
     * Sets envoy_serial_number on every kit in system.quaviLio with this serial, then saves
     * the system and the kit record. The list is taken from the in-memory system, not re-read from
     * the database. The offline flags are only ever set here, never cleared.
     */
    private fun updateEnvoySelectionQuaviLio(context: Context, system: EnSystem, loadControlSerialNumber: String?, envoySn: String?, isCreatedOffline: Boolean){
       // When the database or its DAO is unavailable, the method returns without changing the kits
       // or saving anything.
       val systemDao = (DatabaseHelper.getInstance(context)?.systemDao() ?: return)
        (system.quaviLio?.scanned?.filterTo(ArrayList()){ loadControlSerialNumber == it.serial_number })?.forEach {
            it.envoy_serial_number = envoySn
            if (isCreatedOffline){ it.updatedOffline = true }
        }
        // The system row is written before the kit record; both come from the same in-memory
        // objects.
        systemDao.updateSystem(listOf(system))
        system.quaviLio?.let { systemDao.updateQuaviLio(it) }

    }
    /**
     * Removes one kit serial from the stored kit list and saves both the kit record and the
     * system. Offline (isOnline false) kits created offline are removed outright, and every other
     * match is only marked deletedOfflineFrom with the system id so it stays in the list. Online,
     * every match is removed whatever its flags. The list is read fresh from the database, not
     * from system.quaviLio, and assigned back onto system before the system row is saved.
     */
    fun updateLocalDatabase(context: Context, system: EnSystem, serialNumber: String, isOnline: Boolean = false) {
        // Without a DAO, neither the list nor the system is touched.
        val systemDao = (DatabaseHelper.getInstance(context)?.systemDao() ?: return)
        // A null kit record leaves system.quaviLio set to null in both branches before the system
        // row is saved.
        val quaviLio = systemDao.fetchQuaviLioById(system.systemId)
        if (!isOnline) {
            // Kits created offline are dropped locally; the others are flagged as deleted offline
            val  updatedList = ArrayList<Scanned>()
            // Worked case: stored kits A (createdOffline) and B, with serial A removes A; with
            // serial B, B stays and gets deletedOfflineFrom set to the system id.
            for (loadControl in quaviLio?.scanned?.filterTo(ArrayList()) { serialNumber == it.serial_number } ?: emptyList()) {
                if (loadControl.createdOffline)
                    updatedList.add(loadControl)
                else
                    loadControl.deletedOfflineFrom = system.systemId
            }
            if (updatedList.isNotEmpty())
                // Removal goes through the matched objects taken from the same list, so each one
                // found by the filter is taken out.
                updatedList.forEach { quaviLio?.scanned?.remove(it) }

            quaviLio?.let { systemDao.updateQuaviLio(it) }
            // The freshly read record replaces the system's copy, so the saved system row carries
            // the edited list.
            system.quaviLio = quaviLio
            systemDao.updateSystem(listOf(system))

        } else {
            Timber.i("Load Control Kit deleted ")
            val list = ArrayList<Scanned>()
            // The matches are copied into a separate list first, and then each one is removed from
            // the stored list.
            list.addAll(quaviLio?.scanned?.filterTo(ArrayList()) { serialNumber == it.serial_number } ?: emptyList())
            list.forEach {
                quaviLio?.scanned?.remove(it)
            }
            // Here the system copy is replaced before the kit record is written, the reverse of
            // the offline branch, but both writes receive the same object.
            system.quaviLio = quaviLio
            quaviLio?.let { systemDao.updateQuaviLio(it) }
            systemDao.updateSystem(listOf(system))
        }
    }
}
