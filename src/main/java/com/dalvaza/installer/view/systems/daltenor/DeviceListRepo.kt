/*
 * Builds the list of devices of one type for the current site and publishes it through deviceList.
 * getDeviceList records the device type and the force flag. It then either fetches system status
 * and inverters from the server and writes the site into the local database, or shows the database
 * list and calls fetchEnvoyData. Once the base class connects to an envoy, connectToEnvoy starts
 * fetchEnvoyInventory, which runs the gateway requests for that type in parallel, waits for all of
 * them and rebuilds the list. Each rebuild reads deviceType at that moment, so deviceType must be
 * set before any path reaches updateTheList.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.ProductionStatusResponse
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Inverter
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.InverterAgfPhaseResponse
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * This class fetches the data from the API and updates the LiveData.
 */
class DeviceListRepo : SiteDataRepo() {
    /**
     * Set with setValue in onSystemUpdated, so observers get each rebuilt list on the main thread;
     * it becomes null for types with no branch there or when the site is null.
     */
    val deviceList: MutableLiveData<List<Device>> = MutableLiveData()
    /**
     * Passed to the server and envoy fetches when they start; getDeviceList sets it, and each
     * fetch path resets it to false only after its list update, so a forced call affects only its
     * own fetches.
     */
    var isForceRequest = false
    /**
     * Only getDeviceList assigns it; fetchEnvoyInventory and onSystemUpdated read it later, so
     * they use whatever type the latest getDeviceList call set, even if it changed while a fetch
     * was running.
     */
    var deviceType: DeviceType? = null
        private set

    /**
     * Called after connecting to the envoy successfully.
     * Fetches the envoy data corresponding to the current [DeviceType].
     */
    private fun fetchEnvoyInventory(context: Context) {
        Timber.d("DeviceListRepo : fetchEnvoyInventory started deviceType - $deviceType")

        // Runs in a new IO scope not tied to a lifecycle; each branch starts its requests with
        // async so they run at the same time, and the awaited results are not used here, only
        // their completion.
        CoroutineScope(Dispatchers.IO).launch {
            setLoading(context.getString(R.string.loading))

            // Which envoy endpoints are queried depends on the device type: Encharge and Solrovo
            // need ensemble inventory plus pairing, extenders need pairing plus comms kit info,
            // micro inverters need four separate feeds, and any other type needs only the plain
            // inventory.
            when (deviceType) {
                DeviceType.ENCHARGE, DeviceType.SOLROVO -> {
                    val fetchEnsembleInventory = async {
                        // Turns the callback into a suspend call; the isActive check skips resume
                        // once the continuation has been cancelled or already completed.
                        suspendCancellableCoroutine<List<EnsembleInventory>?> {
                            fetchEnsembleInventory(
                                context,
                                isForceRequest
                            ) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }

                    // Fetch the ensemble pairing status of Encharge/Solrovo.
                    val fetchEnsemblePairingStatus = async { fetchEnsemblePairingStatus(context) }

                    // Both awaits must finish before the list is rebuilt below, so the list is
                    // refreshed only after every request in this branch has reported back.
                    fetchEnsembleInventory.await()
                    fetchEnsemblePairingStatus.await()
                }

                DeviceType.EXTENDER -> {
                    val fetchEnsemblePairingStatus = async { fetchEnsemblePairingStatus(context) }

                    // Fetch the comms kit info.
                    val fetchZigbeeStatus = async { fetchCommsKitInfo(context, false) }
                    fetchEnsemblePairingStatus.await()
                    fetchZigbeeStatus.await()
                }

                DeviceType.MICRO_INVERTERS -> {
                    val fetchEnvoyInventory = async {
                        suspendCancellableCoroutine<List<InventoryResponse>?> {
                            fetchInventory(context, isForceRequest) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }
                    val fetchProductionData = async {
                        suspendCancellableCoroutine<List<ProductionStatusResponse>?> {
                            fetchProductionInverters(context, isForceRequest) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }

                    // Fetch the inverter communication status.
                    val fetchInverterCommunicationData = async {
                        suspendCancellableCoroutine<HashMap<String, Int>?> {
                            fetchInverterCommunication(context, isForceRequest) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }

                    // Fetch the micro inverter phase information.
                    val fetchMicroInverterPhaseData = async {
                        suspendCancellableCoroutine<ArrayList<InverterAgfPhaseResponse>?> {
                            getMicroInverterPhaseInformation(context) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }
                    // Four requests run at once; the slowest of them decides when the list refresh
                    // below starts.
                    fetchEnvoyInventory.await()
                    fetchProductionData.await()
                    fetchInverterCommunicationData.await()
                    fetchMicroInverterPhaseData.await()
                }

                else -> {
                    val fetchEnvoyInventory = async {
                        suspendCancellableCoroutine<List<InventoryResponse>?> {
                            fetchInventory(context, isForceRequest) { _, result ->
                                if (it.isActive) {
                                    it.resume(result)
                                }
                            }
                        }
                    }
                    fetchEnvoyInventory.await()

                }
            }
            // updateTheList ends in a LiveData setValue, which needs the main thread, hence the
            // switch here.
            withContext(Dispatchers.Main) {
                Timber.d("DeviceListRepo : fetchEnvoyInventory done, updating list deviceType - $deviceType")
                updateTheList(context)
                setLoading()
            }
            // Reset only after the list update, so every request started in the branch above saw
            // the same flag.
            isForceRequest = false

            setLoading()
        }
    }

    /**
     * Connects to the envoy without fetching its status and fetches the inventory once connected.
     */
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean,
        statusListener: SelroBexBaseRepo.StatusListener?
    ) {
        // fetchStatus is passed as false whatever the caller asked, and the caller's
        // statusListener is replaced by one that starts fetchEnvoyInventory only on success; on
        // failure nothing more happens in this class.
        super.connectToEnvoy(
            context,
            ip,
            serialNumber,
            false,
            isRefreshRequest,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (isSuccess) {
                        fetchEnvoyInventory(context)
                    }
                }
            }
        )
    }


    /**
     * Fetches the envoy data and clears the loading state on failure.
     */
    override fun fetchEnvoyData(
        context: Context,
        statusListener: SelroBexBaseRepo.StatusListener?,
        fetchStatus: Boolean,
        isRefreshRequest: Boolean
    ) {
        // The caller's statusListener is replaced; this listener reacts only to failure, by
        // clearing the loading state.
        super.fetchEnvoyData(
            context = context,
            object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    if (!isSuccess) {
                        setLoading()
                    }
                }
            },
            fetchStatus = fetchStatus,
            isRefreshRequest = isRefreshRequest
        )
    }


    /**
     * Fetches the corresponding data based on [DeviceType].
     * On a forced request with the network available, it will fetch the data from the API,
     * else it will fetch information based on the available data in the local Database.
     */
    fun getDeviceList(context: Context, deviceType: DeviceType, isForceRequest: Boolean) {
        this.isForceRequest = isForceRequest
        this.deviceType = deviceType
        // get the current site from the SiteDataManager
        val currentSite = SiteDataManager.getInstance().site

        // With no current site the call does nothing further, and deviceList keeps its previous
        // value.
        if (currentSite != null) {
            val systemId: Long = currentSite.systemId

            // Example: forced and online goes to the server; forced but offline, or not forced,
            // shows the database list at once and then calls fetchEnvoyData.
            if (isForceRequest) {
                setLoading(context.getString(R.string.loading))
                if (NetworkUtility.isDeviceOnLine(context)) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // fetch the Site status and site inverters from the API.
                        suspendCoroutine<EnSystem?> {
                            // The two server calls run one after the other; isActive here is the
                            // launching coroutine's state, not the continuation's.
                            fetchSystemStatus(context, systemId, isForceRequest) { _, system ->
                                if (isActive) {
                                    it.resume(system)
                                }
                            }
                        }

                        suspendCoroutine<List<Inverter>?> {
                            fetchInvertersData(context, systemId, isForceRequest) { _, inverters ->
                                if (isActive) {
                                    it.resume(inverters)
                                }
                            }
                        }

                        withContext(Dispatchers.Main) {
                            setLoading()
                            // The site is read again instead of reusing currentSite, so the
                            // database write and the list use whatever the site holds after both
                            // fetches.
                            val site = SiteDataManager.getInstance().site
                            if (site != null) {
                                // updateTheList starts from fetchSystemFromDatabase, so writing
                                // the database first lets that read include the fetched data.
                                DatabaseUtil.updateLocalDatabase(
                                    context,
                                    site,
                                    DatabaseHelper.getInstance(context)
                                )
                                updateTheList(context)
                            }
                        }

                        // Qualified because the parameter of the same name shadows the field.
                        this@DeviceListRepo.isForceRequest = false
                    }
                } else {
                    updateTheList(context)
                    // The remaining arguments take the defaults declared on the base method.
                    fetchEnvoyData(context)
                }
            } else {
                updateTheList(context)
                fetchEnvoyData(context)
            }
        }
    }


    /**
     * It will fetch the data from the local database and update the LiveData object corresponding to the [DeviceType]
     */

    /** Reads the pairing state of the ensemble devices from the connected gateway into ensemblePairingData. */
    suspend fun fetchEnsemblePairingStatus(context: Context) {
        // getInstance is keyed on the current system data and envoy serial number and may return
        // null, in which case nothing is posted.
        val result = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()
        // Posted only on success, with postValue because callers run it on the IO dispatcher; a
        // failed call leaves the earlier pairing data in place.
        result?.getOrNull()?.let { ensemblePairingData.postValue(it) }
    }

    /**
     * The callback's arguments are forwarded, but onSystemUpdated ignores them and reads the
     * shared site instead.
     */
    private fun updateTheList(context: Context) {
        fetchSystemFromDatabase(context, null) { isSuccess, system ->
            onSystemUpdated(this, isSuccess, system)
        }
    }

    companion object {
        /**
         * isSuccess and system are unused: every branch that needs the site reads
         * SiteDataManager's current site, so the list is rebuilt even when the database read
         * fails, as long as a site is set.
         */
        @Suppress("UNUSED_PARAMETER")
        private fun onSystemUpdated(deviceListRepo: DeviceListRepo, isSuccess: Boolean?, system: EnSystem?) {
            // Setting value requires the main thread. Example: for ENCHARGE the site's encharges
            // are published with deleted ones filtered out; a type with no branch publishes null.
            deviceListRepo.deviceList.value = when (deviceListRepo.deviceType) {
                DeviceType.MICRO_INVERTERS -> {
                    SiteDataManager.getInstance().site?.inverters
                }

                DeviceType.NON_DALVAZA_PV -> {
                    // This local shadows the system parameter and may be null; it is passed on as
                    // is.
                    val system = SiteDataManager.getInstance().site
                    // Non-Dalvaza PV and the Encharge and Solrovo cases drop deleted entries
                    // before publishing.
                    NonDalvazaLanveDexUtils.filterDeletedPvs(system)
                }

                DeviceType.AC_BATTERIES -> {
                    SiteDataManager.getInstance().site?.batteries
                }

                DeviceType.Q_RELAY -> {
                    SiteDataManager.getInstance().site?.nsrs
                }

                DeviceType.ENVOY -> {
                    SiteDataManager.getInstance().site?.envoys
                }

                DeviceType.ENCHARGE -> {
                    SiteDataManager.getInstance().site?.filterDeletedEncharges()
                }

                DeviceType.EXTENDER -> {
                    // as? yields null when extenders is not a List, so the published list is then
                    // null instead of the cast throwing.
                    SiteDataManager.getInstance().site?.extenders as? List<Device>
                }

                DeviceType.SOLROVO -> {
                    SiteDataManager.getInstance().site?.filterDeletedEnpowers()
                }

                DeviceType.LOAD_CONTROL_KIT -> {
                    // The only branch that does not read the current site.
                    LoadControlUtils.getQuaviLioList()
                }

                else -> {
                    null
                }
            }
        }
    }
    /**
     * Created without an initial value, so observers receive nothing until it is set.
     */
    val limitPowerPhaseError = MutableLiveData<Boolean>()
}
