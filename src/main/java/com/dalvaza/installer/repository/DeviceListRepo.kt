/*
 * Loads the devices of one site and publishes them through deviceList LiveData, choosing which
 * remote fetches to run from deviceType. Inherited callback-style fetches are wrapped in
 * suspendCoroutine so that a coroutine on Dispatchers.IO can wait for them: in parallel after an
 * Envoy connection, and one after another in getDeviceList. When the waits end, work moves to the
 * main thread, where the list for the current deviceType is read from SiteDataManager's site and
 * posted, and setLoading is called. deviceType and isForceRequest are shared state that callers
 * set before a run, and isForceRequest is cleared when each run finishes.
 */
package com.dalvaza.installer.repository

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.model.data.ActivationData
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.envoy.EnsemblePairingStatus
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.UpdateLocalDatabaseRunnable
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.suspendCoroutine

/**
 * Set deviceType before calling connectToEnvoy or getDeviceList, because both read it inside their
 * coroutines rather than when they are called.
 */
class DeviceListRepo : SiteDataRepo() {
    /**
     * Chooses both the set of fetches in connectToEnvoy and which site list is published; null
     * runs only the plain inventory fetch and publishes null.
     */
    var deviceType: DeviceType? = null
    /**
     * Passed to each flagged fetch in connectToEnvoy and reset to false at the end of both flows,
     * so a forced refresh applies to one run only.
     */
    var isForceRequest = false

    // Creating LiveData
    var deviceList: MutableLiveData<List<Device>?> = MutableLiveData()

    /**
     * After a successful connection, fetches the data the current deviceType needs and then
     * publishes its device list; a failed connection does nothing further here.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        isManualEntry: Boolean,
        listener: StatusListener?
    ) {
        // isManualEntry is always sent to super as false, whatever the caller passed.
        super.connectToEnvoy(context, ip, serialNumber, false, object : StatusListener {
            override fun onComplete(success: Boolean) {
                if (success) {
                    // Each successful connection starts a new scope on the IO dispatcher, and
                    // nothing in this class keeps or cancels it.
                    CoroutineScope(Dispatchers.IO).launch {
                        when (deviceType) {
                            DeviceType.ENCHARGE, DeviceType.SOLROVO -> {   // For Encharge or Solrovo devices fetch the ensemble data
                                val ensembleInventory = async {
                                    suspendCoroutine { cont ->
                                        fetchEnsembleInventory(
                                            context,
                                            isForceRequest,
                                            object : CallCompleteListener<Any?> {
                                                override fun onComplete(success: Boolean?, obj: Any?) {
                                                    // Resumes exactly once per callback; a null or
                                                    // non-list result resumes with null inside
                                                    // the coroutine, and a listener that never calls
                                                    // back leaves this async suspended forever.
                                                    cont.resumeWith(Result.success(obj as? List<*>))
                                                }
                                            })
                                    }
                                }
                                // Unlike the other fetches, pairing status takes no isForceRequest
                                // flag; a result that is not an EnsemblePairingStatus resumes with
                                // null.
                                val ensemblePairing = async {
                                    suspendCoroutine { cont ->
                                        fetchEnsemblePairingStatus(context, object : CallCompleteListener<Any?> {
                                            override fun onComplete(success: Boolean?, obj: Any?) {
                                                cont.resumeWith(Result.success(obj as? EnsemblePairingStatus))
                                            }
                                        })
                                    }
                                }

                                // The awaited values are discarded; awaiting only ensures both
                                // callbacks have returned before the list is read from
                                // SiteDataManager.
                                ensembleInventory.await()
                                ensemblePairing.await()
                            }
                            else -> // Otherwise fetch followings.
                            {
                                // Inventory runs for every non-ensemble type, including a null
                                // deviceType, and is awaited last so that it overlaps the
                                // micro-inverter requests.
                                val nonEnsembleInventory = async {
                                    suspendCoroutine { cont ->
                                        fetchInventory(context, isForceRequest, object : CallCompleteListener<Any?> {
                                            override fun onComplete(success: Boolean?, obj: Any?) {
                                                cont.resumeWith(Result.success(obj as? List<*>))
                                            }
                                        })
                                    }
                                }
                                // Example: MICRO_INVERTERS starts three requests in parallel
                                // (inventory, production inverters, inverter communication) and
                                // later publishes site.inverters, while ENVOY starts only the
                                // inventory request.
                                if (deviceType == DeviceType.MICRO_INVERTERS) {
                                    val productionInverters = async {
                                        suspendCoroutine { cont ->
                                            fetchProductionInverters(context, isForceRequest, object : CallCompleteListener<Any?> {
                                                override fun onComplete(success: Boolean?, obj: Any?) {
                                                    cont.resumeWith(Result.success(obj as? List<*>))
                                                }
                                            })
                                        }
                                    }
                                    val inverterCommunication = async {
                                        suspendCoroutine { cont ->
                                            fetchInverterCommunication(context, isForceRequest, object : CallCompleteListener<Any?> {
                                                override fun onComplete(success: Boolean?, obj: Any?) {
                                                    // Communication data is expected as a map; anything
                                                    // else resumes with null.
                                                    cont.resumeWith(Result.success(obj as? HashMap<*, *>))
                                                }
                                            })
                                        }
                                    }
                                    productionInverters.await()
                                    inverterCommunication.await()
                                }

                                nonEnsembleInventory.await()
                            }
                        }

                        // Updating LiveData
                        withContext(Dispatchers.Main) {
                            // Reads the system from the database on the main thread; the
                            // callback's system value is not used for the list, which comes from
                            // SiteDataManager instead.
                            fetchSystemFromDatabase(context, null, object : CallCompleteListener<Any?> {
                                override fun onComplete(success: Boolean?, obj: Any?) {
                                    // Getting System object from Database
                                    val system = obj as EnSystem?
                                    deviceList.value = when (deviceType) {
                                        // ENCHARGE publishes encharges even though it fetched
                                        // ensemble data, SOLROVO and INPUT share solroVo, and
                                        // ENVOY, IQ3P_BATTERY and IQ_NSRS took the plain inventory
                                        // branch; a missing site publishes null.
                                        DeviceType.ENVOY -> SiteDataManager.instance.site?.envoys
                                        DeviceType.ENCHARGE -> SiteDataManager.instance.site?.encharges
                                        DeviceType.SOLROVO, DeviceType.INPUT -> SiteDataManager.instance.site?.solroVo
                                        DeviceType.IQ3P_BATTERY -> SiteDataManager.instance.site?.batteries
                                        DeviceType.MICRO_INVERTERS -> SiteDataManager.instance.site?.inverters
                                        DeviceType.IQ_NSRS -> SiteDataManager.instance.site?.nsrs
                                        else -> null
                                    }
                                }
                            })

                            // Called after fetchSystemFromDatabase returns, outside its callback.
                            setLoading()
                        }
                        // Runs on the IO thread after the main-thread block has finished.
                        isForceRequest = false
                    }
                }
            }
        })
    }

    /**
     * Only a failed fetch calls setLoading here; on success this override does nothing further.
     */
    override fun fetchEnvoyData(
        context: Context,
        listener: StatusListener?,
        isForceRequest: Boolean
    ) {
        super.fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(success: Boolean) {
                if (!success) {
                    setLoading()
                }
            }

        }, isForceRequest)
    }

    /**
     * Fetches the system status, activation, device status and inverter summary, then stores the
     * site in the local database and updates the device list.
     *
     * @param context        Caller context
     * @param systemId       Id of the system to be fetched
     * @param isForceRequest Whether the requests are forced
     */
    fun getDeviceList(context: Context, systemId: Long, isForceRequest: Boolean) {
        // Unlike connectToEnvoy, the four requests run one after another, each suspendCoroutine
        // waiting for its callback before the next fetch starts: system status, then activation,
        // device status and inverter summary.
        CoroutineScope(Dispatchers.IO).launch {
            //Getting the system first
            val systemStatusData = suspendCoroutine { cont ->
                fetchSystemStatus(context, systemId, isForceRequest, object : CallCompleteListener<Any?> {
                    override fun onComplete(success: Boolean?, obj: Any?) {
                        // The callback must pass an EnSystem or null, because this plain cast
                        // throws ClassCastException for any other type, ending the coroutine
                        // before the list is published.
                        cont.resumeWith(Result.success(obj as EnSystem?))
                    }
                })
            }
            // Activation data
            val activationDataJob = suspendCoroutine { cont ->
                fetchActivation(context, systemId, isForceRequest, object : CallCompleteListener<Any?> {
                    override fun onComplete(success: Boolean?, obj: Any?) {
                        // Same rule as above: anything other than ActivationData or null throws
                        // here.
                        cont.resumeWith(Result.success(obj as ActivationData?))
                    }
                })
            }
            // Device status
            val deviceStatusJob = suspendCoroutine { cont ->
                fetchDeviceStatus(context, systemId, isForceRequest, object : CallCompleteListener<Any?> {
                    override fun onComplete(success: Boolean?, obj: Any?) {
                        // Like the nullable casts above, this cast allows a missing list; a null
                        // result still lets the list be published.
                        cont.resumeWith(Result.success(obj as? List<*>))
                    }
                })
            }
            // Inverter summary
            val customerInventoryJob = suspendCoroutine { cont ->
                fetchInverterSummery(context, systemId, isForceRequest, object : CallCompleteListener<Any?> {
                    override fun onComplete(success: Boolean?, obj: Any?) {
                        cont.resumeWith(Result.success(obj as? List<*>))
                    }
                })
            }
            // Updating LiveData
            withContext(Dispatchers.Main) {
                // Called before the site is checked, so it runs even when SiteDataManager has no
                // site and deviceList stays unchanged.
                setLoading()
                /*
                 * Update local DB
                 */
                SiteDataManager.instance.site?.let { site ->
                    val databaseHelper = DatabaseHelper.getInstance(context)
                    // execute hands the runnable to AsyncTask's background executor and returns at
                    // once, so the log and the database read below don't wait for the write.
                    AsyncTask.execute(UpdateLocalDatabaseRunnable(databaseHelper, site, context))
                    Timber.i("Updated system ${site.systemId} to the database")
                    // Inside the callback the site is read again from SiteDataManager, using the
                    // same deviceType mapping as connectToEnvoy.
                    fetchSystemFromDatabase(context, null, object : CallCompleteListener<Any?> {
                        override fun onComplete(success: Boolean?, obj: Any?) {
                            // Getting System object from Database
                            val system = obj as EnSystem?
                            deviceList.value = when (deviceType) {
                                DeviceType.ENVOY -> SiteDataManager.instance.site?.envoys
                                DeviceType.ENCHARGE -> SiteDataManager.instance.site?.encharges
                                DeviceType.SOLROVO, DeviceType.INPUT -> SiteDataManager.instance.site?.solroVo
                                DeviceType.IQ3P_BATTERY -> SiteDataManager.instance.site?.batteries
                                DeviceType.MICRO_INVERTERS -> SiteDataManager.instance.site?.inverters
                                DeviceType.IQ_NSRS -> SiteDataManager.instance.site?.nsrs
                                else -> null
                            }
                        }
                    })
                }
            }
            // Qualified because the isForceRequest parameter shadows the field; this clears the
            // field, not the parameter, after the main-thread block returns.
            this@DeviceListRepo.isForceRequest = false
        }
    }
}
