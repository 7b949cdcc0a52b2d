/*
 * Gathers the firmware state of storage devices behind an Envoy and publishes it as LiveData
 * grouped by device type. After a connection, fetchEnsembleUpdateState sends two Envoy requests in
 * parallel on the IO dispatcher, one for the device inventory and one for firmware update state,
 * and waits for both. It merges them by serial number into Update records and sets up-to-date and
 * update-success flags on each. It logs one analytics event per serial and status pair, then moves
 * to the main thread to post the grouped map, the latest software version and the estimated time
 * left.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.Version
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import okhttp3.Headers
import retrofit2.Call
import timber.log.Timber

class EnsembleSoftwareRepo : SelroBexBaseRepo() {
    /**
     * Keyed by device type text, each list holds the merged Update records for that type. Each
     * fetch replaces it whole, and the next fetch reads the old value back to judge
     * updateSuccessful.
     */
    var ensembleDevices: MutableLiveData<HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>> =
        MutableLiveData()
    /**
     * Its current value is stamped into every Update a fetch builds or refreshes, so it is null
     * there if never set.
     */
    var envoyTimeStamp: MutableLiveData<Long> = MutableLiveData()

    var latestSoftwareVersion: MutableLiveData<String> = MutableLiveData()
    var estimatedTimeLeft: MutableLiveData<String> = MutableLiveData()
    /**
     * Null until the first fetch has computed it.
     */
    var isEnvoyUptoDate: Boolean? = null
    /**
     * Holds "serial-status" keys already logged, so each pair yields one analytics event for the
     * life of this repo. Nothing here clears it.
     */
    var logSet: HashSet<String> = HashSet()

    // The given flag and listener are not used: connects with the flag off and
    // loads the ensemble update state once the connection completes.
    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        saveConnectedBSSID: Boolean,
        isRefreshRequest: Boolean,
        listener: StatusListener?
    ) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : StatusListener {
            override fun onComplete(complete: Boolean) {
                // Starts a fetch with the progress message shown, whether complete is true or
                // false.
                fetchEnsembleUpdateState(context, true)
            }
        })
    }

    /** Asks the Envoy for its Zigbee status; the listener hears when the device's entry is read. */
    fun getZigbeeStatus(context: Context, listener: CallCompleteListener<Any?>?, serialNumber: String) {
        // If no client is returned, no request is made and the listener is never called.
        @Suppress("UNCHECKED_CAST")
        (EnvoyApiClientHelper.getClient(context)?.getZigbeeStatus() as Call<Any>?)
            ?.enqueue(ZigbeeStatusCallback(this, context, listener, serialNumber))
    }

    /**
     * Keeps only the text after the last separator and builds a Version from it, so "abc/1.2.3"
     * with "/" gives a Version of "1.2.3". A null input passes null on to Version. Any exception
     * while parsing returns null instead.
     */
    fun extractVersion(version: String?, separator: String, removeString: Boolean): Version? {
        return try {
            val last = version?.split(separator)?.lastOrNull()
            Version(last, removeString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * showProgress both shows the loading message and forces the results to be published even when
     * nothing was merged.
     */
    fun fetchEnsembleUpdateState(context: Context, showProgress: Boolean) {
        if (showProgress)
            setLoading(context.getString(R.string.fetching_ensemble_data))

        // Each call makes its own scope, so overlapping calls run on their own and the last one to
        // finish writes the LiveData.
        CoroutineScope(Dispatchers.IO).launch {
            val inventory = async {
                // Inventory is requested only when the system category is not NONE. A null
                // systemData also passes this check. Otherwise this branch yields null and only
                // firmware state is merged.
                if (systemData.value?.getSystemCategory(context) != SystemCategory.NONE) suspendCoroutine<List<EnsembleInventory>?> { cont ->
                    val client = EnvoyApiClientHelper.getClient(context)
                    client?.ensembleInventory?.enqueue(object :
                        ApiCallback<Any>() {
                        override fun onSuccess(resultData: Any?, headers: Headers) {
                            val list = resultData as List<EnsembleInventory>?
                            cont.resume(list)
                            list?.let {
                                Timber.i("Ensemble inventory fetched")
                            }
                        }

                        override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                            // API errors resume with null, so await yields null rather than
                            // throwing.
                            cont.resume(null)
                        }
                    })
                } else null
            }

            val firmwareUpdateState = async {
                suspendCoroutine<EnsembleUpdateStateData?> { cont ->
                    val client = EnvoyApiClientHelper.getClient(context)
                    client?.firmwareState?.enqueue(object :
                        ApiCallback<Any>() {
                        override fun onSuccess(resultData: Any?, headers: Headers) {
                            val list = resultData as EnsembleUpdateStateData?
                            Timber.i("firmware state  fetched successfully")
                            // The shared site data gets the parsed result on every successful
                            // reply, even when it is null.
                            SiteDataManager.getInstance().ensembleFirmwareInfo = list
                            cont.resume(list)
                        }

                        override fun onError(errorCode: Int, errorBody: Any?, headers: Headers?) {
                            Timber.i("Unable to fetch firmware state ")
                            cont.resume(null)
                        }
                    })
                }
            }

            // Both requests were started before either await, so they run at the same time.
            val inventoryList = inventory.await()
            val firmwareUpdateStateData = firmwareUpdateState.await()

            // Keyed by device serial. Firmware-state entries are filled first, and inventory
            // devices missing from it are added later.
            val updateData = HashMap<String?, EnsembleUpdateStateData.Update?>()
            val inventoryMap = HashMap<String?, EnsembleInventory.Device?>()

            val requiredData = HashMap<String, ArrayList<EnsembleUpdateStateData.Update>>()

            inventoryList?.forEach { it1 ->
                it1.devices?.forEach {
                    inventoryMap[it.serialNum] = it
                }
            }

            firmwareUpdateStateData?.updates?.forEach {
                updateData[it?.deviceSn] = it
            }

            val enlightenEnvoyFirmwareVersions =
                PreferencesManager.getInstance(context)?.enlightenEnvoyFirmwareVersions

            val defaultRecommendedFirmwareVersion = enlightenEnvoyFirmwareVersions?.default
            var ensembleRecommendedFirmwareVersion = enlightenEnvoyFirmwareVersions?.ensemble

            val currentFirmwareVersion = currentEnvoyFirmwareVersion.value?.let { Version(it) }
            val ensembleRecommended = defaultRecommendedFirmwareVersion?.let { Version(it.versionName) }
            var ensembleRecommendedOld = ensembleRecommendedFirmwareVersion?.let { Version(it.versionName) }

            val hasStorage = systemData.value?.let {
                (it.solroVo?.size ?: 0) > 0 || (it.encharges?.size ?: 0) > 0
            }

            // Elvis binds tighter than comparison here, so a missing version gives -1. With
            // storage, the flag is true only when the default recommended version is 6.0.0 or
            // later. Without storage, it is also true when the current firmware is below 6.0.0 or
            // unknown. For example, no storage and current 5.0.0 gives true.
            val ensembleOldReference = Version("6.0.0")
            val isVersionOlderThanOldReference =
                if (hasStorage == true) {
                    ensembleRecommended?.compareTo(ensembleOldReference) ?: -1 >= 0
                } else {
                    currentFirmwareVersion?.compareTo(ensembleOldReference)
                        ?: -1 < 0 || ensembleRecommended?.compareTo(ensembleOldReference) ?: -1 >= 0
                }

            // When the flag is true, the default recommended version replaces the ensemble one.
            ensembleRecommendedFirmwareVersion =
                if (isVersionOlderThanOldReference) defaultRecommendedFirmwareVersion else ensembleRecommendedFirmwareVersion

            ensembleRecommendedOld = ensembleRecommendedFirmwareVersion?.versionName?.let { Version(it) }

            isEnvoyUptoDate =
                if (ensembleRecommendedOld != null && ensembleRecommendedOld < currentFirmwareVersion)
                    false
                else true

            inventoryList?.forEach { it1 ->
                it1.devices?.forEach {
                    // Only an empty version string is skipped. A null version passes, because null
                    // != true.
                    if (it.version?.isEmpty() != true) {
                        // A device already in the firmware state has that record updated in place.
                        // Any other device falls through to the run block below.
                        updateData[it.serialNum]?.apply {
                            serialNumber = it.serialNum
                            // set to latest version only
                            version = it.version?.split("/")?.lastOrNull()
                            inventoryData = null
                            timeStamp = envoyTimeStamp.value
                            val deviceVersion = extractVersion(it.version, "/", true)
                            val siteSync = firmwareUpdateStateData?.siteSync
                            val newVersion =
                                extractVersion(siteSync?.currentEssimgVersion, "-v", false)
                            // For example, device "x/2.1.0" against site "img-v2.0.0" compares
                            // 2.1.0 with 2.0.0 and counts as up to date. When the device version
                            // cannot be parsed, the fallback 1 also counts as up to date.
                            isUptoDate = (deviceVersion?.compareTo(newVersion) ?: 1) >= 0
                            deviceTypeStr?.let { it2 ->
                                val currentVersion = it.version
                                val previousVersionData =
                                    ensembleDevices.value?.get(it2)
                                        ?.find { version == it.version }
                                // True only when an entry for this type was published before and
                                // both version strings are non-empty. The current extracted
                                // version must also be higher than the previous one, and the
                                // previous entry's status must be UPGRADING. For example, a
                                // previous 1.0 UPGRADING followed by 1.1 now gives true.
                                updateSuccessful = previousVersionData?.let {
                                    val prevVersion = it.version
                                    if (prevVersion != null && currentVersion != null
                                        && currentVersion.isNotEmpty() && prevVersion.isNotEmpty()
                                    ) {
                                        val currentExtracted = extractVersion(currentVersion, "/", true)
                                        val prevExtracted = extractVersion(it.version, "/", true)
                                        currentExtracted != null && prevExtracted != null &&
                                                currentExtracted > prevExtracted &&
                                                it.deviceStatus == EnsembleUpdateStateData.EnsembleStatus.UPGRADING
                                    } else {
                                        false
                                    }
                                } == true

                                // Appends to the list for this type, creating the list on first
                                // use.
                                val item = requiredData[it2] ?: ArrayList()
                                item.add(this)
                                requiredData[it2] = item
                            }

                            // Log the upgrade event once per serial number and status
                            val serialNum = serialNumber
                            val envoySwVersion = version
                            val essimgVersion = siteSync?.currentEssimgVersion


                            val actualState = deviceStatus
                            // The when has no else branch, so these six cases cover every status.
                            // UPDATED maps to finished, FAILED to failed, and the rest to started.
                            val postState: String =
                                when (actualState) {
                                    EnsembleUpdateStateData.EnsembleStatus.UPDATED -> "finished"
                                    EnsembleUpdateStateData.EnsembleStatus.NO_DEVICE -> "started"
                                    EnsembleUpdateStateData.EnsembleStatus.ANALYSING -> "started"
                                    EnsembleUpdateStateData.EnsembleStatus.UPGRADING -> "started"
                                    EnsembleUpdateStateData.EnsembleStatus.QUEUED -> "started"
                                    EnsembleUpdateStateData.EnsembleStatus.FAILED -> "failed"
                                }

                            // ENCHARGE uses the encharge event name, and any other type uses the
                            // solrovo one.
                            val eventName =
                                if (type== EnsembleUpdateStateData.DeviceType.ENCHARGE) "encharge_sn_upgrade"
                                else
                                    "solrovo_sn_upgrade"
                            val params= DalvazaEventParam(
                                serialNum = serialNum, softwareVer=envoySwVersion, essimgVer=essimgVersion, status = postState
                            )
                            // add returns false for a key it already holds, which suppresses
                            // repeat events.
                            if (logSet.add("${params.serialNum}-${params.status}")) {
                                DalvazaEventManager.getInstance(context)?.logEvent(eventName,params)
                            }
                        } ?: run {
                            // Devices with no firmware-state entry get a new record carrying their
                            // inventory data, with updateSuccessful false. Up-to-date is worked
                            // out by the same rule as above. The type is the group type lowercased
                            // and then capitalized, so "ENCHARGE" becomes "Encharge".
                            updateData[it.serialNum] = EnsembleUpdateStateData.Update(
                                deviceSn = it.serialNum,
                                version = it.version?.split("/")?.lastOrNull(),
                                isUptoDate = (extractVersion(it.version, "/", true)?.compareTo(extractVersion(firmwareUpdateStateData?.siteSync?.currentEssimgVersion, "-v", false)) ?: 1) >= 0,
                                type = it1.type?.toLowerCase()?.capitalize(),
                                serialNumber = it.serialNum,
                                inventoryData = it,
                                timeStamp = envoyTimeStamp.value,
                                updateSuccessful = false
                            )

                            // Grouped under that same capitalized type. No analytics event is
                            // logged for these devices.
                            updateData[it.serialNum]?.let { item ->
                                it1.type?.let { it2 ->
                                    val listItem = requiredData[it2.toLowerCase().capitalize()] ?: ArrayList()
                                    listItem.add(item)
                                    requiredData[it2.toLowerCase().capitalize()] = listItem
                                }
                            }
                        }
                    }
                }
            }

            // LiveData values set through value must be assigned on the main thread.
            withContext(Dispatchers.Main) {
                // A silent refresh that merged nothing leaves all published values as they were.
                if (showProgress || updateData.size > 0) {
                    setLoading()
                    latestSoftwareVersion.value =
                        firmwareUpdateStateData?.siteSync?.currentEssimgVersion?.split("v")?.lastOrNull()?.let {
                            val lIndex = it.lastIndexOf(".")
                            if (lIndex>0) it.substring(0, lIndex) else it
                        }
                    estimatedTimeLeft.value =
                        firmwareUpdateStateData?.siteSync?.estimatedTimeLeft
                    ensembleDevices.value = requiredData
                }
            }
        }
    }
}
