/*
 * Turns a system record into the status rows of a device screen and keeps them in LiveData for the
 * view. getDeviceStatusList stores the force and micro-validation flags and may start a server
 * refresh on the IO dispatcher. fetchDeviceData then redraws through updateData up to three times:
 * from the cached site or the passed system, after the database read, and after the optional Envoy
 * read. updateData builds one DeviceInfo per device type from scanned, expected and detected
 * counts, and the isPhoneEnvoyConnected flag changes how devices are counted. connectToEnvoy adds
 * a connect-then-read-inventory path, and updateSystem saves to the server when online or to local
 * storage when offline.
 */
package com.dalvaza.installer.repository

import com.dalvaza.installer.view.systems.SelroBexBaseRepo

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.DeviceInfo
import com.dalvaza.installer.model.data.DeviceStatus
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import com.dalvaza.installer.model.data.DeviceAndArrayInfo
import com.dalvaza.installer.model.data.EnsembleDeviceRequest
import com.dalvaza.installer.model.data.PELSettings
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiWrapper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.systems.daltenor.fetchEnsembleInventoryOrNull
import com.dalvaza.installer.view.systems.daltenor.fetchGeneratorDetectedOrNull
import com.dalvaza.installer.view.systems.daltenor.fetchInverterCommunicationOrNull
import com.dalvaza.installer.view.systems.daltenor.fetchNonEnsembleInventory
import com.dalvaza.installer.view.systems.daltenor.fetchPairingStatusIfNeeded
import com.dalvaza.installer.view.systems.daltenor.fetchProductionInverters
import com.dalvaza.installer.view.systems.daltenor.fetchZalleRioOrNull
import com.dalvaza.installer.view.systems.daltenor.fetchZigbeeStatus
import com.dalvaza.installer.view.systems.daltenor.loadDeviceStatusList
import com.dalvaza.installer.view.systems.daltenor.refreshEnvoyInventory
import com.dalvaza.installer.view.systems.daltenor.resetLoadingState
import com.dalvaza.installer.view.systems.daltenor.updateSystemAndStore
import com.dalvaza.installer.view.systems.daltenor.updateSystemOnError
import okhttp3.Headers
import timber.log.Timber

class DeviceAndArrayRepo : com.dalvaza.installer.view.systems.SiteDataRepo() {
    /**
     * Filled only by updateData, with the rows in a fixed order, and set with value, so it must be
     * written on the main thread.
     */
    var deviceStatusList: MutableLiveData<List<DeviceInfo>> = MutableLiveData()
    /**
     * Set by getDeviceStatusList and put back to false by fetchDeviceData once its last redraw is
     * done, on either branch.
     */
    var isForceRequest = false
    val deviceAndArrayStatusList = MutableLiveData<List<DeviceAndArrayInfo>>()
    /**
     * Gets the saved system after a successful server update: the server's response, or the sent
     * system when the response body is null.
     */
    val activationData = MutableLiveData<EnSystem>()
    /** The micro-inverter row of the device list, published while isMicroValidation is set. */
    val microsForValidation = MutableLiveData<DeviceInfo>()
    /**
     * Posted by getPELSettings only when the config holds settings, so a failed or empty fetch
     * leaves the last value in place.
     */
    val pelSettings = MutableLiveData<PELSettings>()
    /** Set while the forced refresh of loadDeviceStatusList runs; it clears the loading state. */
    var isForceRequestApiCallsInProgress = false
    /**
     * Set on every getDeviceStatusList call; while true, each updateData also publishes the
     * micro-inverter row, or null when that row was not built.
     */
    var isMicroValidation = false

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchInventory: Boolean,
        isRefreshRequest: Boolean,
        listener: SelroBexBaseRepo.StatusListener?
    ) {
        // False is passed for fetchInventory so the base class does not read the inventory itself;
        // on a successful connection this override reads it through fetchEnvoyInventoryData
        // instead.
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(status: Boolean) {
                if (status) {
                    // The message stays up while the inventory reads run; refreshEnvoyInventory
                    // redraws once they have all finished.
                    setLoading(context.getString(R.string.fetching_inventory))
                    CoroutineScope(Dispatchers.IO).launch {
                        fetchEnvoyInventoryData(context)
                    }
                } else {
                    // Called with no message, as at the end of the other flows here, when the
                    // connection fails.
                    setLoading()
                }
            }
        })
    }

    /**
     * Draws at once from what is at hand, then again after the database read and, when
     * fetchEnvoyInfo is set, a third time after the Envoy read.
     */
    fun fetchDeviceData(context: Context, systemData: EnSystem, fetchEnvoyInfo: Boolean) {
        val site = SiteDataManager.getInstance().site
        // Each redraw prefers the site held by SiteDataManager, so the passed systemData is used
        // only while that site is null.
        if (site != null) {
            updateData(context, site)
        } else {
            updateData(context, systemData)
        }
        setLoading(context.getString(R.string.loading))
        // The success flag is not checked: a null result falls back to systemData, so a failed
        // read still redraws and finishes the flow.
        fetchSystemFromDatabase(
            context,
            systemData.systemId,
            CallCompleteListener<EnSystem> { success, data ->
                val updatedSystem = data
                val site = SiteDataManager.getInstance().site
                if (site != null) {
                    updateData(context, site)
                } else {
                    updateData(context, updatedSystem ?: systemData)
                }
                if (fetchEnvoyInfo) {
                    fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
                        override fun onComplete(success: Boolean) {
                        // Read again here because the Envoy fetch can replace the site held by
                        // SiteDataManager.
                        val updatedSite = SiteDataManager.getInstance().site
                        if (updatedSite != null) {
                            updateData(context, updatedSite)
                        } else {
                            updateData(context, updatedSystem ?: systemData)
                        }
                        setLoading()
                        // Cleared only after the final redraw, so anything that reads the flag
                        // during the flow still sees the forced request.
                        isForceRequest = false
                        }
                    }, false)
                } else {
                    setLoading()
                    isForceRequest = false
                }
            })
    }

    /**
     * Rebuilds every row from scratch on each call; systemData and deviceStatusList are set with
     * value, so callers must be on the main thread, as the IO paths in this class are before they
     * redraw.
     */
    fun updateData(context: Context, system: EnSystem) {
        systemData.value = system
        val resources = context.resources
        // The array supplies the row titles by index: 0 Envoy, 1 micro-inverters, 2 Q-relays, 3
        // Encharge, 4 Solrovo, 5 generator, 6 AC batteries, so it needs at least seven entries.
        val arrayList = resources.getStringArray(R.array.device_n_array)
        val deviceInfoList: MutableList<DeviceInfo> = ArrayList()
        //Handle Envoys
        var totalEnvoyCount = arrayList[0]
        var scannedArrayEnvoyCount = if (system.envoys == null) 0 else system.envoys!!.size
        var expectedEnvoyCount = system.expectedEnvoyCount
        // Envoy row: nothing expected and nothing scanned gives no row; any scanned Envoy gives
        // one line per serial number in State.NONE, titled with the envoy string rather than the
        // array entry; otherwise one Scanned line with its state from EnvoyHelper, e.g. 2 expected
        // and 0 scanned shows "0/2".
        val envoyDevice: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else if (scannedArrayEnvoyCount > 0) {
            val statusList: MutableList<DeviceStatus> = ArrayList()
            if (system.envoys != null) {
                for (envoy in system.envoys!!) {
                    statusList.add(DeviceStatus(State.NONE, envoy.serialNumber, null))
                }
            }
            DeviceInfo(DeviceType.ENVOY, resources.getString(R.string.envoy), statusList)
        } else {
            val statusList = listOf(
                DeviceStatus(
                    getState(
                        EnvoyHelper.isDevicesNormal(
                            context, system.envoys,
                            system.expectedEnvoyCount, system.systemId, system.stage,
                            isPhoneEnvoyConnected.value == true
                        )
                    ),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            DeviceInfo(DeviceType.ENVOY, totalEnvoyCount, statusList)
        }
        //Handle Micro-Inverters
        totalEnvoyCount = arrayList[1]
        scannedArrayEnvoyCount = if (system.inverters == null) 0 else system.inverters!!.size
        val detectedMicroInverters =
            if (system.envoyInventory == null || system.envoyInventory!!.inverter == null) 0 else system.envoyInventory!!.inverter!!.size
        // Counted by getDeviceNormalCount, which counts discovered devices while connected and
        // normal ones otherwise.
        val detectedMicroInvertersArray = getDeviceNormalCount(system.inverters)
        val statusMap = getEnvoyDeviceStatus(system.inverters)
        // A null status result counts as zero for every field, and it also hides the Communicating
        // line and, while connected, the Producing and Profile set lines, which check statusMap
        // itself.
        val statusCounts = statusMap ?: Triple(0, 0, 0)
        val producingCount = statusCounts.first
        val profileSetCount = statusCounts.second
        val envoyCommCount = statusCounts.third
        expectedEnvoyCount = system.expectedPcuCount
        val arrayCount = if (system.arrays == null) 0 else system.arrays!!.size
        // Counts arrays with a provisioned Envoy; e.g. three arrays of which one has none give 2.
        var provisionedEnvoyArraysCount = 0
        if (system.arrays != null) {
            for (array in system.arrays!!) {
                provisionedEnvoyArraysCount = provisionedEnvoyArraysCount + if (array.provisionedEnvoy == null) 0 else 1
            }
        }
        val batteryArrayCount =
            if (system.batteryArrays == null) 0 else system.batteryArrays!!.size
        val ensembleMessage: String?
        ensembleMessage =
            if (system.ensembleEnvoy != null && system.envoys != null && system.envoys!!.size > 1) {
                // inverters whose array is provisioned on the ensemble envoy
                val noOfEnsembleInverters: Int? = system.inverters?.count { inverter ->
                    val serialNum = inverter.serialNumber
                    var provisionedEnvoy: String? = null
                    if (system.arrays != null) {
                        loop@ for (array in system.arrays!!) {
                            val modules = array.modules ?: continue
                            for (module in modules) {
                                if (TextUtils.equals(serialNum, module.serialNum)) {
                                    provisionedEnvoy = array.provisionedEnvoy
                                    // The labelled break leaves both loops at the first match, so
                                    // a serial listed in two arrays takes the first array's Envoy.
                                    break@loop
                                }
                            }
                        }
                    }
                    // An inverter found in no array keeps null here, which never equals the
                    // non-null ensemble Envoy, so it counts as non-ensemble.
                    provisionedEnvoy == system.ensembleEnvoy
                }
                // The rest of the inverters; e.g. 10 inverters with 6 on the ensemble Envoy give 6
                // and 4. Both counts are null when the system has no inverter list.
                val nonEnsembleCount: Int? =
                    if (noOfEnsembleInverters == null) null else system.inverters?.let { it.size - noOfEnsembleInverters }
                context
                    .resources
                    .getString(R.string.ensemble_non_ensemble_micro_info)
                    .format(noOfEnsembleInverters, nonEnsembleCount)
            } else {
                null
            }
        val deviceMicroInverters: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else {
            // When true, only the Scanned, Arrays created and Arrays assigned lines are built; the
            // detection, communication, production and profile lines are dropped.
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            // The second element of envoyZalleRio is shown as a suffix on the Profile set line,
            // and only while connected.
            val grintProfileName = system.envoyZalleRio?.second
            val statusList: MutableList<DeviceStatus> = ArrayList()
            // The denominator is the larger of expected and scanned, so 12 scanned against 10
            // expected reads "12/12" and is complete, while 8 against 10 reads "8/10" and warns.
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                // Only a shortfall warns here; more detected than scanned is still complete,
                // unlike the other device types, which require an exact match.
                val isWarningDetected = detectedMicroInvertersArray < scannedArrayEnvoyCount
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "$detectedMicroInvertersArray/$scannedArrayEnvoyCount"
                    )
                )
                if (statusMap != null) {
                    val isWarningDetected1 = envoyCommCount < scannedArrayEnvoyCount
                    statusList.add(
                        DeviceStatus(
                            getState(!isWarningDetected1),
                            resources.getString(R.string.communicating),
                            "$envoyCommCount/$scannedArrayEnvoyCount"
                        )
                    )
                }
            }
            // Complete as soon as one array exists; the line shows the count itself, not a ratio.
            val isWarningArrayCreated = arrayCount <= 0
            statusList.add(
                DeviceStatus(
                    getState(!isWarningArrayCreated),
                    resources.getString(R.string.arrays_created),
                    arrayCount.toString()
                )
            )
            var provisionedEnvoyArraysStatus: State?
            provisionedEnvoyArraysStatus = getState(provisionedEnvoyArraysCount > 0)
            statusList.add(
                DeviceStatus(
                    provisionedEnvoyArraysStatus,
                    resources.getString(R.string.arrays_assigned),
                    provisionedEnvoyArraysCount.toString()
                )
            )
            if (!skipNormalizationCheck) {
                // While connected, the producing and profile counts come from the status triple;
                // otherwise the profile count comes from each inverter's stored profileStatus and
                // no Producing line is built.
                if (isPhoneEnvoyConnected.value == true) {
                    if (statusMap != null) {
                        var waitingListMessage: String? = null
                        // The wait note is added whenever fewer inverters than scanned have the
                        // profile, e.g. 3 of 5.
                        if (profileSetCount == 0 || profileSetCount < scannedArrayEnvoyCount) {
                            waitingListMessage =
                                "(${context.getString(R.string.please_wait_grid_profile_propagation)})"
                        }
                        val isWarningProfileSetProducing = producingCount < scannedArrayEnvoyCount
                        statusList.add(
                            DeviceStatus(
                                getState(!isWarningProfileSetProducing),
                                resources.getString(R.string.producing_power),
                                "$producingCount/$scannedArrayEnvoyCount"
                            )
                        )
                        // The variable is reused for the Profile set line; the Arrays assigned
                        // line already holds its own State, so reassigning it here does not change
                        // that line.
                        provisionedEnvoyArraysStatus =
                            getState(profileSetCount >= scannedArrayEnvoyCount)
                        statusList.add(
                            DeviceStatus(
                                provisionedEnvoyArraysStatus,
                                resources.getString(R.string.profile_set),
                                "$profileSetCount/$scannedArrayEnvoyCount ${if (isPhoneEnvoyConnected.value == true && grintProfileName != null) "($grintProfileName)" else ""}",
                                warning = waitingListMessage
                            )
                        )
                    }
                } else {
                    // Counts inverters whose profileStatus is exactly "set"; any other value, null
                    // included, is not counted.
                    var inverterProfileSetCount = 0
                    if (system.inverters != null) {
                        for (inverter in system.inverters!!) {
                            if (inverter.profileStatus == "set") {
                                inverterProfileSetCount += 1
                            }
                        }
                    }
                    var waitingListMessage: String? = null
                    if (inverterProfileSetCount == 0 || inverterProfileSetCount < scannedArrayEnvoyCount) {
                        waitingListMessage =
                            "(${context.getString(R.string.please_wait_grid_profile_propagation)})"
                    }
                    provisionedEnvoyArraysStatus =
                        getState(inverterProfileSetCount >= scannedArrayEnvoyCount)
                    statusList.add(
                        DeviceStatus(
                            provisionedEnvoyArraysStatus,
                            resources.getString(R.string.profile_set),
                            "$inverterProfileSetCount/$scannedArrayEnvoyCount",
                            warning = waitingListMessage
                        )
                    )
                }
            }
            // The ensemble split computed above, or null, is passed with the row.
            DeviceInfo(
                DeviceType.MICRO_INVERTERS, totalEnvoyCount,
                statusList, ensembleMessage
            )
        }
        //Handle Q-Relays
        totalEnvoyCount = arrayList[2]
        // The Q-relay, Encharge, Solrovo and AC battery rows share one shape: a Scanned line and,
        // unless normalization is skipped, a Detected line.
        scannedArrayEnvoyCount = if (system.nsrs == null) 0 else system.nsrs!!.size
        expectedEnvoyCount = system.expectedNsrCount
        if (system.envoyInventory != null && system.envoyInventory!!.torriLia != null) system.envoyInventory!!.torriLia!!.size
        val detectedQRelaysArray = getDeviceNormalCount(system.nsrs)
        val deviceQRelays: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                // Detected is complete only when it equals scanned and scanned is positive; e.g. 4
                // detected of 3 scanned warns, as does 0 of 0 scanned with some expected.
                val isWarningDetected =
                    detectedQRelaysArray != scannedArrayEnvoyCount || scannedArrayEnvoyCount <= 0
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "$detectedQRelaysArray/$scannedArrayEnvoyCount"
                    )
                )
            }
            DeviceInfo(DeviceType.Q_RELAY, totalEnvoyCount, statusList)
        }
        //Handle Encharge batteries
        totalEnvoyCount = arrayList[3]
        scannedArrayEnvoyCount = if (system.encharges == null) 0 else system.encharges!!.size
        expectedEnvoyCount = system.expectedEnchargeCount
        if (system.envoyInventory != null && system.envoyInventory!!.encharges != null) system.envoyInventory!!.encharges!!.size
        val detectedEnchargesArray = getDeviceNormalCount(system.encharges)
        val allEncharges: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                val isWarningDetected =
                    detectedEnchargesArray != scannedArrayEnvoyCount || scannedArrayEnvoyCount <= 0
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "$detectedEnchargesArray/$scannedArrayEnvoyCount"
                    )
                )
            }
            DeviceInfo(DeviceType.ENCHARGE, totalEnvoyCount, statusList)
        }
        //Handle Solrovo modules
        totalEnvoyCount = arrayList[4]
        scannedArrayEnvoyCount = if (system.solroVo == null) 0 else system.solroVo!!.size
        expectedEnvoyCount = system.expectedSolrovoCount
        if (system.envoyInventory != null && system.envoyInventory!!.enpowers != null) system.envoyInventory!!.enpowers!!.size
        val detectedEnPowersArray = getDeviceNormalCount(system.solroVo)
        val allEnPowers: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                val isWarningDetected =
                    detectedEnPowersArray != scannedArrayEnvoyCount || scannedArrayEnvoyCount <= 0
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "$detectedEnPowersArray/$scannedArrayEnvoyCount"
                    )
                )
            }
            DeviceInfo(DeviceType.SOLROVO, totalEnvoyCount, statusList)
        }
        //Handle System Generators
        totalEnvoyCount = arrayList[5]
        // A generator counts as scanned, at most one, when a manufacturer is recorded.
        scannedArrayEnvoyCount = if (system.generators?.manufacturer == null) 0 else 1
        expectedEnvoyCount = system.expectedGeneratorCount
        var detectedGeneratorsArray: Int
        detectedGeneratorsArray = if (!system.generatorDetected) 0 else 1
        // While connected to an Envoy, the site's generatorDetectedAPMode replaces the flag stored
        // on the system.
        if (isPhoneEnvoyConnected.value == true) {
            val site = SiteDataManager.getInstance().site
            detectedGeneratorsArray = if (site?.generatorDetectedAPMode == true) 1 else 0
        }
        val generatorDeviceInfo: DeviceInfo? = if (scannedArrayEnvoyCount == 0 && expectedEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                val isWarningDetected =
                    detectedGeneratorsArray != scannedArrayEnvoyCount || scannedArrayEnvoyCount <= 0
                // The shown numerator is clamped to the scanned count, so a detected generator
                // with none scanned reads "0/0" while still warning.
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "${Math.min(
                            detectedGeneratorsArray,
                            scannedArrayEnvoyCount
                        )}/$scannedArrayEnvoyCount"
                    )
                )
            }
            DeviceInfo(DeviceType.GENERATOR, totalEnvoyCount, statusList)
        }
        //Handle AC Batteries
        totalEnvoyCount = arrayList[6]
        scannedArrayEnvoyCount = if (system.batteries == null) 0 else system.batteries!!.size
        expectedEnvoyCount = system.expectedAcbCount
        if (system.envoyInventory == null || system.envoyInventory!!.battery == null) 0 else system.envoyInventory!!.battery!!.size
        val discoveredAcbsArray = getDeviceNormalCount(system.batteries)
        var acbDevice: DeviceInfo? = null
        // AC batteries are listed only when toAddAcbs agrees and either count is nonzero.
        if (system.toAddAcbs(context) && (expectedEnvoyCount != 0 || scannedArrayEnvoyCount != 0)) {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                val isWarningDetected =
                    discoveredAcbsArray != scannedArrayEnvoyCount || scannedArrayEnvoyCount <= 0
                statusList.add(
                    DeviceStatus(
                        getState(!isWarningDetected),
                        resources.getString(R.string.detected),
                        "$discoveredAcbsArray/$scannedArrayEnvoyCount"
                    )
                )
            }
            acbDevice = DeviceInfo(DeviceType.AC_BATTERIES, totalEnvoyCount, statusList)
        }
        //Conditional merge
        if (envoyDevice != null) {
            // Rows are appended in a fixed order: Envoy, micro-inverters, Q-relays, then the
            // category-dependent storage rows, with AC batteries last.
            deviceInfoList.add(envoyDevice)
        }
        if (deviceMicroInverters != null) {
            deviceInfoList.add(deviceMicroInverters)
        }
        // The Q-relay row is always built above but is listed only when isTorriLiaEnabled is true.
        if (system.isTorriLiaEnabled(context) && deviceQRelays != null) {
            deviceInfoList.add(deviceQRelays)
        }
        // Any category other than the first two lists none of the Encharge, Solrovo and generator
        // rows.
        val systemCategory = system.getSystemCategory(context)
        // the first category lists Encharge, Solrovo and generator, the second only Encharge
        when (systemCategory.ordinal) {
            0 -> {
                if (allEncharges != null) {
                    deviceInfoList.add(allEncharges)
                }
                if (allEnPowers != null) {
                    deviceInfoList.add(allEnPowers)
                }
                if (generatorDeviceInfo != null) {
                    deviceInfoList.add(generatorDeviceInfo)
                }
            }
            1 -> {
                if (allEncharges != null) {
                    deviceInfoList.add(allEncharges)
                }
            }
        }
        if (acbDevice != null) {
            deviceInfoList.add(acbDevice)
        }
        // Replaces the whole list each time, so observers always get a complete set of rows.
        deviceStatusList.value = deviceInfoList
        if (isMicroValidation) {
            // Null when the micro-inverter section was skipped because nothing was expected and
            // nothing scanned.
            microsForValidation.value = deviceInfoList.firstOrNull { it.deviceType == DeviceType.MICRO_INVERTERS }
        }
    }

    /** Rebuilds the device rows; the micro-inverter row goes to microsForValidation as well. */
    fun updateMicroData(context: Context, system: EnSystem) = updateData(context, system)

    /**
     * Loads the device rows for the screen: from the database and, with fetchEnvoyInfo, from the
     * Envoy; a forced request also refreshes the system, inverters and HEMS devices from the server.
     */
    fun getDeviceStatusList(
        context: Context,
        systemData: EnSystem,
        fetchEnvoyInfo: Boolean,
        isForceRequest: Boolean,
        isMicroValidation: Boolean,
        updateRvForHems: Boolean,
        updateSelreRoData: Boolean
    ) {
        Timber.i("getDeviceStatusList force: $isForceRequest micro validation: $isMicroValidation hems: $updateRvForHems")
        // Both flags are stored before any loading starts, so updateData and fetchDeviceData see
        // this call's values.
        this.isMicroValidation = isMicroValidation
        this.isForceRequest = isForceRequest
        if (isForceRequest) {
            // Set before the launch; the forced refresh runs alongside fetchDeviceData and is not
            // awaited, so the two can finish in either order.
            isForceRequestApiCallsInProgress = true
            CoroutineScope(Dispatchers.IO).launch {
                loadDeviceStatusList(this@DeviceAndArrayRepo, systemData, context, updateSelreRoData, isForceRequest)
            }
        }
        // Runs on every request, forced or not.
        fetchDeviceData(context, systemData, fetchEnvoyInfo)
    }

    /** Fetches the PEL settings with the system config and publishes them. */
    fun getPELSettings(context: Context, systemId: Long, callCompleteListener: CallCompleteListener<PELSettings>?) {
        // The caller's listener gets the settings even when they are null, so it must handle a
        // failed fetch; postValue lets this run off the main thread.
        fetchSystemConfig(context, systemId, callCompleteListener = CallCompleteListener { success, config ->
            val settings = config?.pelSettingsConfig?.data
            settings?.let { pelSettings.postValue(it) }
            callCompleteListener?.onComplete(success, settings)
        })
    }

    /** Keeps the index of the site's envoy that the phone is connected to, null for none. */
    fun updateCurrentEnvoyIndex(context: Context) {
        // Matches by serial number and stores that envoy's envoyRefId; no site, no envoys or no
        // match leave it null.
        SiteDataManager.getInstance().currentEnvoyIndex = SiteDataManager.getInstance().site?.envoys
            ?.firstOrNull { it.serialNumber == currentEnvoySerialNumber.value }?.envoyRefId
        Timber.i("Current envoy index: ${SiteDataManager.getInstance().currentEnvoyIndex} ${context.packageName}")
    }

    /**
     * Saves the system on the server; with viaChangeGateway the storage devices and envoys are
     * moved with it. Offline, the system is saved locally only.
     */
    fun updateSystem(
        context: Context,
        activation: EnSystem,
        zalleRio: ZalleRio?,
        viaChangeGateway: Boolean,
        enchargeList: List<EnsembleDeviceRequest.Encharge>?,
        solrovoList: List<EnsembleDeviceRequest.Solrovo>?,
        envoySerialNumbers: List<String>?
    ) {
        // The zalleRio id and name are copied onto every Envoy first, so both the local save and
        // the server save carry them.
        zalleRio?.let { profile ->
            activation.envoys?.forEach { it.zalleRioId = profile.id; it.zalleRioName = profile.name }
        }
        // Offline, the system goes to local storage on IO and the method returns before any
        // loading message is shown.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            CoroutineScope(Dispatchers.IO).launch {
                updateSystemAndStore(context, activation, viaChangeGateway, this@DeviceAndArrayRepo)
            }
            return
        }
        setLoading(context.getString(R.string.loading))
        // Change-gateway sends only the Envoy serials, with an empty list for null, and the
        // storage device lists; otherwise the whole system is sent as JSON through the shared Gson
        // instance.
        val body = if (viaChangeGateway) {
            EnsembleDeviceRequest(envoySerialNumbers ?: listOf(), enchargeList, solrovoList).toString()
        } else {
            ServerHelper.gson.toJson(activation)
        }
        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(activation.systemId, body)
            ?.enqueue(object : ApiCallback<EnSystem>() {
                override fun onSuccess(response: EnSystem?, headers: Headers) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // Stores the server's version when present, else the sent one; the
                        // ensemble devices are always taken from the sent system.
                        DatabaseUtil().updateSystem(context, listOf(response ?: activation))
                        if (viaChangeGateway) storeEnsembleDevices(activation, context)
                        // activationData is set with value, so this switches to Main before
                        // publishing and clearing the loading state.
                        withContext(Dispatchers.Main) {
                            activationData.value = response ?: activation
                            resetLoadingState(this@DeviceAndArrayRepo)
                        }
                    }
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    CoroutineScope(Dispatchers.IO).launch {
                        // The error code and body go to updateSystemOnError on IO, along with the
                        // same system and gateway flag.
                        updateSystemOnError(code, this@DeviceAndArrayRepo, response, context, activation, viaChangeGateway)
                    }
                }
            })
    }

    /** Reads the pairing state of the ensemble devices from the connected gateway into ensemblePairingData. */
    suspend fun fetchEnsemblePairingStatus(context: Context) {
        // With no wrapper or a failed result nothing is posted, so ensemblePairingData keeps its
        // last value.
        val result = EnvoyApiWrapper.getInstance(context, systemData.value, currentEnvoySerialNumber.value)
            ?.getProvisionStatus()
        result?.getOrNull()?.let { ensemblePairingData.postValue(it) }
    }

    /** Stores the system's Encharge and Solrovo devices. */
    fun storeEnsembleDevices(activation: EnSystem, context: Context) {
        // Null Encharge or Solrovo lists count as empty, so a system with neither stores an empty
        // list.
        DatabaseUtil().saveEnsembleDevicesToDB(context, activation,
            activation.encharges.orEmpty() + activation.solroVo.orEmpty(), false)
    }

    /** Stores devices of one type; the listener, when given, is told when the write is done. */
    fun pushToDatabase(
        context: Context,
        listener: DatabaseUtil.OnBackgroundTaskComplete?,
        devices: List<Any?>?,
        deviceType: DeviceType,
        offline: Boolean
    ) {
        // A null list is stored as empty; the listener gets 0, the returned flag and false.
        val stillOffline = DatabaseUtil().storeNewDataAsync(context, devices.orEmpty(), deviceType, offline)
        listener?.onTaskComplete(0, stillOffline, false)
    }

    /**
     * Reads the Envoy's inventory, production, communication, grid profile, generator, pairing
     * and comms kit data at once, then redraws the screen from the refreshed site.
     */
    private suspend fun fetchEnvoyInventoryData(context: Context) = coroutineScope {
        // All eight reads start at once, and awaitAll waits for every one; if one throws,
        // coroutineScope cancels the rest and rethrows, so the redraw below is skipped.
        listOf(
            async { fetchNonEnsembleInventory(context) },
            async { fetchProductionInverters(context) },
            async { fetchInverterCommunicationOrNull(context) },
            async { fetchEnsembleInventoryOrNull(context) },
            async { fetchZalleRioOrNull(context) },
            async { fetchGeneratorDetectedOrNull(context) },
            async { fetchPairingStatusIfNeeded(context) },
            async { fetchZigbeeStatus(context) }
        ).awaitAll()
        // Runs on Main, and only after every read has finished.
        withContext(Dispatchers.Main) { refreshEnvoyInventory(context) }
    }

    fun getState(isOk: Boolean): State {
        // NONE is used only for the per-serial Envoy lines; every other line is COMPLETE or
        // INCOMPLETE from this method.
        return if (isOk) State.COMPLETE else State.INCOMPLETE
    }

    /**
     * Takes a list of any device type. While connected, devices reporting discovered are counted;
     * otherwise isNormal is called with the connection flag, which is not true in that branch. A
     * null list gives 0.
     */
    fun getDeviceNormalCount(solroVo: List<Device?>?): Int {
        var normalCount = 0
        if (isPhoneEnvoyConnected.value == true) {
            if (solroVo != null) {
                for (device in solroVo) {
                    if (device?.isDiscovered()!!) {
                        normalCount++
                    }
                }
            }
        } else {
            if (solroVo != null) {
                for (device in solroVo) {
                    if (device!!.isNormal(isPhoneEnvoyConnected.value == true)) {
                        normalCount++
                    }
                }
            }
        }
        return normalCount
    }
}
