package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.hems.data.model.HemsDeviceData
import com.dalvaza.installer.hems.util.HemsConnectivityState
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.model.data.DeviceNormalStatusInfo
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.devices.Device
import com.dalvaza.installer.model.data.devices.Extender
import com.dalvaza.installer.model.data.envoy.DeviceType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.view.systems.SiteDataRepo
import kotlinx.coroutines.Job
import timber.log.Timber
import java.util.ArrayList
import java.util.HashMap

// Repository for the system status screen: works out provisioning, HEMS connectivity and device status.
class SystemStatusRepo(
    private val context: Context,
    private val iITKCommonUseCase: IITKCommonUseCase
) : SiteDataRepo() {
    private var showLoader = false
    private var systemStatus: MutableLiveData<ArrayList<SystemStatus>> = MutableLiveData()
    private var areDevicesAdded: MutableLiveData<Boolean> = MutableLiveData()
    private var systemDeleted: MutableLiveData<Boolean> = MutableLiveData()
    private var showUnProvisionAlert = false
    private var isEnvoyROnlySystem = false
    private var profileDownloadStarted: MutableLiveData<Boolean> = MutableLiveData()
    private var fetchSystemDataJob: Job? = null
    private var unProvisionedDeviceStatusForUI: MutableLiveData<String> = MutableLiveData()

    //Counts the types of devices that are provisioned.
    private var provisionedCompletedCount = 0
    private var provisionedInProgressCount = 0
    private var typeOfDevicesCount = 0

    // Data holder to hold and reset all the types of devices in each update list of showing in progress
    private var unProvisionedDevicesMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    private var presentInInventoryDevicesMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    private var devicesIsProvisionedMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    private var devicesIsNormalMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    private var devicesStatusMap: HashMap<DeviceType, DeviceNormalStatusInfo> =
        HashMap<DeviceType, DeviceNormalStatusInfo>()

    private var isSystemTypeIncompatible: MutableLiveData<Boolean> = MutableLiveData()

    private var isSync: MutableLiveData<Boolean> = MutableLiveData()

    private var isForceRequest = false

    private var hemsDeviceData: List<HemsDeviceData>? = null
    private var initialDeviceStatus: SystemState? = null
    private var isStatusScreenFetchComplete: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Counts come from devicesIsNormalMap, so this must run after getDeviceProvisionStatusForUI
     * has filled the maps for the same system.
     */
    private fun areAllEnsembleDevicesProvisioned(systemData: EnSystem?): Boolean {
        //check should shows incomplete status for ensembles and isnormal false but reality after match type exist

        var count = 0
        val enChargeDevices = systemData?.getEnchargesOfEnvoy(getCurrentEnvoySerialNumber().value)
        if (!enChargeDevices.isNullOrEmpty()) {
            val enchargeProvisionedNotNormal: Int? = devicesIsNormalMap[DeviceType.ENCHARGE]
            // A null map entry never equals the list size, so a type with no normal devices
            // counted does not add to the count.
            if (enchargeProvisionedNotNormal == enChargeDevices.size) {
                ++count
            }
        }

        val solroVoDevices = systemData?.getEnpowersOfEnvoy(getCurrentEnvoySerialNumber().value)
        if (!solroVoDevices.isNullOrEmpty()) {
            val solroVoProvisionedNotNormal: Int? = devicesIsNormalMap[DeviceType.SOLROVO]
            if (solroVoProvisionedNotNormal == solroVoDevices.size) {
                ++count
            }
        }
        Timber.i("areAllEnsembleDevicesProvisioned: Value of count $count")
        // True when at least one of Encharge or Solrovo has every device counted as normal; a
        // system with neither type returns false.
        return count > 0
    }

    /**
     * Calculate and get the provision status for each device type for the selected system based on the provided filters
     * */
    private fun getDeviceProvisionStatusForUI(systemData: EnSystem?) {
        // Counters and maps are reset on every call so results from a previously selected system
        // or envoy never leak into this one.
        this.provisionedCompletedCount = 0
        this.provisionedInProgressCount = 0
        this.typeOfDevicesCount = 0

        // Fresh map instances are assigned rather than cleared, so any caller still holding the
        // old maps keeps its earlier snapshot.
        unProvisionedDevicesMap = HashMap<DeviceType, Int>()
        presentInInventoryDevicesMap = HashMap<DeviceType, Int>()
        devicesIsProvisionedMap = HashMap<DeviceType, Int>()
        devicesIsNormalMap = HashMap<DeviceType, Int>()
        devicesStatusMap = HashMap<DeviceType, DeviceNormalStatusInfo>()
        // A null system leaves every counter at zero and every map empty, which later makes the
        // provision status stay "not provisioned".
        systemData?.let { sys ->
            sys.getInvertersOfEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                // Empty device lists are skipped so a type with no devices is not counted in
                // typeOfDevicesCount.
                if (it.isNotEmpty()) {
                    updateDeviceProvisionStatus(sys, DeviceType.MICROINVERTER, it)
                }
            }
            sys.getBatteriesOfEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                if (it.isNotEmpty()) {
                    updateDeviceProvisionStatus(sys, DeviceType.BATTERY, it)
                }
            }
            sys.getEnchargesOfEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                if (it.isNotEmpty()) {
                    updateDeviceProvisionStatus(sys, DeviceType.ENCHARGE, it)
                }
            }
            sys.getEnpowersOfEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                if (it.isNotEmpty()) {
                    updateDeviceProvisionStatus(sys, DeviceType.SOLROVO, it)
                }
            }
            sys.getQrelaysOfConnectedEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                // Q relays count only when the feature is enabled for this context; otherwise they
                // are left out of the type totals entirely.
                if (it.isNotEmpty() && sys.isTorriLiaEnabled(context)) {
                    updateDeviceProvisionStatus(sys, DeviceType.Q_RELAY, it)
                }
            }
        }
    }

    // validate the network and qmms
    private fun <T : Device> getDeviceState(
        context: Context,
        devices: List<T>?,
        expected: Int,
        systemId: Long?,
        isInverter: Boolean,
        stage: Int?,
    ): State {

        // Network validation runs only while the phone is known to be connected to the envoy; an
        // unset value counts as not connected.
        val shouldValidateNetwork =
            isPhoneEnvoyConnected().value ?: false

        val microInDeviceNormal = EnvoyHelper.isDevicesNormal(
            context, devices,
            expected, systemId,
            stage, shouldValidateNetwork
        )

        // validate qmms to avoid network mismatch
        var shouldValidateQmmsNetwork = false
        microInDeviceNormal.let {  isDeviceNormal->
            shouldValidateQmmsNetwork =
                if(isInverter && isDeviceNormal){ // && isDeviceNormal to increase performance only update it's isNormal is true when QMMS batter mismatch occur.
                    val networkSummary = getEnvoyDeviceStatus(devices)
                    // With no summary available the QMMS check is treated as passed, leaving the
                    // result to the normal check alone.
                    if (networkSummary == null) {
                        true
                    } else {
                        val summaryNormalCount = networkSummary.first
                        val summaryTotalCount = networkSummary.second

                        // Fails when either the normal count or the total in the summary is below
                        // the list size, e.g. 9 normal of 10 inverters fails.
                        if (summaryNormalCount < devices?.size ?: 0 || summaryTotalCount < devices?.size ?: 0)
                            false
                        else true
                    }
            } else true
        }

        // The device is reported normal only when both the envoy check and the QMMS summary check
        // pass.
        return getSubSystemState(microInDeviceNormal && shouldValidateQmmsNetwork)
    }

    private fun getDeviceStateForExtender(
        context: Context,
        devices: ArrayList<Extender>?,
        expected: Int,
        systemId: Long?,
        stage: Int?,
    ): State =
        getSubSystemState(
            EnvoyHelper.isDevicesNormalExtender(
                context, devices,
                expected, systemId,
                stage, isPhoneEnvoyConnected().value ?: false
            )
        )

    /**
     * Check generator online and fault alarm detected on system
     * @param context Current context
     * @param devices List of generator device need to search active alert
     * @param expected Normal device expected to matched with synced count on envoy
     * @param systemId Id of the current active system
     * @param isDetectedInNonAPMode Whether the generator was detected in non-AP mode
     * @return Generator status from alert and envoy
     * */
    private fun getDeviceStateForGenerator(
        context: Context,
        devices: GeneratorSettings?,
        expected: Int,
        systemId: Long?,
        stage: Int?,
        isDetectedInNonAPMode: Boolean
    ): State =
        getSubSystemState(
            EnvoyHelper.isDevicesNormalGenerator(
                context, devices,
                expected, systemId,
                stage, isPhoneEnvoyConnected().value ?: false, isDetectedInNonAPMode
            )
        )

    // Get the provisioned status information filtered
    private fun getDeviceStatusListSystemSubStatus(
        normalDevicesCount: Int,
        totalCount: Int,
        nameString: String
    ): SystemSubStatus {
        // Complete only on an exact match; "8/10" gives INCOMPLETE and "10/10" gives COMPLETE.
        return SystemSubStatus(
            if (normalDevicesCount == totalCount)
                State.COMPLETE else State.INCOMPLETE,
            nameString,
            "$normalDevicesCount/$totalCount",
            null
        )
    }

    private fun getObteRenValidationStatus(system: EnSystem): Boolean {
        val obteRenConfigData = system.getSystemDryContacts(context)
        return when {
            // No dry contact data, or none configured, counts as not validated.
            obteRenConfigData == null -> false
            !obteRenConfigData.isAnyObteRenConfigured -> false
            else -> obteRenConfigData.areAllConfiguredContactsValidated()
        }
    }

    private fun getEnvoyProvisionSubStatusState(
        context: Context,
        systemData: EnSystem?,
        showSubStateIcon: Boolean,
    ): Pair<SystemSubStatus, SystemState> {
        val isReprovRequired = systemData?.reprovRequired
        Timber.i("isReprovRequired: $isReprovRequired")
        // A required reprovision overrides every other provisioning outcome and reports in
        // progress.
        if (isReprovRequired == true) {
            return Pair(
                SystemSubStatus(
                    State.INCOMPLETE,
                    context.getString(
                        com.dalvaza.installer.R.string.provisioning_is_incomplete
                    )
                ), SystemState.IN_PROGRESS
            )
        }

        // Defaults to "not provisioned" with INCOMPLETE state; these stand when no device types
        // were counted.
        var systemSubStatus = SystemSubStatus(
            if (showSubStateIcon) {
                State.INCOMPLETE
            } else {
                State.NONE
            },
            context.getString(
                com.dalvaza.installer.R.string.not_provisioned
            )
        )
        var status = SystemState.INCOMPLETE
        // Fetched before the type check, so provisioning details are read even when the defaults
        // are returned.
        val provisionData = getProvisionDetails(context, systemData)
        Timber.i("provisionData: $provisionData")

        // Relies on typeOfDevicesCount and the provisioned counters having been filled by
        // getDeviceProvisionStatusForUI beforehand.
        if (this.typeOfDevicesCount > 0) {
            Timber.i("Types ${this.typeOfDevicesCount} Provisioned ${this.provisionedCompletedCount}")
            val isWaitingForEnvoy = isDevicesPresentInInventoryButNotProvisioned(systemData)
            when {
                // Every counted device type is fully provisioned, e.g. 3 of 3 types.
                provisionedCompletedCount == typeOfDevicesCount -> {
                    status = SystemState.COMPLETE
                    systemSubStatus = getProvisionStateSubStatus(provisionData, showSubStateIcon)
                }

                (provisionedCompletedCount <= 0 && provisionedInProgressCount <= 0) && !isNoneOfTheDevicesPresentInInventory(
                    systemData
                ) && !isWaitingForEnvoy -> {
                    systemSubStatus = SystemSubStatus(
                        if (showSubStateIcon) State.INCOMPLETE else State.NONE, context.getString(
                            com.dalvaza.installer.R.string.not_provisioned
                        )
                    )
                }

                else -> {
                    //restricted provisioning on envoy-r done for accessories only system
                    val hasEnsembleDevices = systemData?.isSystemHasAnyEnsembleDevices(context) ?: false
                    // Hides Ensemble gating when no Ensemble devices exist, letting restricted
                    // provisioning complete for accessory-only systems.
                    val areAllEnsembleDevicesProvisioned = areAllEnsembleDevicesProvisioned(systemData)
                    val isNetworkPresent = isPhoneEnvoyConnected().value ?: false
                    Timber.i("hasEnsembleDevices: $hasEnsembleDevices, areAllEnsembleDevicesProvisioned: $areAllEnsembleDevicesProvisioned")
                    when {
                        //This condition shows when restriction provision has done while connected to the IQ Gateway
                        isNetworkPresent && isWaitingForEnvoy
                                && (!hasEnsembleDevices || areAllEnsembleDevicesProvisioned) -> {
                            // Counts as complete while connected when devices sit in inventory
                            // awaiting the envoy and any Ensemble devices are all normal.
                            status = SystemState.COMPLETE
                            systemSubStatus = SystemSubStatus(
                                if (showSubStateIcon) State.CONNECTED else State.NONE,
                                context.getString(com.dalvaza.installer.R.string.device_details_sent_to_IQ_Gateway)
                            )
                        }
                        //This condition shows when did any mode provisioning and all the previously added devices not showing the status
                        !isNetworkPresent && shouldShowDeviceDetailsSentToGatewayStatusInNonApMode(systemData) -> {
                            // Offline, completion depends only on the non-AP mode rule, not on
                            // Ensemble state.
                            status = SystemState.COMPLETE
                            systemSubStatus = SystemSubStatus(
                                if (showSubStateIcon) State.CONNECTED else State.NONE,
                                context.getString(R.string.device_details_sent_to_IQ_Gateway)
                            )
                        }
                        else -> {
                            // Any partial state that fits neither complete branch is reported as
                            // provisioning in progress.
                            status = SystemState.IN_PROGRESS
                            systemSubStatus = SystemSubStatus(
                                if (showSubStateIcon) {
                                    State.INCOMPLETE
                                } else {
                                    State.NONE
                                },
                                context.getString(
                                    com.dalvaza.installer.R.string.provisioning_is_incomplete
                                )
                            )
                        }
                    }
                }
            }
        }
        return Pair(systemSubStatus, status)

    }

    private suspend fun getHemsConnectivitySubStatusState(
        systemData: EnSystem?
    ): Pair<String?, State> {
        var subStatus: String? = null
        // Systems without validated HEMS report COMPLETE with no sub status, so HEMS never blocks
        // the screen.
        if (!HemsUtils.isHemsValidated(systemData)) {
            return Pair(subStatus, State.COMPLETE)
        }
        var state: State = State.INCOMPLETE
        // Stored on the repo so the latest HEMS device list is kept after this call; a null system
        // leaves it null.
        hemsDeviceData = systemData?.let { system ->
            getHemsDeviceDataSingleShotLocally(
                system.systemId,
                context
            )
        }?.hemsDeviceDataList
        // Connectivity depends on both the stored HEMS data and whether the phone itself is
        // online.
        val connectivityState = HemsUtils.getHemConnectivityStatus(
            hemsDeviceData, NetworkUtility.isDeviceOnLine(context)
        )

        when (connectivityState) {
            HemsConnectivityState.OFFLINE -> {
                subStatus = context.getString(R.string.hems_offline)
            }

            HemsConnectivityState.CANT_DETECT_IQ_LOCALLY -> {
                subStatus = context.getString(R.string.energy_router_cant_detect_iq_gateway_locally)
            }

            HemsConnectivityState.NOT_ON_THE_SAME_NETWORK -> {
                subStatus = context.getString(R.string.hems_online_other_network)
            }

            HemsConnectivityState.STATUS_NOT_AVAILABLE -> {
                subStatus =
                    context.getString(R.string.energy_router_connectivity_status_not_available)
            }

            // Only CONNECTED_TO_IQ raises the state to COMPLETE; every other state keeps
            // INCOMPLETE with its own message.
            HemsConnectivityState.CONNECTED_TO_IQ -> {
                state = State.COMPLETE
                subStatus = context.getString(R.string.energy_router_connected_to_iq)
            }
        }
        return Pair(subStatus, state)
    }
}
