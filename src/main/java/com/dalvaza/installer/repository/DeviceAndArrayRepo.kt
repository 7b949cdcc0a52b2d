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

class DeviceAndArrayRepo : SiteDataRepo() {
    var deviceStatusList: MutableLiveData<List<DeviceInfo>> = MutableLiveData()
    var isForceRequest = false

    override fun connectToEnvoy(
        context: Context,
        ip: String,
        serialNumber: String,
        fetchInventory: Boolean,
        isRefreshRequest: Boolean,
        listener: SelroBexBaseRepo.StatusListener?
    ) {
        // Inventory is always fetched here after a successful connection rather than by the base
        // class, so the base call gets false whatever the caller passed and the caller's listener
        // is never invoked.
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(status: Boolean) {
                if (status) {
                    setLoading(context.getString(R.string.fetching_inventory))
                    // The inventory fetch runs on the IO dispatcher so the caller's thread is not
                    // blocked; the loading message set just before stays until that fetch clears
                    // it.
                    CoroutineScope(Dispatchers.IO).launch {
                        fetchEnvoyInventoryData(
                            this@DeviceAndArrayRepo,
                            context
                        )
                    }
                } else {
                    // Calling with no message clears the loading state when the connection fails.
                    setLoading()
                }
            }
        })
    }

    /**
     * Shows cached data at once, then refreshes it from the database and, if fetchEnvoyInfo is
     * set, from the Envoy, redrawing after each step.
     */
    fun fetchDeviceData(context: Context, systemData: EnSystem, fetchEnvoyInfo: Boolean) {
        // The site held by SiteDataManager takes precedence over the passed system wherever both
        // exist.
        val site = SiteDataManager.getInstance().site
        if (site != null) {
            updateData(context, site)
        } else {
            updateData(context, systemData)
        }
        setLoading(context.getString(R.string.loading))
        fetchSystemFromDatabase(
            context,
            systemData.systemId,
            CallCompleteListener<Any?> { success, data ->
                val updatedSystem = data as EnSystem?
                val site = SiteDataManager.getInstance().site
                if (site != null) {
                    updateData(context, site)
                } else {
                    updateData(context, systemData)
                }
                if (fetchEnvoyInfo) {
                    fetchEnvoyData(context, CallCompleteListener<Any?> { _, _ ->
                        val updatedSite = SiteDataManager.getInstance().site
                        if (updatedSite != null) {
                            updateData(context, updatedSite)
                        } else {
                            updateData(context, systemData)
                        }
                        setLoading()
                        // isForceRequest is reset only once the last refresh step has finished, on
                        // both paths.
                        isForceRequest = false
                    }, false)
                } else {
                    setLoading()
                    isForceRequest = false
                }
            })
    }

    /**
     * Rebuilds the device summary for the given system and publishes it to deviceStatusList;
     * systemData is set first so observers of it see the same system.
     */
    fun updateData(context: Context, system: EnSystem) {
        systemData.value = system
        val resources = context.resources
        // The string array is read by index 0 to 6 in the order of the device blocks below, so it
        // must hold at least seven entries in that order.
        val arrayList = resources.getStringArray(R.array.device_n_array)
        val deviceInfoList: MutableList<DeviceInfo> = ArrayList()
        //Handle Envoys
        var totalEnvoyCount = arrayList[0]
        var scannedArrayEnvoyCount = if (system.envoys == null) 0 else system.envoys!!.size
        var expectedEnvoyCount = system.expectedEnvoyCount
        // With scanned Envoys, one row per serial is shown under the Envoy title; with none
        // scanned but some expected, a single "Scanned n/m" row is shown under the count label
        // instead.
        val envoyDevice: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else if (scannedArrayEnvoyCount > 0) {
            val statusList: MutableList<DeviceStatus> = ArrayList()
            if (system.envoys != null) {
                for (envoy in system.envoys!!) {
                    statusList.add(DeviceStatus(null, envoy.serialNumber, null))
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
        val detectedMicroInvertersArray = getDeviceNormalCount(system.inverters)
        val statusMap = getEnvoyDeviceStatus(system.inverters)
        // When no status could be read, all three counts fall back to zero, but the rows that
        // depend on them are still guarded by statusMap being non-null.
        val statusCounts = statusMap ?: Triple(0, 0, 0)
        val producingCount = statusCounts.first
        val profileSetCount = statusCounts.second
        val envoyCommCount = statusCounts.third
        expectedEnvoyCount = system.expectedPcuCount
        val arrayCount = if (system.arrays == null) 0 else system.arrays!!.size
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
                        // An inverter belongs to the first array whose modules list its serial;
                        // the labelled break stops the outer loop at that first match.
                        loop@ for (array in system.arrays!!) {
                            val modules = array.modules ?: continue
                            for (module in modules) {
                                if (TextUtils.equals(serialNum, module.serialNum)) {
                                    provisionedEnvoy = array.provisionedEnvoy
                                    break@loop
                                }
                            }
                        }
                    }
                    // An inverter found in no array compares null against the ensemble Envoy, so
                    // it counts as ensemble only if that value is also null.
                    provisionedEnvoy == system.ensembleEnvoy
                }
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
            // When the normalization check is skipped, only the scan, array and assignment rows
            // are shown for micro-inverters.
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val grintProfileName = system.envoyZalleRio?.second
            val statusList: MutableList<DeviceStatus?> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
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
            // At least one array must exist for the arrays row to be complete.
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
                // When the phone is connected to the Envoy, producing and profile rows come from
                // the Envoy status counts; otherwise the profile count is taken from each
                // inverter's profileStatus.
                if (isPhoneEnvoyConnected.value == true) {
                    if (statusMap != null) {
                        var waitingListMessage: String? = null
                        // The wait hint is added whenever fewer profiles are set than inverters
                        // scanned, including when none are set.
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
                        provisionedEnvoyArraysStatus =
                            getState(profileSetCount >= scannedArrayEnvoyCount)
                        statusList.add(
                            DeviceStatus(
                                provisionedEnvoyArraysStatus,
                                resources.getString(R.string.profile_set),
                                "$profileSetCount/$scannedArrayEnvoyCount ${if (isPhoneEnvoyConnected.value == true && grintProfileName != null) "($grintProfileName)" else ""}",
                                description = waitingListMessage
                            )
                        )
                    }
                } else {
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
                            description = waitingListMessage
                        )
                    )
                }
            }
            DeviceInfo(
                DeviceType.MICRO_INVERTERS, totalEnvoyCount,
                statusList, ensembleMessage
            )
        }
        //Handle Q-Relays
        totalEnvoyCount = arrayList[2]
        scannedArrayEnvoyCount = if (system.nsrs == null) 0 else system.nsrs!!.size
        expectedEnvoyCount = system.expectedNsrCount
        if (system.envoyInventory != null && system.envoyInventory!!.torriLia != null) system.envoyInventory!!.torriLia!!.size
        val detectedQRelaysArray = getDeviceNormalCount(system.nsrs)
        // Each device block below is omitted from the list when nothing is expected and nothing
        // was scanned, so a "0/0" row is never shown.
        val deviceQRelays: DeviceInfo? = if (expectedEnvoyCount == 0 && scannedArrayEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus?> = ArrayList()
            val isWarningScan = scannedArrayEnvoyCount < expectedEnvoyCount
            statusList.add(
                DeviceStatus(
                    getState(!isWarningScan),
                    resources.getString(R.string.scanned),
                    "$scannedArrayEnvoyCount/${Math.max(expectedEnvoyCount, scannedArrayEnvoyCount)}"
                )
            )
            if (!skipNormalizationCheck) {
                // For Q-Relays and the blocks after, detection must match the scan exactly and at
                // least one device must be scanned; extra detected devices also count as a
                // warning.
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
            val statusList: MutableList<DeviceStatus?> = ArrayList()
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
            val statusList: MutableList<DeviceStatus?> = ArrayList()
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
        // At most one generator is counted, and it counts as scanned only when a manufacturer is
        // set.
        scannedArrayEnvoyCount = if (system.generators?.manufacturer == null) 0 else 1
        expectedEnvoyCount = system.expectedGeneratorCount
        var detectedGeneratorsArray: Int
        detectedGeneratorsArray = if (!system.generatorDetected) 0 else 1
        if (isPhoneEnvoyConnected.value == true) {
            val site = SiteDataManager.getInstance().site
            // While connected to the Envoy, detection comes from the site's access-point flag and
            // replaces the system's generatorDetected value.
            detectedGeneratorsArray = if (site?.generatorDetectedAPMode == true) 1 else 0
        }
        val generatorDeviceInfo: DeviceInfo? = if (scannedArrayEnvoyCount == 0 && expectedEnvoyCount == 0) {
            null
        } else {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus?> = ArrayList()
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
        // AC batteries are listed only when the system allows adding them, in addition to the
        // usual expected-or-scanned rule.
        if (system.toAddAcbs(context) && (expectedEnvoyCount != 0 || scannedArrayEnvoyCount != 0)) {
            val skipNormalizationCheck =
                EnvoyHelper.skipNormalizationCheck(context, system.systemId, system.stage)
            val statusList: MutableList<DeviceStatus?> = ArrayList()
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
            deviceInfoList.add(envoyDevice)
        }
        if (deviceMicroInverters != null) {
            deviceInfoList.add(deviceMicroInverters)
        }
        // Q-Relays are built even when disabled but added only if the system enables them.
        if (system.isTorriLiaEnabled(context) && deviceQRelays != null) {
            deviceInfoList.add(deviceQRelays)
        }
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
        deviceStatusList.value = deviceInfoList
    }

    /**
     * Maps a check result to the row state; there is no third state such as an error.
     */
    fun getState(isOk: Boolean): State {
        return if (isOk) State.COMPLETE else State.INCOMPLETE
    }

    /**
     * Counts discovered devices while connected to the Envoy and normal devices otherwise; a null
     * list counts as zero, but a null element in the list throws.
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
