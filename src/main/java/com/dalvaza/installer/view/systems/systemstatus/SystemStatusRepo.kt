/*
 * Builds the ordered list of steps shown on the system status screen, publishes it through
 * LiveData, and runs the fetch and delete flows that feed it. fetchSystemData and
 * fetchSystemStatusAndActivation load the site on an IO coroutine. They fall back to offlineFetch
 * when the device is offline or no system comes back. Every refresh goes through
 * updateSystemStatusAsync, which posts the result of getSystemStatus. getSystemStatus creates one
 * SystemStatus per screen from string arrays, fills them in a fixed order (details, devices, site
 * configuration, gateway, provisioning, validation, post commissioning) and removes steps that do
 * not apply. The provisioning step reads per-type counters and maps that
 * getDeviceProvisionStatusForUI resets and refills on each run, and HEMS rows reuse the device
 * list cached by the gateway step, so these calls must keep their order.
 */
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
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import java.util.Date
import android.content.res.Resources
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGenerator
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.NonDalvazaLanveDexUtils
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRo
import com.dalvaza.installer.view.systems.daltenor.evse.data.SelreRoPreCommissioningState
import kotlin.math.max
import com.dalvaza.installer.model.data.state.anyDeviceAdded
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import com.dalvaza.installer.model.data.ConfigStatus
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.state.isEnchargeOverSubscriptionMandatory
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.Utility
import java.util.Locale
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorSubType
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import okhttp3.Headers
import okhttp3.ResponseBody
import retrofit2.Call
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnsembleDevice
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.core.data.constants.toLowCase
import com.dalvaza.installer.utils.service.AbGatingManager
import kotlinx.coroutines.async

// Repository for the system status screen: works out provisioning, HEMS connectivity and device status.
class SystemStatusRepo(
    private val context: Context,
    private val iITKCommonUseCase: IITKCommonUseCase
) : SiteDataRepo() {
    var showLoader: Boolean = false

    /**
     * Posted from updateSystemStatus() on an IO coroutine with the list built by getSystemStatus.
     * The setter is private, so outside code can only observe it, and each post replaces the whole
     * list.
     */
    var systemStatus = MutableLiveData<ArrayList<SystemStatus>>()
        private set

    /**
     * Posted by updateDeviceAndArray. It is false when the system has no expected counts and no EV
     * chargers; otherwise it tells whether the system has at least one envoy.
     */
    internal var areDevicesAdded: MutableLiveData<Boolean> = MutableLiveData()
    internal var systemDeleted: MutableLiveData<Boolean> = MutableLiveData()
    private var showUnProvisionAlert = false
    /**
     * Set by modifySystemStatusListIfEnvoyR and read later by systemStatusArray and
     * getSystemStatus. That call must therefore come before a status rebuild for the alternate
     * step arrays and the early service-only ending to apply.
     */
    private var isEnvoyROnlySystem = false
    internal var profileDownloadStarted: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Holds only the coroutine launched by the online path of fetchSystemData, so a new call there
     * cancels the previous fetch. The offline launches and fetchSystemStatusAndActivation are not
     * tracked here.
     */
    private var fetchSystemDataJob: Job? = null
    internal var unProvisionedDeviceStatusForUI: MutableLiveData<String> = MutableLiveData()
    var showAlertForTariff = MutableLiveData<Boolean>()
    var systemAccessEmailResponse = MutableLiveData<String>()

    //Counts the types of devices that are provisioned.
    private var provisionedCompletedCount = 0
    /**
     * Number of device types where some, but not all, devices are in normal state. Together with
     * provisionedCompletedCount it picks the provisioning sub status.
     */
    private var provisionedInProgressCount = 0
    /**
     * Incremented for every nonempty device type that updateDeviceProvisionStatus examines, even
     * when no status could be read for it. Zero leaves the provisioning step at its default not
     * provisioned text.
     */
    private var typeOfDevicesCount = 0

    // Data holder to hold and reset all the types of devices in each update list of showing in progress
    private var unProvisionedDevicesMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    /**
     * Each map is keyed by DeviceType and replaced with a new empty map at the start of
     * getDeviceProvisionStatusForUI. A missing key means the type had no devices for the current
     * envoy or no status came back. Such a null entry never equals a list size in the checks that
     * read these maps.
     */
    private var presentInInventoryDevicesMap: HashMap<DeviceType, Int> = HashMap()
    private var devicesIsProvisionedMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    /**
     * Read by areAllEnsembleDevicesProvisioned for the ENCHARGE and SOLROVO counts.
     */
    private var devicesIsNormalMap: HashMap<DeviceType, Int> = HashMap<DeviceType, Int>()
    /**
     * Holds the whole DeviceNormalStatusInfo per type.
     * shouldShowDeviceDetailsSentToGatewayStatusInNonApMode compares its non-AP reporting count
     * with its device count.
     */
    private var devicesStatusMap: HashMap<DeviceType, DeviceNormalStatusInfo> =
        HashMap<DeviceType, DeviceNormalStatusInfo>()

    /**
     * Posted true by checkSystemCompatibility and when updateSystemTypeAndPhase fails; nothing in
     * this class posts false.
     */
    internal var isSystemTypeIncompatible: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * The offline branch of fetchSystemData posts null right after launching offlineFetch, without
     * waiting for it to finish.
     */
    internal var isSync: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Passed on to the fetch helpers. fetchSystemData sets it from its argument, and its online
     * path resets it to false at the end, as fetchEnvoyInventory does.
     * fetchSystemStatusAndActivation reuses whatever value is current.
     */
    var isForceRequest: Boolean = false
    /**
     * Cached by getHemsConnectivitySubStatusState, which runs from the single-envoy branch of the
     * gateway step. getHemsProvisionSubStatusState, updateProvisionStatus and
     * modifySystemStatusListForSingleEnvoy read this cached list instead of reloading it, so the
     * gateway step has to run before the provisioning step.
     */
    private var hemsDeviceData: List<HemsDeviceData>? = null
    private var initialDeviceStatus: SystemState? = null
    /**
     * Posted false when fetchSystemData starts.
     */
    internal var isStatusScreenFetchComplete: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Must run after getDeviceProvisionStatusForUI for the same system, since it only reads
     * devicesIsNormalMap. Example: the current envoy has 3 encharges, the map entry is 3 and there
     * are no SOLROVO devices, so count is 1, one type is present and the result is true. With a
     * map entry of 2, count is 0 and the result is false.
     */
    private fun areAllEnsembleDevicesProvisioned(systemData: EnSystem?): Boolean {
        //check should shows incomplete status for ensembles and isnormal false but reality after match type exist

        var count = 0
        val enChargeDevices = systemData?.getEnchargesOfEnvoy(getCurrentEnvoySerialNumber().value)
        if (!enChargeDevices.isNullOrEmpty()) {
            // A missing map entry gives null, which never equals the list size, so a type without
            // status data counts as not normal.
            val enchargeProvisionedNotNormal: Int? = devicesIsNormalMap[DeviceType.ENCHARGE]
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
        // True when every present type of Encharge or Solrovo has all its devices counted as
        // normal; a system with neither type returns false.
        return count > 0 && count == listOf(enChargeDevices, solroVoDevices).count { !it.isNullOrEmpty() }
    }

    /**
     * Calculate and get the provision status for each device type for the selected system based on the provided filters
     * */
    private fun getDeviceProvisionStatusForUI(systemData: EnSystem?) {
        // Reset first so counts from a previous system or run do not add up.
        // getEnvoyProvisionSubStatusState reads these values right after this method returns.
        this.provisionedCompletedCount = 0
        this.provisionedInProgressCount = 0
        this.typeOfDevicesCount = 0

        unProvisionedDevicesMap = HashMap<DeviceType, Int>()
        presentInInventoryDevicesMap = HashMap<DeviceType, Int>()
        devicesIsProvisionedMap = HashMap<DeviceType, Int>()
        devicesIsNormalMap = HashMap<DeviceType, Int>()
        devicesStatusMap = HashMap<DeviceType, DeviceNormalStatusInfo>()
        // A null system leaves every counter at zero and every map empty.
        systemData?.let { sys ->
            sys.getInvertersOfEnvoy(getCurrentEnvoySerialNumber().value)?.let {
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
            // Q relays come from getQrelaysOfConnectedEnvoy and also need isTorriLiaEnabled to be
            // true. Otherwise they are left out of both the type count and the maps.
            sys.getQrelaysOfConnectedEnvoy(getCurrentEnvoySerialNumber().value)?.let {
                if (it.isNotEmpty() && sys.isTorriLiaEnabled(context)) {
                    updateDeviceProvisionStatus(sys, DeviceType.Q_RELAY, it)
                }
            }
        }
    }

    // validate the network and qmms
    private fun <T : Device> getDeviceState(
        context: Context?,
        devices: List<T>?,
        expected: Int,
        systemId: Long?,
        isInverter: Boolean = false,
        stage: Int?,
    ): State {

        // Network validation is requested only while the phone is connected to the envoy. A
        // LiveData that has no value yet counts as not connected.
        val shouldValidateNetwork =
            isPhoneEnvoyConnected().value ?: false

        val microInDeviceNormal = EnvoyHelper.isDevicesNormal(
            context, devices,
            expected, systemId,
            stage, shouldValidateNetwork
        )

        // validate qmms to avoid network mismatch
        var shouldValidateQmmsNetwork = false
        // The extra summary check runs only for inverters that already passed the first check.
        // getEnvoyDeviceStatus returns a pair of normal and total counts. A null summary passes,
        // and either count below the list size fails. Example: 10 inverters with summary (8, 10)
        // fail, so the state becomes INCOMPLETE; summary (10, 12) passes.
        microInDeviceNormal.let {  isDeviceNormal->
            shouldValidateQmmsNetwork =
                if(isInverter && isDeviceNormal){ // && isDeviceNormal to increase performance only update it's isNormal is true when QMMS batter mismatch occur.
                    val networkSummary = getEnvoyDeviceStatus(devices)
                    if (networkSummary == null) {
                        true
                    } else {
                        val summaryNormalCount = networkSummary.first
                        val summaryTotalCount = networkSummary.second

                        if (summaryNormalCount < devices?.size ?: 0 || summaryTotalCount < devices?.size ?: 0)
                            false
                        else true
                    }
            } else true
        }

        // Both checks must hold for COMPLETE. For non-inverter types the second flag is always
        // true, so the first check alone decides.
        return getSubSystemState(microInDeviceNormal && shouldValidateQmmsNetwork)
    }

    /**
     * Same as getDeviceState, but through the extender check and with no summary step.
     */
    private fun getDeviceStateForExtender(
        context: Context?,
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
        context: Context?,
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
        // COMPLETE only when the two counts are equal. Example: 3 normal out of 4 gives INCOMPLETE
        // with the value text 3/4.
        return SystemSubStatus(
            if (normalDevicesCount == totalCount)
                State.COMPLETE else State.INCOMPLETE,
            nameString,
            "$normalDevicesCount/$totalCount",
            null
        )
    }

    /**
     * Returns false when no contact data exists or nothing is configured, so an empty
     * configuration never counts as validated. Otherwise every configured contact must be
     * validated.
     */
    private fun getObteRenValidationStatus(system: EnSystem): Boolean {
        val obteRenConfigData = system.getSystemDryContacts(context)
        return when {
            obteRenConfigData == null -> false
            !obteRenConfigData.isAnyObteRenConfigured() -> false
            else -> obteRenConfigData.areAllConfiguredContactsValidated()
        }
    }

    /**
     * Returns the provisioning row and the step state, reading the counters and maps filled by
     * getDeviceProvisionStatusForUI; updateProvisionStatus calls that method first. A
     * reprovisioning flag wins over everything. After that, all types normal gives COMPLETE, and
     * no progress at all gives not provisioned. The remaining cases look at inventory, gateway
     * connection and non-AP reporting data.
     */
    private fun getEnvoyProvisionSubStatusState(
        context: Context,
        systemData: EnSystem?,
        showSubStateIcon: Boolean,
    ): Pair<SystemSubStatus, SystemState> {
        val isReprovRequired = systemData?.reprovRequired
        Timber.i("isReprovRequired: $isReprovRequired")
        // Null counts as false here, so only an explicit true forces IN_PROGRESS with the
        // incomplete text.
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

        // Default result, kept when no device type was examined: INCOMPLETE step state with the
        // not provisioned text. When showSubStateIcon is false, which happens when HEMS is not
        // validated, the row uses State.NONE.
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
        val provisionData = getProvisionDetails(context, systemData)
        Timber.i("provisionData: $provisionData")

        // Example: 3 types examined, all 3 fully normal, gives COMPLETE. Three types with 1 fully
        // normal and 1 partly normal fails the first two conditions and falls to the last branch.
        if (this.typeOfDevicesCount > 0) {
            Timber.i("Types ${this.typeOfDevicesCount} Provisioned ${this.provisionedCompletedCount}")
            // Computed once and used by two of the branches below.
            val isWaitingForEnvoy = isDevicesPresentInInventoryButNotProvisioned(systemData)
            when {
                provisionedCompletedCount == typeOfDevicesCount -> {
                    status = SystemState.COMPLETE
                    systemSubStatus = getProvisionStateSubStatus(provisionData, showSubStateIcon)
                }

                (provisionedCompletedCount <= 0 && provisionedInProgressCount <= 0) && !isNoneOfTheDevicesPresentInInventory(
                    systemData
                ) && !isWaitingForEnvoy -> {
                    // Reached when no type has any normal device, no examined type shows zero
                    // devices present in inventory, and nothing is waiting for the gateway. The
                    // step state stays INCOMPLETE.
                    systemSubStatus = SystemSubStatus(
                        if (showSubStateIcon) State.INCOMPLETE else State.NONE, context.getString(
                            com.dalvaza.installer.R.string.not_provisioned
                        )
                    )
                }

                else -> {
                    //restricted provisioning on envoy-r done for accessories only system
                    val hasEnsembleDevices = systemData?.isSystemHasAnyEnsembleDevices(context) ?: false
                    // Based on devicesIsNormalMap. When the system has no ensemble devices this
                    // value does not matter, because the next condition already accepts that case.
                    val areAllEnsembleDevicesProvisioned = areAllEnsembleDevicesProvisioned(systemData)
                    val isNetworkPresent = isPhoneEnvoyConnected().value ?: false
                    Timber.i("hasEnsembleDevices: $hasEnsembleDevices, areAllEnsembleDevicesProvisioned: $areAllEnsembleDevicesProvisioned")
                    // The first branch needs a live gateway connection and devices that are in
                    // inventory but not provisioned. The second needs no connection and every
                    // examined type reporting in non-AP mode. Anything else is IN_PROGRESS with
                    // the incomplete text.
                    when {
                        //This condition shows when restriction provision has done while connected to the IQ Gateway
                        isNetworkPresent && isWaitingForEnvoy
                                && (!hasEnsembleDevices || areAllEnsembleDevicesProvisioned) -> {
                            status = SystemState.COMPLETE
                            systemSubStatus = SystemSubStatus(
                                if (showSubStateIcon) State.CONNECTED else State.NONE,
                                context.getString(com.dalvaza.installer.R.string.device_details_sent_to_IQ_Gateway)
                            )
                        }
                        //This condition shows when did any mode provisioning and all the previously added devices not showing the status
                        !isNetworkPresent && shouldShowDeviceDetailsSentToGatewayStatusInNonApMode(systemData) -> {
                            // The helper also returns true when devicesStatusMap is empty, because
                            // zero matching types equals zero types.
                            status = SystemState.COMPLETE
                            systemSubStatus = SystemSubStatus(
                                if (showSubStateIcon) State.CONNECTED else State.NONE,
                                context.getString(R.string.device_details_sent_to_IQ_Gateway)
                            )
                        }
                        else -> {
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
        // First element is the row, second the step state.
        return Pair(systemSubStatus, status)

    }

    /**
     * When HEMS is not validated it returns a null text with COMPLETE, and the caller then adds no
     * connectivity row. Otherwise it loads the HEMS device list and maps the connectivity state to
     * a text.
     */
    private suspend fun getHemsConnectivitySubStatusState(
        systemData: EnSystem?
    ): Pair<String?, State> {
        var subStatus: String? = null
        if (!HemsUtils.isHemsValidated(systemData)) {
            return Pair(subStatus, State.COMPLETE)
        }
        var state: State = State.INCOMPLETE
        // Stored in the field so the provisioning step can reuse it; a null system leaves the
        // field null.
        hemsDeviceData = systemData?.let { system ->
            getHemsDeviceDataSingleShotLocally(
                system.systemId,
                context
            )
        }?.hemsDeviceDataList
        // Whether the phone itself is online is passed in, so being offline can change the
        // reported state.
        val connectivityState = HemsUtils.getHemConnectivityStatus(
            hemsDeviceData, NetworkUtility.isDeviceOnLine(context)
        )

        // Only CONNECTED_TO_IQ gives COMPLETE. Every other state keeps INCOMPLETE and only sets
        // its own text.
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

            HemsConnectivityState.CONNECTED_TO_IQ -> {
                state = State.COMPLETE
                subStatus = context.getString(R.string.energy_router_connected_to_iq)
            }
        }
        return Pair(subStatus, state)
    }
    /**
     * To generate status of provisioning of various devices under energy router
     * @param systemData
     * @return pair of state and message, or null when HEMS is not validated
     */
    private fun getHemsProvisionSubStatusState(systemData: EnSystem?): Pair<State, String>? {
        // A phone that is offline gives INCOMPLETE with a not available text before the cached
        // list is looked at. Otherwise the cached hemsDeviceData decides between the two
        // provisioned texts.
        if(HemsUtils.isHemsValidated(systemData)){
            return if(!NetworkUtility.isDeviceOnLine(context))
                Pair(State.INCOMPLETE, context.getString(R.string.energy_router_status_not_available))
            else if(HemsUtils.getHemsProvisioningStatus(hemsDeviceData)) Pair(State.COMPLETE,context.getString(R.string.energy_router_all_devices_are_provisioned))
            else
                Pair(State.INCOMPLETE,context.getString(R.string.energy_router_some_devices_are_not_provisioned))
        }
        return null
    }

    /**
     * Read by the validation step. When connected to an integrator gateway it checks the
     * consumption meter through isMeterEnabled; otherwise SystemStatusUtils.meterStatus decides.
     */
    private val meterStatus: Boolean
        get() = if (IntegratorGatewayUtils.isConnectedToIG(context, systemData.value, currentEnvoySerialNumber.value)) {
            isMeterEnabled(MeterUtils.CONSUMPTION)
        } else {
            SystemStatusUtils.meterStatus(context, systemData.value, false)
        }

    /**
     * To get details when envoy was provisioned
     * @param context
     * @param systemData
     * @return EnvoyProvisionDetail object
     */
    private fun getProvisionDetails(context: Context, systemData : EnSystem?): EnvoyProvisionDetail?{
        // A null system or envoys list makes this null, so the database lookup is skipped and null
        // is returned.
        val envoySerialList : ArrayList<String>? = systemData?.envoys?.map { it.serialNumber } as ArrayList<String>?
        var provisionDetails: List<EnvoyProvisionDetail>? = null
        envoySerialList?.let{serialList->
            val database = (context.applicationContext as ITKApplication).databaseHelper
            provisionDetails = database?.envoyProvisionDao()?.getProvisionsDetails(serialList)
            // Sorted newest first by updated, so the first entry is the most recent provisioning
            // across all envoys of the system. Example: details updated at 5 and at 9 return the
            // one with 9.
            provisionDetails = provisionDetails?.sortedByDescending { it.updated }
        }
        // Empty or missing details give null, and getProvisionStateSubStatus then shows the plain
        // provisioned text.
        return if(provisionDetails.isNullOrEmpty()) null else provisionDetails!![0]
    }

    /**
     * To create SystemSubStatus object
     * @param provisionData
     * @param showSubStateIcon
     * @return SystemSubStatus object
     */
    private fun getProvisionStateSubStatus(provisionData : EnvoyProvisionDetail?, showSubStateIcon : Boolean) : SystemSubStatus {
        // The icon state follows showSubStateIcon: COMPLETE when shown, NONE when not.
        val colorScheme = if (showSubStateIcon) State.COMPLETE else State.NONE
        var subStatus = SystemSubStatus(colorScheme, context.getString(R.string.provisioned_))
        // With an update time the text shows it formatted, falling back to the not available text
        // when formatting returns null.
        provisionData?.updated?.let {
            val state = if (showSubStateIcon) State.COMPLETE else State.NONE
            subStatus = SystemSubStatus(state, context.getString(
                    R.string.last_provisioned_s,
                    DateUtils.formatDateTime(it) ?: context.getString(R.string.na)))
        }
        return subStatus
    }

    /**
     * To check if devices are present in inventory list but not provisioned to Envoy
     * @param systemData
     * @return boolean status
     */
    private fun isDevicesPresentInInventoryButNotProvisioned(systemData: EnSystem?): Boolean {
        // Only microinverters, batteries and Q_RELAY devices are checked here; ENCHARGE and
        // SOLROVO are not. A type counts when every device is present in inventory but not every
        // device is provisioned. Example: 12 inverters with 12 present and 10 provisioned count;
        // 12 present and 12 provisioned do not.
        val deviceListOfConnectedEnvoy = systemData?.getInvertersOfEnvoy(currentEnvoySerialNumber.value)
        val batteryListOfConnectedEnvoy = systemData?.getBatteriesOfEnvoy(currentEnvoySerialNumber.value)
        val torriLiaListOfConnectedEnvoy = systemData?.getQrelaysOfConnectedEnvoy(currentEnvoySerialNumber.value)
        var count = 0

        // Check devices count in inventory and devices provisioned to Envoy
        if(!deviceListOfConnectedEnvoy.isNullOrEmpty()){
            val isMicroInverterPresentInInventory = presentInInventoryDevicesMap[DeviceType.MICROINVERTER] == deviceListOfConnectedEnvoy.size
            val areMicroInverterProvisioned = devicesIsProvisionedMap[DeviceType.MICROINVERTER] == deviceListOfConnectedEnvoy.size
            if(isMicroInverterPresentInInventory && !areMicroInverterProvisioned)
                count++
        }
        if(!batteryListOfConnectedEnvoy.isNullOrEmpty()){
            val isBatteryPresentInInventory = presentInInventoryDevicesMap[DeviceType.BATTERY] == batteryListOfConnectedEnvoy.size
            val areBatteryProvisioned = devicesIsProvisionedMap[DeviceType.BATTERY] == batteryListOfConnectedEnvoy.size
            if(isBatteryPresentInInventory && !areBatteryProvisioned)
                count++
        }
        // Q_RELAY devices count only when isTorriLiaEnabled is true, just as
        // getDeviceProvisionStatusForUI skips them otherwise.
        if(!torriLiaListOfConnectedEnvoy.isNullOrEmpty())
            if(systemData?.isTorriLiaEnabled(context) == true){
                val isTorriLiaPresentInInventory = presentInInventoryDevicesMap[DeviceType.Q_RELAY] == torriLiaListOfConnectedEnvoy.size
                val areTorriLiaProvisioned = devicesIsProvisionedMap[DeviceType.Q_RELAY] == torriLiaListOfConnectedEnvoy.size
                if(isTorriLiaPresentInInventory && !areTorriLiaProvisioned)
                    count++
            }
        Timber.i("isDevicesPresentInInventoryButNotProvisioned: Value of count $count")
        return count > 0
    }

    /**
     * True when at least one examined type has a present-in-inventory count of exactly 0. A type
     * without a map entry reads as -1 and never counts. Example: inverters with an entry of 0 make
     * it true, even when every battery is present.
     */
    private fun isNoneOfTheDevicesPresentInInventory(systemData: EnSystem?): Boolean {
        val deviceListOfConnectedEnvoy = systemData?.getInvertersOfEnvoy(currentEnvoySerialNumber.value)
        val batteryListOfConnectedEnvoy = systemData?.getBatteriesOfEnvoy(currentEnvoySerialNumber.value)
        val torriLiaListOfConnectedEnvoy = systemData?.getQrelaysOfConnectedEnvoy(currentEnvoySerialNumber.value)
        var count = 0

        // Check devices count in inventory
        if(!deviceListOfConnectedEnvoy.isNullOrEmpty()){
            val isMicroInverterPresentInInventory = presentInInventoryDevicesMap[DeviceType.MICROINVERTER] ?: -1 == 0
            if(isMicroInverterPresentInInventory)
                count++
        }
        if(!batteryListOfConnectedEnvoy.isNullOrEmpty()){
            val isBatteryPresentInInventory = presentInInventoryDevicesMap[DeviceType.BATTERY] ?: -1 == 0
            if(isBatteryPresentInInventory)
                count++
        }
        if(!torriLiaListOfConnectedEnvoy.isNullOrEmpty())
            if(systemData?.isTorriLiaEnabled(context) == true){
                val isTorriLiaPresentInInventory = presentInInventoryDevicesMap[DeviceType.Q_RELAY] ?: -1 == 0
                if(isTorriLiaPresentInInventory)
                    count++
            }
        Timber.i("isNoneOfTheDevicesPresentInInventory: Value of count $count")
        return count > 0
    }

    /**
     * Fills the gateway step for systems expecting more than one envoy. The connection row always
     * comes first. With fewer than two envoys, or with no connection, the method stops once the
     * state is set. Any exception is logged, and the rows built so far are not assigned.
     */
    private fun modifySystemStatusListForMultiEnvoyStuff(checklist: SystemStatus, systemData: EnSystem?) {
        try {
            val finalStatusList = arrayListOf<SystemSubStatus>()
            systemData ?: return
            val provisionDetailsList = systemData.provisionedEnvoys
            // Null counts as not connected; then no serial number is passed on, and
            // getEnvoyIndexFromSerialNumber receives null.
            val isEnvoyConnected = isPhoneEnvoyConnected.value == true
            val connectedEnvoySerialNumber: String? = if (isEnvoyConnected) currentEnvoySerialNumber.value else null
            val envoyIndex = SystemUtils.getEnvoyIndexFromSerialNumber(systemData, connectedEnvoySerialNumber)

            if (isEnvoyConnected) {

                // Shows only the last six characters of the serial. The ENVOY_ prefix is part of
                // the row text as it stands.
                val shortenedSerialNumber = connectedEnvoySerialNumber?.let { it.substring(it.length - 6, it.length) }
                    ?: context.getString(R.string.unknown)
                finalStatusList.add(SystemSubStatus(State.COMPLETE, "ENVOY_" + context.getString(R.string.enovy_is_connected_to_itk_s, shortenedSerialNumber)))

                //If Envoy is connected to site then system status should not move to
                //completed state unless it is connected to Internet.
                val siteData = SiteDataManager.instance.site
                // For an ensemble site the step completes only when the envoy also reports an
                // internet connection; otherwise it stays IN_PROGRESS.
                checklist.state = if (siteData?.isEnsembleSystem(context) == true) {
                    if (SiteDataManager.instance.envoyStatus?.isEnvoyConnectedToInternet() == true) SystemState.COMPLETE else SystemState.IN_PROGRESS

                } else {
                    SystemState.COMPLETE
                }
            } else {
                val statusMsg: String = context.getString(R.string.envoy_is_not_connected_to_itk)
                val siteData = SiteDataManager.instance.site
                val siteEnvoy = siteData?.envoys?.firstOrNull()
                // Without a connection the state comes from the first envoy of the site held by
                // SiteDataManager, not from systemData. A normal envoy gives COMPLETE, anything
                // else PENDING.
                val isSuccess = SystemUtils.isNormal(siteEnvoy)
                finalStatusList.add(SystemSubStatus(State.NONE, statusMsg))
                checklist.state = if (isSuccess) SystemState.COMPLETE else SystemState.PENDING
            }

            // An Envoy software version below the minimum keeps the status from completing.
            if (checklist.state == SystemState.COMPLETE && !isMinimumSwVersionCheckMet(context)) {
                checklist.state = if (isEnvoyConnected) SystemState.IN_PROGRESS else SystemState.PENDING
            }

            // With zero or one envoy, only the connection row is shown.
            val envoySize = systemData.envoys?.size ?: 0
            if (envoySize < 2) {
                checklist.subStatus = finalStatusList
                return
            }
            // The ENVOY_COUNT row carries the envoy count as its value, for example 3 for a system
            // with three envoys.
            finalStatusList.add(SystemSubStatus(State.NONE, "ENVOY_COUNT", systemData.envoys?.size?.toString(), null))

            // When not connected, the count row is the last row, because the provisioning and
            // device rows need the connected serial.
            if (!isEnvoyConnected) {
                checklist.subStatus = finalStatusList
                return
            }

            //To fetch last provisioned time for connected Envoy if possible.
            try {
                if (provisionDetailsList != null) {
                    for (provision in provisionDetailsList) {
                        if (provision != null && provision.envoySerialNumber == connectedEnvoySerialNumber) {
                            // The stored value is in seconds and Date takes milliseconds, hence
                            // the multiplication by 1000. An entry without a date is skipped.
                            val provisionTime: Long = provision.lastProvisionedDate?.toLong() ?: continue
                            val lastProvisionedTime = DateUtils.formatDateTime(
                                Date(
                                    provisionTime * 1000
                                )
                            ) ?: context.getString(R.string.unknown)
                            val statusMsg: String = context.getString(R.string.last_provisioned_on_s, lastProvisionedTime)
                            finalStatusList.add(SystemSubStatus(State.COMPLETE, statusMsg))
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e("Exception multi envoy 6: $e")
            }

            //Get all device status to display in multi envoy
            val deviceStatusList: List<SystemSubStatus> =
                getDeviceStatusList(systemData, connectedEnvoySerialNumber, envoyIndex)

            //Merge list
            finalStatusList.addAll(deviceStatusList)
            // Device rows from getDeviceStatusList follow the connection, count and last
            // provisioned rows.
            checklist.subStatus = finalStatusList
        } catch (e: Exception) {
            Timber.e("Exception multi envoy 4: $e")
        }
    }

    /**
     * Builds the gateway rows for a system with a single envoy. The first row and the step state
     * come from getSelroBexSubStatusState. A HEMS connectivity row is added only when HEMS is
     * validated.
     */
    private suspend fun modifySystemStatusListForSingleEnvoy(
        systemStatus: SystemStatus,
        systemData: EnSystem,
    ) {
        Timber.i(
            "modify SystemStatus List For Single Envoy system :  isPhoneEnvoyConnected -%s",
            isPhoneEnvoyConnected().value
        )
        val subStatus: ArrayList<SystemSubStatus> = ArrayList()

        val selroBexStat =
            getSelroBexSubStatusState(context, HemsUtils.isHemsValidated(systemData))

        // Must run before the state check below, because it refreshes the hemsDeviceData that
        // isHemsConnectedToIQGateway reads.
        val meterConnectivityStat = getHemsConnectivitySubStatusState(systemData)

        subStatus.add(selroBexStat.first)

        if (meterConnectivityStat.first != null) {
            subStatus.add(
                SystemSubStatus(
                    meterConnectivityStat.second,
                    meterConnectivityStat.first!!
                )
            )
            // When the HEMS row is present, the step is retitled with the gateway connectivity
            // text.
            systemStatus.configName = context.getString(R.string.gateway_connectivity)
        }

        systemStatus.subStatus = subStatus
        systemStatus.state = selroBexStat.second
        // A COMPLETE step drops to IN_PROGRESS when the HEMS devices are not connected to the
        // gateway.
        if (meterConnectivityStat.first != null && systemStatus.state == SystemState.COMPLETE) {
            if (!HemsUtils.isHemsConnectedToIQGateway(hemsDeviceData)) {
                systemStatus.state = SystemState.IN_PROGRESS
            }
        }
    }

    /**
     * Sets isEnvoyROnlySystem and the matching preference. A null or empty envoy list returns
     * without touching either. An envoy counts when its part number is present and its first nine
     * characters equal one of the values from getEnvoyRPartNumbers. Example: 2 envoys with one
     * match gives 1 of 2, so the flag is false. Exceptions are logged and leave the previous
     * values in place.
     */
    fun modifySystemStatusListIfEnvoyR(enSystem: EnSystem?) {
        try {
            val envoys = enSystem?.envoys ?: return
            if (envoys.isEmpty()) return

            val envoyRPartNumbers = Constants.EnvoyRPartNumbers
                .getEnvoyRPartNumbers(context).toSet()

            var enOrEnvRCount = 0

            envoys.forEach { envoy ->
                if (!envoy.partNumber.isNullOrBlankOrNaOrNullString() && envoyRPartNumbers.any { value ->
                        value == envoy.partNumber?.subSequence(
                            0,
                            9
                        )
                    }) {
                    enOrEnvRCount++
                }
            }

            if (enOrEnvRCount == envoys.size) {
                isEnvoyROnlySystem = true
                PreferencesManager.getInstance(context)?.setHasAllEnvoyR(true)
            } else {
                isEnvoyROnlySystem = false
                PreferencesManager.getInstance(context)?.setHasAllEnvoyR(false)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Turns the database callback into a suspend call and loads the local EV chargers when they
     * are supported. It then runs OfflineFetchTask on the main thread with the system, which may
     * be null.
     */
    private suspend fun offlineFetch(context: Context, systemId: Long, fetchEnvoyInfo: Boolean) {
        val systemData = suspendCancellableCoroutine<EnSystem?> { continuation ->
            fetchSystemFromDatabase(context, systemId) { _, system ->
                continuation.resume(system)
            }
        }

        if (SelreRoUtils.isSupported(context, systemData)) {
            SelreRoRepoImpl.getInstance(context).getLocalEvChargers(systemId)
        }

        withContext(Dispatchers.Main) {
            OfflineFetchTask(
                systemData,
                this@SystemStatusRepo,
                context,
                fetchEnvoyInfo
            ).run()
        }
    }

    /**
     * Removes every step whose screen matches, through the iterator, so removing during the loop
     * does not throw ConcurrentModificationException. Later entries shift down, which keeps the
     * next ++stateCounter in getSystemStatus on the next remaining step.
     */
    private fun removeSystemStatusStep(systemStatus: ArrayList<SystemStatus>, screenName: Screen) {
        val iterator = systemStatus.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().screen == screenName) {
                iterator.remove()
            }
        }
    }

    /**
     * Never shown for a secondary account. Otherwise it is shown for a missing system or one with
     * an id below 0 that has no provisioning details. It is also shown for a system with no
     * devices added and stage 2 or lower; a null stage counts as 0.
     */
    private fun shouldShowDeleteSystemButton(
        context: Context,
        provisionDetails: ArrayList<EnvoyProvisionDetail?>
    ): Boolean {
        return if (PreferencesManager.getInstance(context)?.isSecondaryAccountLoggedIn == true) {
            false
        } else {
            (getSystemData().value?.systemId ?: -1L < 0 && provisionDetails.isEmpty()) ||
                    (getSystemData().value != null && !getSystemData().value!!.anyDeviceAdded(
                        context
                    ) && (getSystemData().value?.stage
                        ?: 0) <= 2)
        }
    }

    /**
     * Counts each type present in devicesStatusMap, and how many of those report all their devices
     * in non-AP mode; true when all do. An empty map gives 0 of 0, so true. Example: inverters 10
     * of 10 reporting and batteries 3 of 4 give 1 of 2, so false.
     */
    private fun shouldShowDeviceDetailsSentToGatewayStatusInNonApMode(systemData: EnSystem?): Boolean {
        if (systemData == null) return false
        var count = 0
        var total = 0
        devicesStatusMap[DeviceType.MICROINVERTER]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        devicesStatusMap[DeviceType.BATTERY]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }
        devicesStatusMap[DeviceType.Q_RELAY]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }
        devicesStatusMap[DeviceType.ENCHARGE]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        devicesStatusMap[DeviceType.SOLROVO]?.let {
            if (it.devicesReportingCountInNonApMode == it.devicesCount) {
                count++
            }
            total++
        }

        Timber.i("shouldShowDeviceDetailsSentToGatewayStatus: count: $count, total: $total")
        return count == total
    }

    /**
     * Names and default messages come from either the envoy R arrays or the default arrays,
     * depending on isEnvoyROnlySystem. Entry i is paired with Screen.values()[i]. The name array
     * therefore must follow the Screen declaration order and must not be longer than it or the
     * messages array, or the index goes out of range.
     */
    private fun systemStatusArray(res: Resources): ArrayList<SystemStatus> {
        val systemStatusArray = ArrayList<SystemStatus>()
        var name: Array<String>
        var messages: Array<String>
        if (isEnvoyROnlySystem) {
            name = res.getStringArray(R.array.system_status_envoy_r)
            messages = res.getStringArray(R.array.system_status_envoy_r_message)
        } else {
            name = res.getStringArray(R.array.system_status)
            messages = res.getStringArray(R.array.system_status_default_message)
        }

        for (i in name.indices) {
            val screenType = Screen.values()[i]
            val title = name[i]
            val subtitle = messages[i]
            //Step number shown for the screen, -1 when the screen has no step
            val step = if (screenType.int < 0) -1 else screenType.int + 1
            systemStatusArray.add(
                SystemStatus(
                    screenType,
                    configName = title,
                    defaultMessage = subtitle,
                    step = step
                )
            )
        }
        return systemStatusArray
    }

    /**
     * True only when the system category is not NONE and at least one of PCS, DER, maximum import
     * limiting, battery mode, aux contact option or PCS export applies. MPU avoidance, aggregate
     * PEL, the R3 check and oversubscription are only logged. A null system gives a null category,
     * which is not NONE, so the first test passes.
     */
    private fun toAddSiteConfigurationScreen(system: EnSystem?): Boolean {
        val shouldShowPCS = SystemUtils.shouldShowPCS(context, system)
        val canShowDerConfiguration = SystemUtils.canShowDerConfiguration(context, system)
        val isMaximumImportLimitingAllowed =
            SystemUtils.isMaximumImportLimitingAllowed(context, system)
        val isBatteryModeSupported = SystemUtils.isBatteryModeSupported(context, system)
        val isPCSExportCompatible = SystemUtils.isPCSExportCompatible(context, system)
        val shouldShowMPUAvoidance = SystemUtils.shouldShowMPUAvoidance(context, system)
        val isAggregatePelEnabled = SystemUtils.aggregatePelEnabled(context, system)
        val shouldShowObteRenOption = ObteRenUtils.shouldShowObteRenOption(context)

        val hasEnChargeR3 = system?.hasAnyEnChargeR3(context)
        val isEnchargeOverSubscriptionRequired =
            SystemUtils.isEnchargeOverSubscriptionRequired(context, system)

        val hasSystemCategory = system?.getSystemCategory(context) != SystemCategory.NONE

        Timber.i(
            "PCS Improvements: shouldShowPCS $shouldShowPCS canShowDerConfiguration: $canShowDerConfiguration" +
                    " isPCSExportCompatible: $isPCSExportCompatible shouldShowMPUAvoidance: $shouldShowMPUAvoidance " +
                    "aggregatePelEnabled: $isAggregatePelEnabled shouldShowObteRenOption: $shouldShowObteRenOption " +
                    "hasAnyEnChargeR3: $hasEnChargeR3 systemCategory: $hasSystemCategory isMaximumImportLimitingAllowed: $isMaximumImportLimitingAllowed" +
                    " isBatteryModeSupported: $isBatteryModeSupported isEnchargeOverSubscriptionRequired: $isEnchargeOverSubscriptionRequired"
        )

        return hasSystemCategory && (shouldShowPCS || canShowDerConfiguration || isMaximumImportLimitingAllowed || isBatteryModeSupported || shouldShowObteRenOption || isPCSExportCompatible)
    }

    /**
     * Updates the device status for a given system.
     *
     * @param systemStatus The system status object to update.
     * @param systemData The system data containing device information.
     * @param selreRoDevices A list of EV charger devices.
     * @param subStatusTitles An array of sub-status titles.
     * @param context The context.
     * @param systemId The ID of the system.
     * @param counter The step number set on the system status.
     * @param isSiteConfiguration Indicates whether a sub-step is set for site configuration.
     */
    private fun updateDeviceAndArray(
        systemStatus: SystemStatus,
        systemData: EnSystem?,
        selreRoDevices: List<SelreRo>,
        subStatusTitles: Array<String>,
        context: Context?,
        systemId: Long?,
        counter: Int,
        isSiteConfiguration: Boolean,
    ) {
        // A null system leaves the step unchanged.
        systemData ?: return

        // No expected counts and no EV chargers means no rows, a PENDING step, and devices marked
        // as not added.
        if (!systemData.hasExpectedCounts() && (selreRoDevices.isEmpty())) {
            areDevicesAdded.postValue((false))
            systemStatus.subStatus = null
            systemStatus.state = SystemState.PENDING

            return
        }

        val subStatusList = arrayListOf<SystemSubStatus>()

        // When the phone is not connected and the stage is 3 or later, the full envoy device check
        // runs. Otherwise the state only compares the envoy count with the expected count.
        // Example: 1 envoy of 2 expected gives INCOMPLETE.
        val commGatewayState = if (isPhoneEnvoyConnected().value != true) {
            if ((systemData.stage ?: 0) >= 3) {
                getDeviceState(
                    context,
                    systemData.envoys,
                    systemData.expectedEnvoyCount,
                    systemId,
                    stage = systemData.stage,
                )
            } else {
                getSubSystemState((systemData.envoys?.size ?: 0) >= systemData.expectedEnvoyCount)
            }
        } else {
            getSubSystemState((systemData.envoys?.size ?: 0) >= systemData.expectedEnvoyCount)
        }

        // Loaded without suspending; a null context leaves it null.
        val hemsDeviceDataList =
            context?.let { getHemsDeviceDataNonSuspending(systemData.systemId, it) }
                ?.hemsDeviceDataList

        val hemsGatewayState = if (HemsUtils.isHemsSupported(context, systemData)) {
            getHemDeviceState(systemData)
        } else {
            null
        }

        // COMPLETE when the two values of the pair match. The row later shows second/max(first,
        // second). Example: (3, 2) gives INCOMPLETE with 2/3. Both values are null when HEMS is
        // not validated, so no row is added.
        val (heatPumpState, heatPumpCount) = if (HemsUtils.isHemsValidated(systemData)) {
            HemsUtils.getHeatPumpData(hemsDeviceDataList).let {
                (if (it.first == it.second) State.COMPLETE else State.INCOMPLETE) to it
            }
        } else {
            null to null
        }

        val (selreRoState, selreRoCount) = if (HemsUtils.isHemsValidated(systemData)) {
            HemsUtils.getSelreRoData(hemsDeviceDataList).let {
                (if (it.first == it.second) State.COMPLETE else State.INCOMPLETE) to it
            }
        } else {
            null to null
        }

        // size == max(expected, size) holds exactly when size is at least the expected count.
        // Example: 2 expected with 1 gateway gives max 2, so INCOMPLETE; 3 gateways with 2
        // expected is COMPLETE. The state is null when integrator gateways are not allowed, and
        // then no row is added.
        val integratorGatewayState =
            if (IntegratorGatewayUtils.isIntegratorGatewayAllowed(systemData, context)) {
                if ((systemData.integratorGateways?.size ?: 0) == max(
                        systemData.expectedIGCount,
                        systemData.integratorGateways?.size ?: 0,
                    )
                ) {
                    State.COMPLETE
                } else {
                    State.INCOMPLETE
                }
            } else {
                null
            }

        // Every device state is computed here, even for rows that are not shown later.
        val solrovoState = getDeviceState(
            context,
            systemData.solroVo,
            systemData.expSolrovoCount,
            systemId,
            stage = systemData.stage,
        )
        // A generator without a manufacturer is passed on as null.
        val generatorState = getDeviceStateForGenerator(
            context,
            systemData.generators?.takeIf { data -> data.manufacturer != null },
            systemData.expGeneratorCount,
            systemId,
            systemData.stage,
            systemData.generatorDetected,
        )
        val extenderState = getDeviceStateForExtender(
            context,
            systemData.extenders?.let { ArrayList(it) },
            systemData.expExtenderCount,
            systemId,
            systemData.stage,
        )
        val enchargeState = getDeviceState(
            context,
            systemData.encharges,
            systemData.expEnchargeCount,
            systemId,
            stage = systemData.stage,
        )
        val nsrState =
            getDeviceState(
                context,
                systemData.nsrs,
                systemData.expNsrCount,
                systemId,
                stage = systemData.stage,
            )
        val pcuState =
            getDeviceState(
                context,
                systemData.inverters,
                systemData.expPcuCount,
                systemId,
                true,
                systemData.stage,
            )
        val acbState = getDeviceState(
            context,
            systemData.batteries,
            systemData.expAcbCount,
            systemId,
            stage = systemData.stage,
        )

        // The expected value passed on is the larger of the expected kit count and the number of
        // kits left after deleted ones are filtered out.
        val quaviLioData =
            LoadControlUtils.filterDeletedLoadControlKits(systemData)?.size ?: 0

        val quaviLioState = LoadControlUtils.getDeviceStateForLoadControlKits(
            systemData,
            max(systemData.expQuaviLioCount, quaviLioData),
        )

        val arrayState =
            getSubSystemState((systemData.arrays?.size ?: 0) > 0)

        // Each row is shown when max(expected, present) > 0 and reads present/max. Example:
        // expected 3 with 5 present shows 5/5; expected 0 with 0 present hides the row.
        if (shouldShowSystemStatus(systemData.expectedEnvoyCount, systemData.envoys?.size)) {
            subStatusList.add(
                SystemSubStatus(
                    commGatewayState,
                    subStatusTitles[0],
                    "${systemData.envoys?.size ?: 0}/${
                        max(systemData.expectedEnvoyCount, systemData.envoys?.size ?: 0)
                    }",
                ),
            )
        }

        // Index 13 of the device title array; each device type has a fixed title index.
        if (integratorGatewayState != null && shouldShowSystemStatus(
                systemData.expectedIGCount,
                systemData.integratorGateways?.size ?: 0,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    integratorGatewayState,
                    subStatusTitles[13],
                    "${systemData.integratorGateways?.size ?: 0}/${
                        max(systemData.expectedIGCount, systemData.integratorGateways?.size ?: 0)
                    }",
                ),
            )
        }

        // Here the expected side is the size of hemsDeviceCount and the present side is the size
        // of hemsGateways.
        if (hemsGatewayState != null && shouldShowSystemStatus(
                systemData.hemsDeviceCount?.size ?: 0,
                systemData.hemsGateways?.size ?: 0,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    hemsGatewayState,
                    subStatusTitles[12],
                    "${systemData.hemsGateways?.size ?: 0}/${
                        max(
                            systemData.hemsDeviceCount?.size ?: 0,
                            systemData.hemsGateways?.size ?: 0,
                        )
                    }",
                ),
            )
        }

        if (heatPumpState != null && heatPumpCount != null && shouldShowSystemStatus(
                heatPumpCount.first,
                heatPumpCount.second,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    heatPumpState,
                    subStatusTitles[14],
                    "${heatPumpCount.second}/${
                        max(heatPumpCount.first, heatPumpCount.second)
                    }"
                ),
            )
        }

        if (selreRoState != null && selreRoCount != null && shouldShowSystemStatus(
                selreRoCount.first,
                selreRoCount.second,
            )
        ) {
            subStatusList.add(
                SystemSubStatus(
                    selreRoState,
                    subStatusTitles[15],
                    "${selreRoCount.second}/${
                        max(selreRoCount.first, selreRoCount.second)
                    }"
                ),
            )
        }

        // The row counts chargers in PAIRED state against all listed chargers. Example: 2 of 3
        // paired shows 2/3 as INCOMPLETE.
        if (selreRoDevices.isNotEmpty()) {
            val selreRoCount =
                selreRoDevices.count { it.preCommissioningState == SelreRoPreCommissioningState.PAIRED }
            subStatusList.add(
                SystemSubStatus(
                    getSubSystemState(selreRoCount == selreRoDevices.size),
                    subStatusTitles[16],
                    "$selreRoCount/${selreRoDevices.size}",
                ),
            )
        }

        // Sum of the expected PCU counts of envoys with a set id.
        var expEnvoyPcuCount = 0

        // Example: entries with envoyId 0, 1 and 2 and expPcuCount 5, 8 and 4 sum to 12, because
        // the first entry is skipped.
        systemData.multiEnvoyDeviceCount?.let { list ->
            list.filter { it.envoyId != 0 }
                .map { expEnvoyPcuCount += it.expPcuCount }
        }

        var isEnvoyConnected: String? = null
        // The connected gateway's serial number is read only while the phone is connected to it;
        // otherwise null is passed to the non-Dalvaza PV check.
        val sharedPreferences =
            if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
        if (sharedPreferences != null) {
            isEnvoyConnected = sharedPreferences.connectedEnvoySerialNumber
        }

        // The microinverter row is hidden on sites with non-Dalvaza PV, unless some gateway still
        // expects microinverters.
        if (!systemData.isSystemHasNonDalvazaPvAdded(context, isEnvoyConnected, null) || expEnvoyPcuCount > 0) {
            // Within that rule the row still needs max(expected, present) > 0.
            if (shouldShowSystemStatus(systemData.expPcuCount, systemData.inverters?.size)
            ) {
                subStatusList.add(
                    SystemSubStatus(
                        pcuState,
                        subStatusTitles[1],
                        "${systemData.inverters?.size ?: 0}/${
                            max(systemData.expPcuCount, systemData.inverters?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        // The NSR row also needs isTorriLiaEnabled.
        if (systemData.isTorriLiaEnabled(context)) {
            if (shouldShowSystemStatus(systemData.expNsrCount, systemData.nsrs?.size)) {
                subStatusList.add(
                    SystemSubStatus(
                        nsrState,
                        subStatusTitles[3],
                        "${systemData.nsrs?.size ?: 0}/${
                            max(systemData.expNsrCount, systemData.nsrs?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        // Devices deleted offline (deletedOfflineFrom set) are left out of these present counts,
        // while the states above were computed from the full lists.
        val filteredEncharges =
            systemData.encharges?.filter { it.deletedOfflineFrom == null }
        val filteredEnpowers =
            systemData.solroVo?.filter { it.deletedOfflineFrom == null }

        // The category decides the rows. ENSEMBLE adds SOLROVO, ENCHARGE, nonDalvazaPvs, extender,
        // generator and load control rows. ENCHARGE_ONLY adds ENCHARGE, nonDalvazaPvs and extender
        // rows. ROW adds all of the ENSEMBLE rows except the generator. Any other category adds
        // none of these.
        when (systemData.getSystemCategory(context)) {
            SystemCategory.ENSEMBLE -> {
                if (shouldShowSystemStatus(
                        systemData.expSolrovoCount,
                        filteredEnpowers?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            solrovoState,
                            subStatusTitles[5],
                            "${filteredEnpowers?.size ?: 0}/${
                                max(systemData.expSolrovoCount, filteredEnpowers?.size ?: 0)
                            }",
                        ),
                    )
                }
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                // The same serial lookup as before the microinverter row, repeated in each branch.
                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.connectedEnvoySerialNumber
                }

                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        // Visibility uses the raw nonDalvazaPvs size, while the row text uses the
                        // count left after filterDeletedPvs.
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }

                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenders?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenders?.size ?: 0}/${
                                max(systemData.expExtenderCount, systemData.extenders?.size ?: 0)
                            }",
                        ),
                    )
                }

                // The present generator counts as 1 only when it has a manufacturer, and the row
                // also needs doesSolrovoConfigurationAllowGenerator. The numerator is 1 only when
                // isRequiredGeneratorDataAvailable. Example: a manufacturer set but incomplete
                // data shows 0/1.
                if (shouldShowSystemStatus(
                        systemData.expGeneratorCount,
                        systemData.generators?.takeIf { data -> data.manufacturer != null }
                            ?.let { 1 } ?: 0,
                    ) && systemData.doesSolrovoConfigurationAllowGenerator(context)
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            generatorState,
                            subStatusTitles[7],
                            "${
                                if (SystemUtils.isRequiredGeneratorDataAvailable(systemData.generators)) {
                                    1
                                } else {
                                    0
                                }
                            }/${
                                max(
                                    systemData.expGeneratorCount,
                                    systemData.generators?.takeIf { data -> data.manufacturer != null }
                                        ?.let { 1 } ?: 0,
                                )
                            }",
                        ),
                    )
                }

                if (shouldShowSystemStatus(
                        systemData.expQuaviLioCount,
                        LoadControlUtils.getActiveLoadControlKits(systemData),
                    )
                ) {
                    // getActiveLoadControlKits is called again for the text; the visibility check
                    // used the same call.
                    val activeLoadControlKits = LoadControlUtils.getActiveLoadControlKits(systemData)
                    subStatusList.add(
                        SystemSubStatus(
                            quaviLioState,
                            subStatusTitles[6],
                            "$activeLoadControlKits/${
                                max(
                                    systemData.expQuaviLioCount,
                                    activeLoadControlKits,
                                )
                            }",
                        ),
                    )
                }
            }

            SystemCategory.ENCHARGE_ONLY -> {
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.connectedEnvoySerialNumber
                }
                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }

                // This branch uses extenderPresentCount, while ENSEMBLE uses the size of the
                // extenders list.
                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenderPresentCount,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenderPresentCount}/${
                                max(systemData.expExtenderCount, systemData.extenderPresentCount)
                            }",
                        ),
                    )
                }
            }

            SystemCategory.ROW -> {
                if (shouldShowSystemStatus(
                        systemData.expSolrovoCount,
                        filteredEnpowers?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            solrovoState,
                            subStatusTitles[5],
                            "${filteredEnpowers?.size ?: 0}/${
                                max(systemData.expSolrovoCount, filteredEnpowers?.size ?: 0)
                            }",
                        ),
                    )
                }
                if (shouldShowSystemStatus(
                        systemData.expEnchargeCount,
                        filteredEncharges?.size,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            enchargeState,
                            subStatusTitles[4],
                            "${filteredEncharges?.size ?: 0}/${
                                max(systemData.expEnchargeCount, filteredEncharges?.size ?: 0)
                            }",
                        ),
                    )
                }

                var areNonDalvazaPvAdded: String? = null
                val sharedPreferences =
                    if (isPhoneEnvoyConnected().value == true) PreferencesManager.getInstance(context) else null
                if (sharedPreferences != null) {
                    areNonDalvazaPvAdded = sharedPreferences.connectedEnvoySerialNumber
                }
                if (systemData.isSystemHasNonDalvazaPvAdded(context, areNonDalvazaPvAdded, null)) {
                    if (shouldShowSystemStatus(
                            systemData.expNonDalvazaPvCount,
                            systemData.nonDalvazaPvs?.size,
                        )
                    ) {
                        val filteredNonDalvazaPv = NonDalvazaLanveDexUtils.filterDeletedPvs(systemData)?.size ?: 0
                        subStatusList.add(
                            SystemSubStatus(
                                NonDalvazaLanveDexUtils.getDeviceStateForNonDalvazaPvInverters(
                                    systemData,
                                ),
                                subStatusTitles[2],
                                "$filteredNonDalvazaPv/${
                                    max(systemData.expNonDalvazaPvCount, filteredNonDalvazaPv)
                                }",
                            ),
                        )
                    }
                }
                if (shouldShowSystemStatus(
                        systemData.expExtenderCount,
                        systemData.extenderPresentCount,
                    )
                ) {
                    subStatusList.add(
                        SystemSubStatus(
                            extenderState,
                            subStatusTitles[10],
                            "${systemData.extenderPresentCount}/${
                                max(systemData.expExtenderCount, systemData.extenderPresentCount)
                            }",
                        ),
                    )
                }

                if (shouldShowSystemStatus(
                        systemData.expQuaviLioCount,
                        LoadControlUtils.getActiveLoadControlKits(systemData),
                    )
                ) {
                    val activeLoadControlKits = LoadControlUtils.getActiveLoadControlKits(systemData)
                    subStatusList.add(
                        SystemSubStatus(
                            quaviLioState,
                            subStatusTitles[6],
                            "$activeLoadControlKits/${
                                max(
                                    systemData.expQuaviLioCount,
                                    activeLoadControlKits,
                                )
                            }",
                        ),
                    )
                }
            }
            else -> {}
        }

        // The battery row needs toAddAcbs as well as max(expected, present) > 0.
        if (systemData.toAddAcbs(context)) {
            if (shouldShowSystemStatus(systemData.expAcbCount, systemData.batteries?.size)) {
                subStatusList.add(
                    SystemSubStatus(
                        acbState,
                        subStatusTitles[8],
                        "${systemData.batteries?.size ?: 0}/${
                            max(systemData.expAcbCount, systemData.batteries?.size ?: 0)
                        }",
                    ),
                )
            }
        }

        // The array row shows only the count, with no expected value, and appears only when at
        // least one array exists.
        if ((systemData.arrays?.size ?: 0) > 0) {
            subStatusList.add(
                SystemSubStatus(
                    arrayState,
                    subStatusTitles[9],
                    (systemData.arrays?.size ?: 0).toString(),
                ),
            )

            // Both branches post the same value: whether any envoy exists.
            areDevicesAdded.postValue(systemData.envoys?.size ?: 0 > 0)
        } else {
            areDevicesAdded.postValue(systemData.envoys?.size ?: 0 > 0)
        }
        // An empty row list is stored as null.
        systemStatus.subStatus = if (subStatusList.isEmpty()) null else subStatusList
        systemStatus.step = counter

        // Sub step "a" pairs with sub step "b", which updateSiteConfiguration sets on the same
        // step number.
        if (isSiteConfiguration) {
            systemStatus.subStep = "a"
        }

        // The step state ignores the row states. A site with only EV chargers completes when every
        // charger is paired; any other site completes as soon as one envoy exists.
        systemStatus.state =
            if (SelreRoUtils.isSelreRoOnlySite(selreRoDevices , systemData)) {
                if (SelreRoUtils.areAllEvChargersPaired(selreRoDevices)) {
                    SystemState.COMPLETE
                } else {
                    SystemState.PENDING
                }
            } else {
                if (systemData.envoys?.size ?: 0 > 0) SystemState.COMPLETE else SystemState.PENDING
            }
    }

    /**
     * Called once per nonempty type. A type with every device normal adds to
     * provisionedCompletedCount, and one with some but not all normal adds to
     * provisionedInProgressCount. A type with none normal adds to neither. Example: 10 devices
     * with 7 normal count as in progress with an unprovisioned count of 3.
     */
    private fun updateDeviceProvisionStatus(systemData: EnSystem, type: DeviceType, devices: List<Device>) {
        Timber.i("Provision issue log: UpdateDevice Provision Status - device type : $type Devices Size ${devices.size}")
        typeOfDevicesCount++
        val normalDevicesCount = EnvoyHelper.getNormalDevicesCount(
            context, systemData,
            devices, systemData.systemId, systemData.stage,
            isPhoneEnvoyConnected.value == true,
            systemData.isSystemHasAnyEnsembleDevices(context)
        )
        // A null result leaves every map without this type, although typeOfDevicesCount was
        // already incremented.
        if (normalDevicesCount != null) {
            presentInInventoryDevicesMap[type] = normalDevicesCount.isPresentInInventoryCount
            devicesIsProvisionedMap[type] = normalDevicesCount.isProvisionedCount
            devicesIsNormalMap[type] = normalDevicesCount.deviceCountInNormalState
            devicesStatusMap[type] = normalDevicesCount
            Timber.i("Provision issue log: deviceStatus for $type = ${normalDevicesCount.toJson()}")
            if (normalDevicesCount.devicesCount > 0 && normalDevicesCount.deviceCountInNormalState > 0) {
                if (normalDevicesCount.deviceCountInNormalState == normalDevicesCount.devicesCount) {
                    provisionedCompletedCount++
                } else {
                    provisionedInProgressCount++
                }
                val unProvisionedCount = normalDevicesCount.devicesCount - normalDevicesCount.deviceCountInNormalState
                if (unProvisionedCount > 0) {
                    unProvisionedDevicesMap[type] = unProvisionedCount
                }
            }
        }
        Timber.i("Provision issue log: provisionedCompletedCount = $provisionedCompletedCount, provisionedInProgressCount = $provisionedInProgressCount")
    }

    /**
     * The step number is set first. A null or empty envoy list leaves the state and rows
     * untouched. An expected envoy count of 0 or 1 takes the single envoy path.
     */
    private suspend fun updateGatewayStatus(systemStatus: SystemStatus, enSystem: EnSystem?, placeCounter: Int) {
        systemStatus.step = placeCounter
        enSystem?.envoys?.let {
            if (it.isEmpty())
                return@let
            if ((enSystem?.expectedEnvoyCount ?: 0) <= 1) { //Handled for Single Envoy assoc.
                modifySystemStatusListForSingleEnvoy(systemStatus, enSystem)
            } else {
                modifySystemStatusListForMultiEnvoyStuff(systemStatus, enSystem)
            }
        }
    }

    /**
     * Fills the post commissioning step. Rows are added only for sections that shouldShowSection
     * allows. isTariffOrStorageUpdated is the AND of every item that can block completion. The
     * labels come from one of four arrays chosen in getSystemStatus, and the AB gate changes the
     * index each label is read from.
     */
    private fun updateIxroLiaStatus(
        systemStatus: SystemStatus,
        subStatusArray: Array<String>,
        placeCounter: Int,
        system: EnSystem?,
        isBatteryProfileAbGated: Boolean,
        isAnySelreRoScanned: Boolean,
        isSelreRoOnlySite: Boolean
    ) {
        systemStatus.step = placeCounter
        system?:return
        // Uses the site from SiteDataManager, not the system parameter. No devices added there and
        // no EV charger scanned leaves the step PENDING with no rows.
        if (SiteDataManager.getInstance()
                .site?.let { it.anyDeviceAdded(context) } != true
            && !isAnySelreRoScanned
        ) {
            systemStatus.step = placeCounter
            systemStatus.state = SystemState.PENDING
            return
        }
        val subStatusList = ArrayList<SystemSubStatus>()
        Timber.i("Home WalkthroughComplete ${system.homeWalkthroughComplete}")
        Timber.i("Home OwnerAccessComplete ${system.isHomeOwnerAccessComplete}")
        Timber.i("Summary ReportComplete ${system.isSummaryReportComplete}")

        var isTariffOrStorageUpdated = true

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.SUMMARY_REPORT)) {
            val isReportComplete = system.isSummaryReportComplete
            subStatusList.add(SystemSubStatus(getSubSystemState(isReportComplete),subStatusArray[0]))
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isReportComplete
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.HEMS_GATEWAY_CONFIGURATION)) {
            val isHemsConfigured = HemsUtils.isHemsActivated(system)
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHemsConfigured
            // With the gate on, the HEMS, walkthrough and owner access labels are read one index
            // higher: 4, 5 and 6 instead of 3, 4 and 5.
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHemsConfigured),subStatusArray[4]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHemsConfigured),subStatusArray[3]))
            }
        }

        if (SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.HOME_OWNER_WALK_THROUGH)) {
            val isHomeWalkthroughComplete = system.homeWalkthroughComplete
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHomeWalkthroughComplete
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeWalkthroughComplete),subStatusArray[5]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeWalkthroughComplete),subStatusArray[4]))
            }
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.HOME_OWNER_ACCESS)) {
            val isHomeOwnerAccess = system.isHomeOwnerAccessComplete
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isHomeOwnerAccess
            if (isBatteryProfileAbGated) {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeOwnerAccess),subStatusArray[6]))
            } else {
                subStatusList.add(SystemSubStatus(getSubSystemState(isHomeOwnerAccess),subStatusArray[5]))
            }
        }

        Timber.i("updateIxroLiaStatus: tariff: ${system.tariffImportStructure} == ${system.tariff?.set}")
        // The tariff row is COMPLETE when an import structure exists and either the tariff is set
        // or the site has only EV chargers. Otherwise, with the gate on, it shows NOT_AVAILABLE
        // and does not block; with the gate off, it shows INCOMPLETE and blocks.
        if (system.tariffImportStructure != null &&
            (system.tariff?.set == true || isSelreRoOnlySite)) {
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
            subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[1]))
        } else {
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && isBatteryProfileAbGated
            subStatusList.add(SystemSubStatus(if (isBatteryProfileAbGated) State.NOT_AVAILABLE else State.INCOMPLETE,
                subStatusArray[1]))
        }

        if (SystemStatusUtils.shouldShowSection(context,system, ScreenTypes.STORAGE_CONFIGURATION,
                isApModeConnected = isPhoneEnvoyConnected.value == true, physicalEnvoy = envoyInfo.value)) {
            // With the gate on, the battery and profile rows are shown but never block completion;
            // NOT_AVAILABLE only marks unset values.
            if (isBatteryProfileAbGated) {
                isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
                if (system.storageMode.isBatterySet) {
                    subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[2]))
                } else {
                    subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[2]))
                }
                if (system.storageMode.isProfileSet) {
                    subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
                } else {
                    subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
                }
            } else {
                // With the gate off, a single storage row is shown, and an unset storage mode
                // blocks completion.
                Timber.i("updateIxroLiaStatus: storageMode: ${system.storageMode.set}")
                val state = if (system.storageMode.set)
                    State.COMPLETE else State.INCOMPLETE
                isTariffOrStorageUpdated = isTariffOrStorageUpdated && (state == State.COMPLETE)
                subStatusList.add(SystemSubStatus(state,subStatusArray[2]))
            }
        } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySystem(system,context)) {
            isTariffOrStorageUpdated = isTariffOrStorageUpdated && true
            if (system.storageMode.isProfileSet) {
                subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
            } else {
                subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
            }
        } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySelreRoSystem(system,context)) {
            if (system.storageMode.isProfileSet) {
                subStatusList.add(SystemSubStatus(State.COMPLETE,subStatusArray[3]))
            } else {
                subStatusList.add(SystemSubStatus(State.NOT_AVAILABLE,subStatusArray[3]))
            }
        }

        systemStatus.step = placeCounter
        systemStatus.subStatus = subStatusList
        // No rows gives PENDING, any blocking item gives IN_PROGRESS, and anything else is
        // COMPLETE.
        systemStatus.state = if (subStatusList.isEmpty()) {
            SystemState.PENDING
        } else if (!isTariffOrStorageUpdated) {
            SystemState.IN_PROGRESS
        } else {
            SystemState.COMPLETE
        }
    }

    /**
     * getDeviceProvisionStatusForUI must run first, since getEnvoyProvisionSubStatusState reads
     * the counters it fills. The HEMS row is added only when HEMS is validated.
     */
    private fun updateProvisionStatus(
        systemStatus: SystemStatus,
        context: Context,
        placeCounter: Int,
        systemData: EnSystem?
    ) {
        getDeviceProvisionStatusForUI(systemData)
        val subStatusList = ArrayList<SystemSubStatus>()
        val envoyStatesPair = getEnvoyProvisionSubStatusState(
            context, systemData,
            HemsUtils.isHemsValidated(systemData)
        )
        val hemsStatesPair = getHemsProvisionSubStatusState(systemData)
        subStatusList.add(envoyStatesPair.first)
        if (hemsStatesPair != null) {
            subStatusList.add(SystemSubStatus(hemsStatesPair.first, hemsStatesPair.second))
        }
        systemStatus.subStatus = subStatusList
        systemStatus.state = envoyStatesPair.second
        // A COMPLETE envoy state still drops to IN_PROGRESS when not every HEMS device is
        // provisioned, judged from the cached hemsDeviceData.
        if (hemsStatesPair != null && systemStatus.state == SystemState.COMPLETE
            && !HemsUtils.getHemsProvisioningStatus(hemsDeviceData)) {
            systemStatus.state = SystemState.IN_PROGRESS
        }
        systemStatus.step = placeCounter
    }
    // Works out the site configuration status (step "b") and writes it to the given SystemStatus.
    private fun updateSiteConfiguration(
        systemStatus: SystemStatus,
        system: EnSystem?,
        placeCounter: Int
    ) {
        // Without an envoy, only the neutral placeholder row is set and the state stays as it was.
        val installedDevCount = system?.envoys?.size ?: 0
        if (installedDevCount > 0) {
            // Start as complete; the checks below may mark it as pending
            systemStatus.state = SystemState.COMPLETE

            // The expected load control kit count; it chooses which aux contact branch runs below.
            val numberOfExpToExistingSite = system?.expQuaviLioCount ?: 0

            val systemDryContacts = system?.getSystemDryContacts(context)
            // A contact counts as configured when its lowercased type is not the NONE shedding
            // text. A null type also counts, because null does not equal that text.
            // hasObteRenConfigured is only logged.
            val hasObteRenConfigured =
                !systemDryContacts?.contacts.isNullOrEmpty() &&
                        systemDryContacts?.contacts?.any {
                            it.type?.lowercase(Locale.ROOT)
                                .equals(other = SheddingType.NONE.text)
                                .not()
                        } ?: false
            val numberOfObteRenSConfigured =
                systemDryContacts?.contacts?.filter {
                    it.type?.lowercase(Locale.ROOT)
                        .equals(other = SheddingType.NONE.text)
                        .not()
                }?.size ?: 0

            var auxContactConfigStatus: ConfigStatus
            var briveLinStatus: ConfigStatus
            val statusList: MutableList<SystemSubStatus> = mutableListOf()

            val isShowMPUConfigurations =
                SystemUtils.shouldShowMPUAvoidance(
                    context,
                    system
                )

            val hasGatewayType = SystemUtils.aggregatePelEnabled(context, system)
            val isMaximumImportLimitingEligible =
                SystemUtils.isMaximumImportLimitingAllowed(
                    context,
                    system
                )
            val checkEnchargeOversubscription =
                SystemUtils.isEnchargeOverSubscriptionRequired(
                    context,
                    system
                )
            Timber.i("\n                der3 info: ${system?.der.toJson()}\n                hasQuaviLio: ${numberOfExpToExistingSite > 0}\n                hasObteRenConfigured: $hasObteRenConfigured\n            ")
            // The DER row is added only when DER configuration can be shown and the system has DER
            // data; otherwise briveLinStatus is NOT_APPLICABLE.
            if (SystemUtils.canShowDerConfiguration(
                    context,
                    system
                ) && system?.der != null
            ) {
                if (DerUtils.isDerConfigured(context, system)) {
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.der_complete)
                    )
                    briveLinStatus = ConfigStatus.CONFIGURED
                } else {
                    statusList += SystemSubStatus(
                        State.INCOMPLETE,
                        context.getString(R.string.der_incomplete)
                    )
                    briveLinStatus = ConfigStatus.NOT_CONFIGURED
                }
            } else {
                briveLinStatus = ConfigStatus.NOT_APPLICABLE
            }

            Timber.i("Battery Mode: Battery Mode Data System status screen : ${system?.batteryMode}")
            // Battery mode counts as configured only for export only or import only. Any other
            // value adds an incomplete row and NOT_CONFIGURED, which later makes the step PENDING.
            val batteryModeConfigStatus = if (SystemUtils.isBatteryModeSupported(context, system)) {
                val batMode = Utility.getBatteryModeStatus(system?.batteryMode)
                when {
                    batMode == Constants.BatteryModeStatus.EXPORT_ONLY -> {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            "${context.getString(R.string.battery_mode)}: ${context.getString(R.string.export_only)}"
                        )
                        ConfigStatus.CONFIGURED
                    }

                    batMode == Constants.BatteryModeStatus.IMPORT_ONLY -> {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            "${context.getString(R.string.battery_mode)}: ${context.getString(R.string.import_only)}"
                        )
                        ConfigStatus.CONFIGURED
                    }

                    else -> {
                        statusList += SystemSubStatus(
                            State.INCOMPLETE,
                            context.getString(R.string.battery_mode_not_selected)
                        )
                        ConfigStatus.NOT_CONFIGURED
                    }
                }
            } else {
                ConfigStatus.NOT_APPLICABLE
            }

            // 2b- Maximum Import Limiting
            // Configured when a main fuse rating is set or the battery PCS settings were sent to the envoy.

            val mainFuseRating = system?.batteryPcsSettings?.mainFuseRating ?: 0.0
            // A per-site preference flag; missing preferences read as false.
            val isBatPcsSettingSent =
                PreferencesManager.getInstance(context)
                    ?.getBooleanFromSite(
                        system?.systemId,
                        "BATTERY_PCS_SETTINGS_SENT_TO_ENVOY"
                    )
                    ?: false
            val maximumImportLimitingStatus =
                if (isMaximumImportLimitingEligible) {
                    // GB sites get the maximum import limiting label with its short form; other
                    // countries get the grid interconnection capacity label.
                    val importLiming =
                        if (system?.country == "GB") {
                            "${context.getString(R.string.maximum_import_limiting)} (${context.getString(R.string.mil)})"
                        } else {
                            context.getString(R.string.grid_interconnection_capacity)
                        }
                    // Configured when the main fuse rating is above 0 or the settings were sent. A
                    // missing rating reads as 0.0. Example: a rating of 0.0 with the flag false
                    // gives an incomplete row and NOT_CONFIGURED.
                    if (mainFuseRating > 0 || isBatPcsSettingSent) {
                        statusList += SystemSubStatus(State.COMPLETE, importLiming)
                        ConfigStatus.CONFIGURED
                    } else {
                        statusList += SystemSubStatus(State.INCOMPLETE, importLiming)
                        ConfigStatus.NOT_CONFIGURED
                    }
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            /*
            *  2c- PCS Improvements / Oversubscription
            */

            val systemId = SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) }
            // Keyed by the site id string of SiteDataManager's site, not by the system parameter;
            // without a site it stays null.
            val pcsSettingData =
                systemId?.let {
                    DatabaseHelper.getInstance(context).pcsSettingDao()
                        .getPcsDetail(it)
                }

            val aggregatePelSettingsId = SiteDataManager.getInstance().site?.let { SystemHelpers.getSystemIdString(it) }
            val aggregatePelSettingsData =
                aggregatePelSettingsId?.let {
                    DatabaseHelper.getInstance(context).aggregatePelSettingDao()
                        .getAggregatePelDetail(aggregatePelSettingsId)
                }

            Timber.i(
                "PCS Improvements: pcsData: " + pcsSettingData + " aggregatePel: " +
                        aggregatePelSettingsData
            )

            Timber.i("PCS Improvements: checking isEnchargeOverSubscriptionMandatory")
            val isEnchargeOverSubscriptionMandatory = system?.isEnchargeOverSubscriptionMandatory(context)
            var enchargeOverSubscriptionStatus: ConfigStatus
            // Mandatory oversubscription counts as configured when the status is ENABLED or
            // COMPATIBLE_NO_UPGRADE_NEEDED. Anything else adds an incomplete row, and the step is
            // later forced to PENDING.
            if (isEnchargeOverSubscriptionMandatory == true) {
                Timber.i("PCS Improvements: isEnchargeOverSubscriptionMandatory mandatory")
                val enchargeOverSubStatus =
                    Utility.getEnchargeOversubscriptionStatus(
                        context,
                        system,
                        pcsSettingData
                    )
                if (enchargeOverSubStatus == Constants.EnchargeOverSubscriptionStatus.ENABLED ||
                    enchargeOverSubStatus == Constants.EnchargeOverSubscriptionStatus.COMPATIBLE_NO_UPGRADE_NEEDED
                ) {
                    Timber.i("PCS Improvements: isEnchargeOverSubscriptionEnabled true")
                    enchargeOverSubscriptionStatus = ConfigStatus.CONFIGURED
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.iq_battery_oversubscription_complete)
                    )
                } else {
                    Timber.i("PCS Improvements: isEnchargeOverSubscriptionEnabled false")
                    enchargeOverSubscriptionStatus = ConfigStatus.NOT_CONFIGURED
                    statusList += SystemSubStatus(
                        State.INCOMPLETE,
                        context.getString(R.string.iq_battery_oversubscription_incomplete)
                    )
                }
            } else {
                Timber.i("PCS Improvements: isEnchargeOverSubscriptionMandatory Not Mandatory")
                // When not mandatory, an enabled setting adds a complete row. A disabled one is
                // NOT_APPLICABLE, so it never blocks completion.
                if (checkEnchargeOversubscription) {
                    val isEnchargeOversubscription = pcsSettingData?.enchargeOversubscription?.enabled == true
                    enchargeOverSubscriptionStatus = if (isEnchargeOversubscription) {
                        ConfigStatus.CONFIGURED
                    } else {
                        ConfigStatus.NOT_APPLICABLE
                    }
                    if (isEnchargeOversubscription) {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            context.getString(R.string.encharge_oversubscription_enabled)
                        )
                    }
                } else {
                    // Oversubscription is not required
                    enchargeOverSubscriptionStatus = ConfigStatus.NOT_APPLICABLE
                }
            }

            // Enable Main Panel Compatible
            val mpuAvoidanceStatus =
                if (isShowMPUConfigurations &&
                    Utility.getMainPanelCompatibleStatus(
                        context,
                        system,
                        pcsSettingData
                    ) == context.getString(R.string.enabled)
                ) {
                    // MPU avoidance adds a row only when it is enabled; otherwise it is
                    // NOT_APPLICABLE and never makes the step pending.
                    statusList += SystemSubStatus(
                        State.COMPLETE,
                        context.getString(R.string.mpu_avoidance_enabled)
                    )
                    ConfigStatus.CONFIGURED
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            // 2d- P.E.L.
            val aggregatePelStatus =
                if (hasGatewayType) {
                    // Aggregate PEL follows the same pattern: a row only when enabled, and
                    // NOT_APPLICABLE in every other case.
                    if (aggregatePelSettingsData?.pelSettings?.pEL == true) {
                        statusList += SystemSubStatus(
                            State.COMPLETE,
                            context.getString(R.string.aggregate_pel_enabled)
                        )
                        ConfigStatus.CONFIGURED
                    } else {
                        ConfigStatus.NOT_APPLICABLE
                    }
                } else {
                    ConfigStatus.NOT_APPLICABLE
                }

            // Check if Aux relay is not required
            val isAuxReq = ObteRenUtils.shouldShowObteRenOption(context)
            // Without the aux option the status is NOT_APPLICABLE. With expected kits, no
            // configured contact gives NOT_CONFIGURED and an incomplete row. Without expected
            // kits, no configured contact is NOT_APPLICABLE. Example: 2 expected kits and 0
            // configured contacts gives NOT_CONFIGURED.
            auxContactConfigStatus =
                if (!isAuxReq) {
                    ConfigStatus.NOT_APPLICABLE
                } else {
                    if (numberOfExpToExistingSite > 0) {
                        if (numberOfObteRenSConfigured > 0) {
                            // The plural count comes from
                            // ObteRenUtils.numberOfObteRenSConfigured, not from the local
                            // count checked above, so the text may show a different number than
                            // the one that allowed this branch.
                            val statusText =
                                context.resources.getQuantityString(
                                    R.plurals.number_of_aux_contact_configured,
                                    ObteRenUtils.numberOfObteRenSConfigured,
                                    ObteRenUtils.numberOfObteRenSConfigured
                                )
                            statusList += SystemSubStatus(State.COMPLETE, statusText)
                            ConfigStatus.CONFIGURED
                        } else {
                            statusList += SystemSubStatus(
                                State.INCOMPLETE,
                                context.getString(R.string.aux_contacts_configured)
                            )
                            ConfigStatus.NOT_CONFIGURED
                        }
                    } else {
                        if (numberOfObteRenSConfigured > 0) {
                            val statusText =
                                context.resources.getQuantityString(
                                    R.plurals.number_of_aux_contact_configured,
                                    ObteRenUtils.numberOfObteRenSConfigured,
                                    ObteRenUtils.numberOfObteRenSConfigured
                                )
                            statusList += SystemSubStatus(State.COMPLETE, statusText)
                            ConfigStatus.CONFIGURED
                        } else {
                            ConfigStatus.NOT_APPLICABLE
                        }
                    }
                }
            // The aux/DER table: either one NOT_CONFIGURED gives PENDING, otherwise COMPLETE.
            // Comparing by name is equivalent to comparing the enum values.
            if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.CONFIGURED.name
            ) {
                systemStatus.state = SystemState.COMPLETE
            } else if (auxContactConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name &&
                briveLinStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                systemStatus.state = SystemState.PENDING
            }

            // Oversubscription, import limiting or battery mode not configured marks the step as pending
            if (enchargeOverSubscriptionStatus.name == ConfigStatus.NOT_CONFIGURED.name ||
                maximumImportLimitingStatus.name == ConfigStatus.NOT_CONFIGURED.name ||
                batteryModeConfigStatus.name == ConfigStatus.NOT_CONFIGURED.name
            ) {
                Timber.i("enchargeOverSubscriptionStatus is NOT_CONFIGURED so marking step 2b as incomplete")
                // Runs after the aux and DER table, so it overrides any COMPLETE that the table
                // set.
                systemStatus.state = SystemState.PENDING
            }

            // When nothing applies, the rows are replaced by one neutral row. The state stays
            // COMPLETE, since aux and DER were both NOT_APPLICABLE.
            if (auxContactConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                briveLinStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                maximumImportLimitingStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                enchargeOverSubscriptionStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                mpuAvoidanceStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                aggregatePelStatus.name == ConfigStatus.NOT_APPLICABLE.name &&
                batteryModeConfigStatus.name == ConfigStatus.NOT_APPLICABLE.name
            ) {
                statusList.clear()
                statusList += SystemSubStatus(
                    State.NONE,
                    context.getString(R.string.site_configuration_status)
                )
            }
            Timber.i("Site configuration status:-- auxContactConfigStatus:--${auxContactConfigStatus.name} briveLinStatus:--${briveLinStatus.name}")

            systemStatus.subStatus = statusList
            Timber.i(
                "Site configuration status:- ${systemStatus.state}" +
                        "Site configuration Sub status:- ${systemStatus.subStatus}"
            )
            systemStatus.step = placeCounter
            // Shares the devices step number; sub step "b" follows sub step "a".
            systemStatus.subStep = "b"
        } else {
            systemStatus.subStatus = listOf(
                SystemSubStatus(
                    State.NONE,
                    context.getString(R.string.site_configuration_status)
                )
            )
            systemStatus.step = placeCounter
            systemStatus.subStep = "b"
        }
    }
    /**
     * method to update the site details from the site data manager and store them in the local database
     */
    internal fun updateSiteDetails(onDatabaseUpdated: () -> Unit) {
        // systemData is set to the current site before updateSystemStatusAsync, because the
        // rebuild reads systemData; the database update then runs through DatabaseUtil.
        systemData.value = SiteDataManager.getInstance().site
        updateSystemStatusAsync()
        val systemData = SiteDataManager.getInstance().site
        if (systemData != null) {
            DatabaseUtil.updateLocalDatabase(context, systemData, DatabaseHelper.getInstance(context), onDatabaseUpdated = onDatabaseUpdated)
        }
    }

    /**
     * method to update the system data
     *
     * @param context          the context
     * @param systemData       the system data
     * @param systemStatus     the system status
     * @param subStep          the sub step
     * @param updateStepnumber the update stepnumber
     */
    private fun updateSystemDetailStatus(context: Context, systemData: EnSystem?, systemStatus: SystemStatus, subStep: Array<String>, updateStepnumber: Int) {
        // Builds three rows: details, address and site id. A null system leaves the step
        // unchanged.
        if (systemData == null) {
            return
        }
        val subStatusList = ArrayList<SystemSubStatus>()
        val systemDataStatus: State
        // Details count as complete when the system has a name and either an owner or a host.
        if (systemData.systemName != null && (systemData.owner != null || systemData.host != null)) {
            systemDataStatus = getSubSystemState(true)
        } else {
            systemDataStatus = getSubSystemState(false)
        }
        val addressStatus = getSubSystemState(systemData.address != null)
        val siteId = systemData.systemId.toString()
        subStatusList.add(SystemSubStatus(systemDataStatus, subStep[0]))
        subStatusList.add(SystemSubStatus(addressStatus, subStep[1]))
        // A positive id shows the label with the id. Zero or a negative id shows the unavailable
        // text and leaves the step IN_PROGRESS. Example: id -3 for a local system gives
        // IN_PROGRESS.
        val siteIdValue = if (siteId.toLong() > 0L) "${subStep[3]}: $siteId" else context.getString(R.string.site_id_unavailable)
        subStatusList.add(SystemSubStatus(getSubSystemState(siteId.toLong() > 0L), siteIdValue))
        systemStatus.subStatus = subStatusList
        systemStatus.step = updateStepnumber
        systemStatus.state = if (siteId.toLong() > 0L) SystemState.COMPLETE else SystemState.IN_PROGRESS
    }

    /**
     * method to update the validation data
     *
     * @param systemStatus     the system status
     * @param subStep          the sub step
     * @param updateStepnumber the update stepnumber
     */
    private fun updateValidationStatus(systemStatus: SystemStatus, subStep: Array<String>, updateStepnumber: Int, siteData: EnSystem?) {

        // Each section is optional. Its flag starts true, so a section that is not shown never
        // blocks completion. Null site data leaves the step unchanged.
        val systemData = siteData ?: return
        val subStatusList = ArrayList<SystemSubStatus>()
        var isMicroCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.MICROINVERTER_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val microValidationStatus = getMicroInverterValidationStatus(context)
            Timber.i("updateValidationStatus: microinverter validation: $microValidationStatus")
            isMicroCompleted = microValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(microValidationStatus), subStep[5]))
        }
        var isTorriLiaCompleted = true
        // TorriLia validation needs a live Envoy connection on top of the section check; other
        // sections defer that to shouldShowSection.
        if (isPhoneEnvoyConnected.value == true && SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.TORRILIA_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val torriLiaValidationStatus = getTorriLiaValidationStatus(context)
            Timber.i("updateValidationStatus: torriLia Validation check: $torriLiaValidationStatus")
            isTorriLiaCompleted = torriLiaValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(torriLiaValidationStatus), subStep[7]))
        }
        var isIqGatewayCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.IQ_GATEWAY_WIRING_CHECK, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val iqGatewayStatus = getIqGatewayWiringCheckStatus(context)
            Timber.i("updateValidationStatus: iq gateway wiring check: $iqGatewayStatus")
            isIqGatewayCompleted = iqGatewayStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(iqGatewayStatus), subStep[6]))
        }
        var isMeterConfigCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.METER_CONFIGURATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            // Reads the meterStatus property defined above, not the local of the same name.
            val meterStatus = this.meterStatus
            Timber.i("updateValidationStatus: meter config: $meterStatus")
            isMeterConfigCompleted = meterStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(meterStatus), subStep[0]))
        }
        var isEssUpdateCompleted = true
        // The ESS update row also needs a live envoy connection.
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE, isPhoneEnvoyConnected.value == true, envoyInfo.value) && isPhoneEnvoyConnected.value == true) {
            val essUpdateCheck = SystemStatusUtils.isEssUpdateComplete(context, systemData.systemId.toString())
            Timber.i("updateValidationStatus: ess s/w update: $essUpdateCheck")
            isEssUpdateCompleted = essUpdateCheck
            subStatusList.add(SystemSubStatus(getSubSystemState(essUpdateCheck), subStep[1]))
        }
        var isIQBatteryCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.IQ_BATTERY_PHASE_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val iqBatteryValidationStatus = getIQBatteryPhaseValidationStatus(context).state == State.COMPLETE
            isIQBatteryCompleted = iqBatteryValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(iqBatteryValidationStatus), subStep[8]))
        }
        var isObteRenCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.AUXILIARY_CONTACT_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val obteRenValidationStatus = getObteRenValidationStatus(systemData)
            Timber.i("updateValidationStatus: dry contact validation: $obteRenValidationStatus")
            isObteRenCompleted = obteRenValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(obteRenValidationStatus), subStep[2]))
        }
        var isFunctionalCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.FUNCTIONAL_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val functionalValidationStatus = getFunctionalValidationStatus(systemData)
            Timber.i("updateValidationStatus: functional validation: $functionalValidationStatus")
            isFunctionalCompleted = functionalValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(functionalValidationStatus), subStep[3]))
        }
        var isIntegratorGatewayCompleted = true
        if (SystemStatusUtils.shouldShowSection(context, systemData, ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION, isPhoneEnvoyConnected.value == true, envoyInfo.value)) {
            val integratorGatewayValidationStatus = getIntegratorGatewayValidationStatus(systemData)
            Timber.i("updateValidationStatus: ig gateway validation: $integratorGatewayValidationStatus")
            isIntegratorGatewayCompleted = integratorGatewayValidationStatus
            subStatusList.add(SystemSubStatus(getSubSystemState(integratorGatewayValidationStatus), subStep[4]))
        }

        systemStatus.step = updateStepnumber
        systemStatus.subStatus = subStatusList
        // No rows gives PENDING, any incomplete shown section gives IN_PROGRESS, and otherwise the
        // step is COMPLETE.
        systemStatus.state = if (subStatusList.isEmpty()) SystemState.PENDING else if (!(isMicroCompleted && isTorriLiaCompleted && isIqGatewayCompleted && isMeterConfigCompleted && isEssUpdateCompleted && isIQBatteryCompleted && isObteRenCompleted && isFunctionalCompleted && isIntegratorGatewayCompleted)) SystemState.IN_PROGRESS else SystemState.COMPLETE
        systemStatus.step = updateStepnumber
    }

    /**
     * Posts only when the type is incompatible; a compatible system leaves the previous value in
     * place.
     */
    fun checkSystemCompatibility(system: EnSystem) {
        if (IQ8DUtils.isSystemTypeIncompatible(context, system)) {
            isSystemTypeIncompatible.postValue(true)
        }
    }

    /**
     * Connects without asking the base class to fetch status. After a successful connection it
     * shows the inventory message and starts fetchEnvoyInventory; a failed connection does nothing
     * here.
     */
    override fun connectToEnvoy(context: Context, ip: String, serialNumber: String, fetchStatus: Boolean, isRefreshRequest: Boolean, statusListener: SelroBexBaseRepo.StatusListener?) {
        super.connectToEnvoy(context, ip, serialNumber, false, isRefreshRequest, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(connectStatus: Boolean) {
                if (connectStatus) {
                    setLoading(context.getString(R.string.fetching_inventory))
                    fetchEnvoyInventory(context)
                }
            }
        })
    }

    /**
     * delete the system from cloud and database
     *
     * @param context  the context
     * @param systemId the system id
     */
    fun deleteSystem(context: Context?, systemId: Long, system: EnSystem?) {
        // A null context or system returns before the loader is shown.
        if (context == null || system == null) {
            return
        }
        setLoading(context.getString(R.string.loading))
        // A server delete needs stage 2 or lower and a server id above 0; a null stage counts as
        // 0.
        val isStageValid = (system.stage ?: 0) <= 2 && (systemData.value?.systemId ?: -1L) > 0L
        if (NetworkUtility.isDeviceOnLine(context) && isStageValid) {
            var delete: Call<ResponseBody?>? = null
            val helpers = OAuth2ApiClientHelper.getInstance(context)
            if (helpers != null) {
                delete = helpers.deleteSystem(systemId)
            }
            delete?.enqueue(object : ApiCallback<ResponseBody?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    setLoading()
                    Timber.i("System (synced) Deleted Failed $response")
                    setError(ServerHelper.formatError(context, response, context.getString(R.string.try_again_later)), Exception(Exception("Unable to delete system(synced) :$response")), ErrorShow.DIALOG, ErrorType.ENLIGHTEN, ErrorSubType.DEFAULT, false)
                }

                // Local deletion runs only after the server confirms the delete.
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    setLoading()
                    Timber.i("System (synced) Deleted Successfully")
                    deleteSystemLocally(context, systemId)
                }
            })
        } else if ((systemData.value?.systemId ?: -1L) < 0L) {
            // Local-only systems (id below 0) are removed from the database without a server call,
            // even when offline.
            setLoading()
            Timber.i("System(local) Deleted Successfully")
            deleteSystemLocally(context, systemId)
        }
    }

    /**
     * Wraps the base fetch with a listener that rebuilds the status list once the envoy data
     * arrives.
     */
    override fun fetchEnvoyData(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, fetchStatus: Boolean, isRefreshRequest: Boolean) {
        super.fetchEnvoyData(context, object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(connectStatus: Boolean) {
                updateSystemStatusAsync()
            }
        }, fetchStatus, isRefreshRequest)
    }
    /**
     * Fetches the system and its related data, falling back to offline data when the
     * device is offline or the system cannot be fetched.
     */
    fun fetchSystemData(
        context: Context?,
        systemId: Long,
        fetchEnvoyInfo: Boolean,
        isForceRequest: Boolean
    ) {
        // Stored so the other fetch paths see the same flag.
        this.isForceRequest = isForceRequest
        if (context != null) {
            // Posted false before loading starts.
            isStatusScreenFetchComplete.postValue(false)
            setLoading(context.getString(R.string.loading))
            // Notify listeners that the system status fetch has started
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("FETCH_SYSTEM_STATUS_STARTED"))
            if (NetworkUtility.isDeviceOnLine(context)) {
                //Cancel if the reference already exists
                Timber.i("calling GET APIs from System Status screen. Cancelling old job - ${fetchSystemDataJob?.isActive}")

                // Cancels the previous online fetch before a new one starts.
                fetchSystemDataJob?.cancel()
                fetchSystemDataJob = CoroutineScope(Dispatchers.IO).launch {

                    // Each callback resumes only while the job is still active, so a cancelled
                    // fetch does not continue into the later steps.
                    val system = suspendCoroutine<EnSystem?> { continuation ->
                        fetchSystemStatus(context, systemId, isForceRequest) { _, systemData ->
                            if (isActive) continuation.resume(systemData)
                        }
                    }

                    // When the server returns no system, the local copy is used and the remaining
                    // fetches are skipped.
                    if (system == null) {
                        offlineFetch(context, systemId, fetchEnvoyInfo)
                        return@launch
                    }

                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    AnalyticsUtil.getInstance().logEvent(context, "get_system_success", bundle)
                    // Inverters are fetched after the system, and the coroutine waits for the
                    // callback.
                    suspendCoroutine { continuation ->
                        fetchInvertersData(context, systemId, isForceRequest) { _, _ ->
                            if (isActive) continuation.resume(Unit)
                        }
                    }

                    // When HEMS is not validated, the site's local HEMS device rows are deleted.
                    // When it is validated, the device data is fetched, with one retry if the
                    // first call returns false.
                    if (!HemsUtils.isHemsValidated(SiteDataManager.getInstance().site)) {
                        val siteId = SiteDataManager.getInstance().siteId
                        if (siteId != null) {
                            // Delete HemsDevice Table data when HEMS access is disabled.
                            DatabaseHelper.getInstance(context).hemsDeviceDao().deleteHemsDevices(siteId.toLong())
                        }
                    } else {
                        val fetchHemsDevices = fetchHemsDeviceData(systemId, context, true)
                        // Retry once when the first fetch did not succeed
                        if (!fetchHemsDevices) {
                            fetchHemsDeviceData(systemId, context, true)
                        }
                    }

                    suspendCoroutine { continuation ->
                        fetchSystemConfig(context, systemId, isForceRequest) { _, _ ->
                            if (isActive) continuation.resume(Unit)
                        }
                    }

                    // EV chargers are fetched only for supported systems.
                    if (SelreRoUtils.isSupported(context, system)) {
                        val selreRoRepo: SelreRoRepo = SelreRoRepoImpl.getInstance(context)
                        selreRoRepo.getAndSaveEvChargersFromServer(systemId)
                    }

                    // The fetched site is shown, and completion posted, on the main thread before
                    // the compatibility check and flag reset run.
                    withContext(Dispatchers.Main) {
                        finishSystemDataFetch(context)
                    }

                    // Runs after the main-thread finish step, so an incompatible type is posted
                    // after the site is shown.
                    checkSystemCompatibility(system)
                    this@SystemStatusRepo.isForceRequest = false
                }
            } else {
                // The offline path loads from the database without cancelling a running online
                // fetch, and isSync is posted null at once.
                CoroutineScope(Dispatchers.IO).launch {
                    offlineFetch(context, systemId, fetchEnvoyInfo)
                }
                isSync.postValue(null)
            }
        }
    }

    /**
     * Fetching system status and system activation.
     *
     * Falls back to the offline fetch when the device is offline or no system data comes back.
     */
    fun fetchSystemStatusAndActivation(context: Context?, systemId: Long, fetchEnvoyInfo: Boolean) {
        // Like fetchSystemData, but with no loader, no job tracking and no inverter, HEMS, config
        // or EV charger fetches. It only loads the system and falls back to the local copy when
        // none comes back.
        if (context == null) return

        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("FETCH_SYSTEM_STATUS_STARTED"))

        if (NetworkUtility.isDeviceOnLine(context)) {
            CoroutineScope(Dispatchers.IO).launch {
                val systemStatusData = suspendCoroutine<EnSystem?> { continuation ->
                    fetchSystemStatus(
                        context,
                        systemId,
                        isForceRequest,
                    ) { _, systemStatus -> continuation.resume(systemStatus) }
                }

                if (systemStatusData == null) {
                    offlineFetch(context, systemId, fetchEnvoyInfo)
                } else {
                    val bundle = Bundle()
                    bundle.putLong("system_id", systemId)
                    AnalyticsUtil.getInstance().logEvent(context, "get_system_success", bundle)
                    withContext(Dispatchers.Main) {
                        finishSystemDataFetch(context)
                    }
                }
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                offlineFetch(context, systemId, fetchEnvoyInfo)
            }
        }
    }

    /**
     * Counts normal and total devices per type for one envoy of a system with several envoys, then
     * turns the counts into rows. With the phone connected, devices whose AP-mode envoy serial
     * matches the connected one are matched first; otherwise envoyRefId ties a device to the
     * envoy. SOLROVO, ENCHARGE, load control kits, the generator and extenders are counted only
     * for envoy index 0.
     */
    fun getDeviceStatusList(
        systemData: EnSystem?, connectedEnvoySerialNumber: String?, envoyIndex: Int
    ): MutableList<SystemSubStatus> {
        val subStatusList = mutableListOf<SystemSubStatus>()
        val microInverters = systemData?.inverters
        val batteries = systemData?.batteries
        val solroVo = systemData?.solroVo
        val encharges = systemData?.encharges
        val quaviLio = systemData?.quaviLio?.scanned
        val generators = systemData?.generators
        val qRelays = systemData?.nsrs
        val extenders = systemData?.extenders
        var envoyIndexLocal = envoyIndex
        var invTotalCount = 0
        // When connected and matched by serial, an inverter counts if it is discovered; when
        // matched by envoyRefId, it counts if isNormal(false). Example: 4 inverters on the
        // connected envoy with 3 discovered give 3 of 4.
        val invNormalCount = microInverters?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    invTotalCount++
                    return@count it.isDiscovered()
                }else if (it.envoyRefId == envoyIndexLocal) {
                    invTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    invTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var batTotalCount = 0
        // Batteries matched by serial use isNormal(true); those matched by envoyRefId use
        // isNormal(false).
        val batNormalCount = batteries?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    batTotalCount++
                    return@count it.isNormal(true)
                }else if (it.envoyRefId == envoyIndexLocal) {
                    batTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    batTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var solrovoTotalCount = 0
        // Solrovo, Encharge and load control kits are only counted for envoy index 0, never for
        // other envoys, because these devices are not filtered by envoyRefId.
        val solrovoNormalCount = solroVo?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    solrovoTotalCount++
                    return@count it.isNormal(true)
                }else if (envoyIndexLocal == 0) {
                    solrovoTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    solrovoTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var enchargeTotalCount = 0
        val enchargeNormalCount = encharges?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    enchargeTotalCount++
                    return@count it.isNormal(true)
                }else if (envoyIndexLocal == 0) {
                    enchargeTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    enchargeTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        var lckTotalCount = 0
        // This must run after solrovoNormalCount is computed, since the AP-mode branch reads it.
        // For example, with 2 kits and 1 normal Solrovo, both kits count as normal (2 of 2); with
        // 0 normal Enpowers, the result is 0 of 2.
        val lckNormalCount = quaviLio?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (envoyIndexLocal == 0) {
                    lckTotalCount++
                    // In AP mode a load control kit counts as normal when any Solrovo is normal
                    return@count (solrovoNormalCount ?: 0) > 0
                } else {
                    return@count false
                }
            } else {
                if (envoyIndexLocal == 0) {
                    lckTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }
        // The generator counts as one device, only for envoy index 0. Its normal count comes from
        // the AP-mode helper when connected, otherwise from the detected flag.
        var genNormalCount = 0
        var genTotalCount = 0
        if (generators != null) {
            if (envoyIndexLocal == 0) {
                genNormalCount = if( isPhoneEnvoyConnected.value == true) SystemUtils.getNormalCountInAPModeForGenerator() else SystemUtils.getNormalCountForGenerator(systemData?.generatorDetected == true)
                genTotalCount = 1
            } else {
                genTotalCount = 0
            }
        }

        var torriLiaTotalCount = 0
        val torriLiaNormalCount = qRelays?.count {
            if (isPhoneEnvoyConnected.value == true) {
                if (it.apModeData.envoySerialNumber != null && it.apModeData.envoySerialNumber == connectedEnvoySerialNumber) {
                    torriLiaTotalCount++
                    return@count it.isNormal(true)
                } else if (it.envoyRefId == envoyIndexLocal) {
                    torriLiaTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            } else {
                if (it.envoyRefId == envoyIndexLocal) {
                    torriLiaTotalCount++
                    return@count it.isNormal(false)
                } else {
                    return@count false
                }
            }
        }

        // Extender totals come from SystemUtils.getExtenderCount, for envoy index 0 only.
        var extNormalCount = 0
        var extTotalCount = 0
        if (extenders != null) {
            if (envoyIndexLocal == 0) {
                extTotalCount = SystemUtils.getExtenderCount(extenders)
                extNormalCount = if (isPhoneEnvoyConnected.value == true) SystemUtils.getNormalCountInAPModeForExtender() else SystemUtils.getNormalDetectedCountForExtender(extenders)
            } else {
                extTotalCount = 0
            }
        }

        val envoys = systemData?.envoys
        var selectedEnvoy = envoys?.firstOrNull { it.serialNumber == currentEnvoySerialNumber.value }
        envoyIndexLocal = selectedEnvoy?.envoyRefId ?:0

        // Rows appear only for types with a nonzero total, in this order: microinverter, Q relay,
        // SOLROVO, ENCHARGE, extender, generator, load control kit, AC battery. A nonzero total
        // means the list existed, so each count asserted non-null here was set.
        if (invTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(invNormalCount!!,
                invTotalCount,context.getString(R.string.microinverter)
            )
        )

        if (torriLiaTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(torriLiaNormalCount!!,
                torriLiaTotalCount,context.getString(R.string.q_relay)
            )
        )

        if (solrovoTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus( solrovoNormalCount!!, solrovoTotalCount,  context.getString(
                R.string.solrovo
            )))

        if (enchargeTotalCount != 0) subStatusList.add(
                getDeviceStatusListSystemSubStatus(enchargeNormalCount!!,
                enchargeTotalCount,context.getString(R.string.encharge)))

            if (extTotalCount != 0) subStatusList.add(
                getDeviceStatusListSystemSubStatus( extNormalCount, extTotalCount,
                    context.getString(
                        R.string.extender
                    )
                )
            )

        if (genTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus( genNormalCount,
                genTotalCount, context.getString(
                    R.string.generator
                )
            )
        )

        if (lckTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(lckNormalCount!!,
                lckTotalCount,context.getString(R.string.load_control_kit)
            )
        )

        if (batTotalCount != 0) subStatusList.add(
            getDeviceStatusListSystemSubStatus(batNormalCount!!,
                batTotalCount,context.getString(R.string.ac_batteries)
            )
        )

        return subStatusList

    }

    /**
     * Calls the base class with true for showLoader. On completion it reads the connections for
     * the current envoy status, forwards the result to the caller's listener and clears the
     * loader.
     */
    override fun getEnvoyStatus(context: Context, statusListener: SelroBexBaseRepo.StatusListener?, showLoader: Boolean, callCompleteListener: CallCompleteListener<Boolean>?) {
        super.getEnvoyStatus(context, object:SelroBexBaseRepo.StatusListener{
            override fun onComplete(isSuccess: Boolean) {
                envoyStatus.value?.let {
                    getConnections(context, it)
                }
                statusListener?.onComplete(isSuccess)
                setLoading()
            }
        }, true,callCompleteListener)
    }

    fun getFunctionalValidationStatus(system: EnSystem): Boolean {
        return SystemStatusUtils.isFunctionalTestingComplete(context, system)
    }

    /**
     * Uses the first meter of the given type. Its status is uppercased and read as an EnStatus;
     * NORMAL, ENABLED and the four measure states count as enabled. Example: "normal" gives true.
     * A status that is not an EnStatus name throws, is logged, and leaves false.
     */
    fun isMeterEnabled(meterType : String): Boolean {
        var isMeterEnabled = false
        systemData.value?.let { enSystem ->
            enSystem.meters?.let { meters ->
                val consumptionMeter = meters.firstOrNull {
                    it.type == meterType
                }
                consumptionMeter?.let { meter ->
                    meter.status?.let { enginestatus ->
                        try {
                            var meterStatus = EnStatus.valueOf(enginestatus.uppercase(Locale.ROOT))
                            isMeterEnabled = !(meterStatus != EnStatus.NORMAL
                                    && meterStatus != EnStatus.ENABLED
                                    && meterStatus != EnStatus.P_CT_MEASURE
                                    && meterStatus != EnStatus.P_STORAGE_MEASURE
                                    && meterStatus != EnStatus.C_STORAGE_MEASURE
                                    && meterStatus != EnStatus.C_CT_MEASURE)
                            Timber.i("Consumption meter enabled : $isMeterEnabled")
                        } catch (e: Exception) {
                            Timber.i("Meter status : $enginestatus")
                        }
                    }
                }
            }
        }

        return isMeterEnabled
    }

    /**
     * Posts the system, rebuilds the status list and fetches envoy data, starting each without
     * waiting for the previous one.
     */
    fun refreshSystemLocally(system: EnSystem) {
        systemData.postValue(system)
        updateSystemStatusAsync()
        fetchEnvoyData(context)

    }

    /**
     * Does nothing when SiteDataManager has no site.
     */
    fun refreshSystemStatus() {
        SiteDataManager.getInstance().site?.let {
            systemData.value = it
            updateSystemStatusAsync()
        }

    }

    /**
     * Stores the ESS status under the site id string of SiteDataManager's site.
     */
    fun setEssUpdateStatus(context: Context?) {
        context?.let {
            val preferencesManager =  PreferencesManager.getInstance(it)
            preferencesManager?.let {
                val site = SiteDataManager.getInstance().site
                preferencesManager.setESSUpdateStatusForSite(site?.systemId.toString(), SystemStatusUtils.getEssStatus(context))
            }
        }

    }

    fun updateEnsembleDeviceLocally(devices: List<EnsembleDevice>?) {
        val systemDatabase = DatabaseHelper.getInstance(context)
        val systemDao = systemDatabase.systemDao()
        if (devices != null) {
            systemDao.updateEnsembleDevice(devices)
        }
    }
    /** Sends the functional validation completion time of [system] to Enlighten and keeps the one it returns. */
    fun updateFTCompleteStatusEnlighten(context: Context, system: EnSystem) {
        // The request body holds only the functional validation completed time.
        val request = org.json.JSONObject().put("functional_validation_completed_time", system.functionalValidationCompletedTime)
        OAuth2ApiClientHelper.getInstance(context)?.updateSystem(system.systemId, request.toString())?.enqueue(object : ApiCallback<EnSystem>() {
            override fun onSuccess(response: EnSystem?, headers: Headers) {
                // Only a non-zero returned time is stored in preferences, under LIVE_STATUS_FT for
                // the site.
                response?.takeIf { it.functionalValidationCompletedTime != 0L }?.let {
                    PreferencesManager.getInstance(context)?.setSiteDetailsInPreferences(it.systemId.toString(), "LIVE_STATUS_FT", it.functionalValidationCompletedTime)
                }
            }

            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Functional Testing completed date update error code $code")
            }
        })
    }

    /**
     * Builds the list on the IO dispatcher from the current systemData value and posts it.
     */
    suspend fun updateSystemStatus() {
        withContext(Dispatchers.IO) {
            systemStatus.postValue(getSystemStatus(systemData.value))
        }
    }

    /**
     * Updates the system type to the commercial and phase to the 3 phase
     * and initiate the system update request
     * */
    fun updateSystemTypeAndPhase(context: Context, system: EnSystem) {
        // Both fields are set before the request. On failure they are set back to residential with
        // a null voltage, and incompatibility is posted.
        system.systemType = Constants.OwnerType.COMMERCIAL.name.toLowCase()
        system.systemVoltage = context.getString(R.string.iq8d_208v_3phase)
        CoroutineScope(Dispatchers.IO).launch {
            updateSystem(context, system, { isSuccess, _ ->
                /** if successfully update the site type AND continue update site flow
                 * else leave it as residential site
                 * and notify the user with the error
                 * */
                if (isSuccess) {
                    systemData.postValue(SiteDataManager.getInstance().site)
                } else {
                    isSystemTypeIncompatible().postValue(true)
                    system.systemType = Constants.OwnerType.RESIDENTIAL.name.toLowCase()
                    system.systemVoltage = null
                }
            }, false, SystemTypeRefreshListener(this@SystemStatusRepo))
        }
    }

    /**
     * A null system means a new site: the steps are still built, but the service and delete tiles
     * are left out. stateCounter indexes the list and moves forward one entry for each step
     * filled; placeCounter is the step number shown to the user.
     */
    private suspend fun getSystemStatus(enSystem: EnSystem?): ArrayList<SystemStatus> {
        val system = enSystem
        val isNewSiteCreation = enSystem == null

        Timber.i("System creation - isNewSiteCreation : $isNewSiteCreation")

        /** (1)
         * Get all system status steps from constants data */
        val systemStatusList = systemStatusArray(context.resources)

        Timber.i("System creation - system status steps size %s", systemStatusList.size)

        // Index of the current step in systemStatusList
        var stateCounter = -1
        // Example: details 1, devices 2, site configuration also 2 (sub steps a and b), gateway 3.
        var placeCounter = 0

        /** (2)
         * Set system detail state based on based on system data */
        updateSystemDetailStatus(
            context,
            system,
            systemStatusList[++stateCounter],
            context.resources.getStringArray(R.array.status_system_details),
            ++placeCounter
        )

        /** (3)
         * Collect the EV chargers and show the site configuration step
         * unless the site has only EV chargers */
        val selreRoList = if (SelreRoUtils.isSupported(context, system)) {
            Timber.i("#IQSelreRo: Expected count in system - ${enSystem?.expectedSelreRoCount}")
            // Includes the expected chargers, not only those already saved.
            SelreRoRepoImpl.getInstance(context)
                .getEvChargersIncludingExpected(enSystem?.expectedSelreRoCount ?: 0)
        } else {
            emptyList()
        }
        // A site with only EV chargers skips site configuration, gateway, provisioning and
        // validation.
        val isSelreRoOnly =  SelreRoUtils.isSelreRoOnlySite(selreRoList, system)
        val isSiteConfiguration = (!isSelreRoOnly && toAddSiteConfigurationScreen(system))
        Timber.i("PCS Improvements: isSiteConfiguration Added $isSiteConfiguration")

        updateDeviceAndArray(
            systemStatusList[++stateCounter],
            enSystem,
            selreRoList,
            context.resources.getStringArray(R.array.status_device_n_array),
            context,
            enSystem?.systemId,
            ++placeCounter,
            isSiteConfiguration
        )

        // Site configuration reuses placeCounter without incrementing it.
        if (isSiteConfiguration) {
            /** Update the site configuration state and data;
             *  it keeps the place of the devices step
             */
            updateSiteConfiguration(systemStatusList[++stateCounter], enSystem, placeCounter)
        } else {
            // Removing the unused step keeps the next ++stateCounter on the next step still in the
            // list.
            removeSystemStatusStep(systemStatusList, Screen.SITE_CONFIGURATION)
        }

        if (!isSelreRoOnly) {
            updateGatewayStatus(systemStatusList[++stateCounter], enSystem, ++placeCounter)
        } else {
            removeSystemStatusStep(systemStatusList, Screen.GATEWAY_CONNECTIVITY)
        }

        /**(4)
         * For a system with only Envoy-R gateways add the service tile and stop here */
        if (!isSelreRoOnly && isEnvoyROnlySystem) {
            // Systems whose envoys are all of the R kind stop after the gateway step: a service
            // tile is added and the first PENDING step is promoted before returning.
            PreferencesManager.getInstance(context)?.setHasAllEnvoyR(true)
            systemStatusList.add(
                SystemStatus(
                    screen = Screen.SERVICE,
                    state = if (system?.stage ?: 0 > 2) SystemState.COMPLETE else SystemState.PENDING,
                    configName = context.getString(R.string.service),
                    defaultMessage = context.getString(R.string.service)
                )
            )
            updateSystemStatus(systemStatusList)
            return systemStatusList
        }

        /** (5)
         * Update the device provisioning step */
        if (!isSelreRoOnly) {
            // Provisioning runs here, after the gateway step has cached hemsDeviceData.
            updateProvisionStatus(systemStatusList[++stateCounter], context, ++placeCounter, system)
        } else {
            removeSystemStatusStep(systemStatusList, Screen.PROVISION_DEVICE)
        }

        /** (6)
         * Remove the live status step when it is not shown */
        if (!SystemStatusUtils.shouldShowLiveStatus(system)) {
            // Removed without moving stateCounter, since this step is not filled in here.
            removeSystemStatusStep(systemStatusList, Screen.VIEW_LIVE_STATUS)
        }

        /** (7)
         * Update the validation status */
        val isValidationShown = (!isSelreRoOnly && SystemStatusUtils.shouldShowValidation(
            context = context,
            system = system,
            isApModeConnected = isPhoneEnvoyConnected.value == true,
            physicalEnvoy = getEnvoyInfo().value
        ))
        Timber.i("shouldShowValidation: $isValidationShown")
        // Validation is skipped for sites with only EV chargers or when shouldShowValidation
        // returns false.
        if (isValidationShown) {
            updateValidationStatus(
                systemStatusList[++stateCounter],
                context.resources.getStringArray(R.array.status_validation),
                ++placeCounter,
                system
            )
        } else {
            removeSystemStatusStep(systemStatusList, Screen.VALIDATION)
        }

        /** (9)
         * Update the post commissioning status */
        val isCommercial = Constants.OwnerType.COMMERCIAL.name.equals(system?.systemType, ignoreCase = true)
        // The AB gate decides both the post commissioning label array and how updateIxroLiaStatus
        // treats tariff and storage.
        val isAbGated = AbGatingManager.isAbGatedFor(context, "ITK_BATTERY_NEW_MODULE")
        // Four arrays: commercial or not, each with or without storage configuration labels. The
        // gated arrays are the ones named without storage configuration.
        val subStatusArrayId = when {
            isCommercial && isAbGated -> {
                R.array.status_post_commissioning_is_commercial_without_storage_configuration
            }
            isCommercial && !isAbGated -> {
                R.array.status_post_commissioning_is_commercial_with_storage_configuration
            }
            !isCommercial && isAbGated -> {
                R.array.status_post_commissioning_without_storage_configuration
            }
            else -> {
                R.array.status_post_commissioning_with_storage_configuration
            }
        }
        updateIxroLiaStatus(systemStatusList[++stateCounter],
            context.resources.getStringArray(subStatusArrayId), ++placeCounter, system, isAbGated,
            SelreRoUtils.isAnySelreRoScanned(selreRoList), isSelreRoOnly
        )
        // Runs before the ENLIGHTEN, service and delete tiles are added, so those tiles are never
        // promoted from PENDING.
        updateSystemStatus(systemStatusList)

        // The ENLIGHTEN tile is COMPLETE above stage 2 and PENDING otherwise; a null stage counts
        // as 0.
        if (SystemStatusUtils.shouldShowEnlightenManager(system)) {
            systemStatusList.add(
                SystemStatus(
                    screen = Screen.ENLIGHTEN,
                    state = if (system?.stage ?: 0 > 2) SystemState.COMPLETE else SystemState.PENDING,
                    configName = context.getString(R.string.enlighten),
                    defaultMessage = context.getString(R.string.enlighten)
                )
            )
        }

        /** (10)
         * Update the Service add tile for not in newly created system */
        if (!isNewSiteCreation) {
            systemStatusList.add(
                SystemStatus(
                    screen = Screen.SERVICE,
                    state = if (system?.stage ?: 0 > 2) SystemState.COMPLETE else SystemState.PENDING,
                    configName = context.getString(R.string.service),
                    defaultMessage = context.getString(R.string.service)
                )
            )
        }

        /** (11)
         * Update the delete module
         * Display the delete site tile only in existing system, based on its provisioning details */
        if (!isNewSiteCreation) {
            // A null envoys list returns from apply early and leaves the list empty.
            val provisionDetails = arrayListOf<EnvoyProvisionDetail?>().apply {
                val envoySerials = system?.envoys?.map { it.envoySerial } ?: return@apply
                addAll(
                    DatabaseHelper.getInstance(context).envoyProvisionDao()
                        .getProvisionsDetails(envoySerials) ?: arrayListOf()
                )
            }
            // The delete tile carries no name or message and is always COMPLETE.
            if (shouldShowDeleteSystemButton(context, provisionDetails)) {
                systemStatusList.add(
                    SystemStatus(
                        screen = Screen.DELETE,
                        state = SystemState.COMPLETE,
                        configName = "",
                        defaultMessage = ""
                    )
                )
            }
        }

        return systemStatusList
    }

    // Marks the first pending step as in progress and records the device-and-array step state
    private fun updateSystemStatus(systemStatusList: List<SystemStatus>) {
        // Only the first PENDING step becomes IN_PROGRESS. Example: COMPLETE, PENDING, PENDING
        // becomes COMPLETE, IN_PROGRESS, PENDING.
        var isAnyPending = false
        for (systemStatus: SystemStatus in systemStatusList) {
            if (systemStatus.state == SystemState.PENDING && !isAnyPending) {
                systemStatus.state = SystemState.IN_PROGRESS
                isAnyPending = true
            }

            // initialDeviceStatus changes only when the devices step is IN_PROGRESS or COMPLETE;
            // other states keep the previous value.
            if (systemStatus.screen == Screen.DEVICE_AND_ARRAY) {
                if (systemStatus.state == SystemState.IN_PROGRESS) {
                    initialDeviceStatus = systemStatus.state
                } else if (systemStatus.state == SystemState.COMPLETE) {
                    initialDeviceStatus = systemStatus.state
                }
            }
        }
    }

    fun getAreDevicesAdded(): MutableLiveData<Boolean> {
        return areDevicesAdded
    }

    fun getProfileDownloadStarted(): MutableLiveData<Boolean> {
        return profileDownloadStarted
    }

    /**
     * Starts seven fetches in parallel on IO and waits for all of them before the ESS, DC switch
     * and mapping steps. The await order does not matter, because every fetch must finish before
     * the block continues.
     */
    private fun fetchEnvoyInventory(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            val meterDeferred = async { fetchMeterStatus(context) }
            val envoyStatusDeferred = async { fetchEnvoyStatus(this@SystemStatusRepo, context) }
            val generatorDetectedDeferred = async { detectGeneratorStatus(context) }
            val nonEnsembleDeferred = async { fetchNonEnsembleInventory(context) }
            val ensembleDeferred = async { fetchEnsembleInventoryOrNull(this@SystemStatusRepo, context) }
            val kitDeferred = async { commsKitAndPairingStatus(this@SystemStatusRepo, context) }
            val firmwareDeferred = async { fetchFirmwareUpdateState(context) }

            // Wait for all the async requests to finish
            meterDeferred.await()
            generatorDetectedDeferred.await()
            nonEnsembleDeferred.await()
            ensembleDeferred.await()
            kitDeferred.await()
            firmwareDeferred.await()
            envoyStatusDeferred.await()

            setEssUpdateStatus(context)
            SiteDataManager.getInstance().updateEnsembleSoftwareUpgradeStatus(context)

            var isDCSwitchConditionApplicable = false
            // The DC switch check runs only when the connected envoy has encharges.
            val enchargesOfConnectedEnvoy =
                systemData.value?.getEnchargesOfConnectedEnvoy(currentEnvoySerialNumber.value)
            if ((enchargesOfConnectedEnvoy != null)
                && enchargesOfConnectedEnvoy.isNotEmpty()
            ) {
                isDCSwitchConditionApplicable = true
            }

            if (isDCSwitchConditionApplicable) {
                checkDCSwitchConditions(context)
            } else {
                Timber.i("Connected Envoy does not have associated Encharges")
            }

            // Inventory mapping runs on the main thread after every fetch has finished.
            withContext(Dispatchers.Main) { mapEnvoyInventory(context, this@SystemStatusRepo) }

            isForceRequest = false
        }
    }

    private fun getHemDeviceState(systemData: EnSystem?): State {
        return if (HemsUtils.isHemsValidated(systemData)) State.COMPLETE else State.INCOMPLETE
    }

    /**
     * Shown when either the expected count or the present size is above 0; a null size counts as
     * 0. Example: (0, 2) gives true; (0, null) gives false.
     */
    private fun shouldShowSystemStatus(profileStatus: Int, size: Int?): Boolean {
        return (profileStatus.coerceAtLeast(size ?: 0)) > 0
    }

    /**
     * Validated when the stored value for the site is above 0. Missing preferences give 0, so the
     * result is false.
     */
    private fun getIntegratorGatewayValidationStatus(systemData: EnSystem): Boolean {
        return (PreferencesManager.getInstance(context)
            ?.getSiteDetailsFromPreferencesInteger(
                systemData.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION"
            ) ?: 0L) > 0L
    }

    /**
     * This and the next two helpers wrap base class checks and turn their State into a Boolean
     * that is true only for COMPLETE.
     */
    private fun getIqGatewayWiringCheckStatus(context: Context): Boolean {
        return getIQGatewayWiringCheckStatus(context).state == State.COMPLETE
    }

    private fun getMicroInverterValidationStatus(context: Context): Boolean {
        return getMicrosValidationStatus(context).state == State.COMPLETE
    }

    private fun getTorriLiaValidationStatus(context: Context): Boolean {
        return getQRelaysValidationStatus(context).state == State.COMPLETE
    }

    private fun getSubSystemState(commissioned: Boolean): State {
        return if (commissioned) {
            State.COMPLETE
        } else {
            State.INCOMPLETE
        }
    }

    /**
     * Each call launches a new IO coroutine that rebuilds the list and posts it.
     */
    internal fun updateSystemStatusAsync() {
        CoroutineScope(Dispatchers.IO).launch {
            updateSystemStatus()
        }
    }

    /**
     * This method deletes system from local cache
     */
    fun deleteSystemLocally(context: Context?, systemId: Long) {
        // A null context does nothing; otherwise the database deletion runs on IO, with this repo
        // passed along.
        if (context != null) {
            CoroutineScope(Dispatchers.IO).launch { deleteSystemLocallyInDatabase(context, systemId, this@SystemStatusRepo) }
        }
    }

    fun getSystemDeleted(): MutableLiveData<Boolean> {
        return systemDeleted
    }

    fun setLoader(showLoader: Boolean) {
        this.showLoader = showLoader
    }

    fun getUnProvisionedDeviceStatusForUI(): MutableLiveData<String> {
        return unProvisionedDeviceStatusForUI
    }

    fun shouldHideLiveVitals(): Boolean {
        return SystemStatusUtils.shouldHideLiveVitals(SiteDataManager.getInstance().site)
    }

    fun isSystemTypeIncompatible(): MutableLiveData<Boolean> {
        return isSystemTypeIncompatible
    }

    fun updateUnprovisionAlertStatus() {
        showUnProvisionAlert = true
    }

    fun isSync(): MutableLiveData<Boolean>{
        return isSync
    }

    fun isStatusScreenFetchComplete(): MutableLiveData<Boolean>{
        return isStatusScreenFetchComplete
    }

}
