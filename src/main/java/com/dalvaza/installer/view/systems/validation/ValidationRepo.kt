/*
 * Builds the validation status cards for one system and publishes them through the screenStatus
 * flow. fetchEnvoyData runs the base fetch, rebuilds the cards, and on success calls
 * fetchEnvoyInfo, which loads meter, firmware and inventory data in parallel and then rebuilds the
 * cards again on the main thread. updateValidationStatusFlow asks
 * SystemStatusUtils.shouldShowSection about each section in a fixed order and calls a per-section
 * builder that appends one ScreenStatus to a shared list. Grid relay state and integrator gateway
 * data are fetched on demand into their own flow and LiveData, apart from the card list.
 */
package com.dalvaza.installer.view.systems.validation

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.integratorgateway.IntegratorGatewayData
import com.dalvaza.installer.model.data.ObteRenOperationMode
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SheddingType
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.data.envoy.EnsembleInventory
import com.dalvaza.installer.model.data.envoy.EnsembleUpdateStateData
import com.dalvaza.installer.model.data.envoy.InventoryResponse
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.model.data.state.doesSolrovoConfigurationAllowGeneratorMeter
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.systems.SelroBexBaseRepo.StatusListener
import com.dalvaza.installer.view.systems.livestatus.LiveStatusRepo
import com.dalvaza.installer.view.systems.meter.MeterConfigBaseRepo
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Headers
import timber.log.Timber
import java.util.Locale
import kotlin.coroutines.resume

/**
 * Reads system, meter, connection and envoy state from the MeterConfigBaseRepo getters. Card texts
 * are localized strings from context, so comparisons between status texts depend on the device
 * language.
 */
class ValidationRepo(private val context: Context, private val iITKCommonUseCase: IITKCommonUseCase) :
    MeterConfigBaseRepo() {

    /**
     * Written only while the auxiliary contact card is built, and false when the system has no dry
     * contacts. It reflects the last rebuild in which that section was shown.
     */
    private var isObteRenOverridenByHomeOwner = false
    /**
     * Starts as an empty list and is replaced as a whole on each call to
     * updateValidationStatusFlow.
     */
    internal val screenStatus: MutableStateFlow<List<ScreenStatus>> = MutableStateFlow(ArrayList())
    /**
     * Null means the grid state is unknown or a relay query is still running, because
     * updateGridStatusFlow clears it before each request.
     */
    val isOnGridFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Set to null when the integrator gateway request fails, so observers can tell a failure apart
     * from a response.
     */
    internal val integratorGatewayData: MutableLiveData<IntegratorGatewayData> = MutableLiveData()

    /**
     * The card is COMPLETE only when the system returns dry contacts and all configured contacts
     * report validated. A null contact object gives INCOMPLETE.
     */
    private fun updateAuxiliaryContactValidationStatus(
        screenStatuses: ArrayList<ScreenStatus>,
        system: EnSystem,
    ) {
        val auxiliaryContactValidationStatus = ScreenStatus(ScreenTypes.AUXILIARY_CONTACT_VALIDATION)

        val systemDryContacts = system.getSystemDryContacts(context)

        auxiliaryContactValidationStatus.subStatus = if (systemDryContacts != null && systemDryContacts.areAllConfiguredContactsValidated()) {
            listOf(SystemSubStatus(State.COMPLETE, context.getString(R.string.completed)))
        } else {
            listOf(SystemSubStatus(State.INCOMPLETE, context.getString(R.string.not_completed)))
        }

        // Side effect of building the card: it records whether the homeowner has modified the
        // contacts, and is false when there are no contacts.
        isObteRenOverridenByHomeOwner = systemDryContacts?.modifiedByHomeOwner ?: false

        // The comparison with true treats a null connection value the same as disconnected, so the
        // card is disabled until the connection is known.
        auxiliaryContactValidationStatus.isEnabled = isPhoneEnvoyConnected().value == true
        screenStatuses.add(auxiliaryContactValidationStatus)
    }

    private fun updateEnsembleFirmwareStatus(screenStatuses: ArrayList<ScreenStatus>) {
        // Runs on a fresh SystemStatusRepo before the firmware status text is read below.
        SystemStatusRepo(context, iITKCommonUseCase).setEssUpdateStatus(context)

        val ensembleFirmwareUpdateStatus = ScreenStatus(ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE)
        ensembleFirmwareUpdateStatus.isEnabled = isPhoneEnvoyConnected().value == true
        var statusText = context.getString(R.string.not_started)

        // The stored ESS update status is read only when checkAPMode returns non-null. Otherwise
        // the text stays "not started".
        if (EnvoyHelper.checkAPMode(context, getSystemData().value?.envoys) != null) {
            statusText = SystemStatusUtils.getEssUpdateStatus(
                context,
                getSystemData().value?.let { SystemHelpers.getSystemIdString(it) }
            )
        }

        // The state comes from comparing the text with localized strings. For example, text equal
        // to ready_for_functional_testing gives COMPLETE, and any unmatched text gives INCOMPLETE.
        var state = when {
            statusText == context.getString(R.string.not_started) -> State.INCOMPLETE
            statusText == context.getString(R.string.in_progress) -> State.IN_PROGRESS
            statusText == context.getString(R.string.ready_for_functional_testing) -> State.COMPLETE
            else -> State.INCOMPLETE

        }

        if (isPhoneEnvoyConnected().value == false) {
            state = State.NONE
            statusText = ""
        }
        ensembleFirmwareUpdateStatus.subStatus =
            listOf(SystemSubStatus(state, statusText))
        screenStatuses.add(ensembleFirmwareUpdateStatus)
    }


    private fun updateFunctionalValidationStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val functionalValidationStatus = ScreenStatus(ScreenTypes.FUNCTIONAL_VALIDATION)

        // Completion is read from the current SiteDataManager site and not from this repo's system
        // data.
        functionalValidationStatus.subStatus =
            if (SystemStatusUtils.isFunctionalTestingComplete(context, SiteDataManager.getInstance().site)) {
                listOf(SystemSubStatus(State.COMPLETE, context.getString(R.string.completed)))
            } else {
                listOf(SystemSubStatus(State.INCOMPLETE, context.getString(R.string.not_completed)))
            }
        functionalValidationStatus.isEnabled = isPhoneEnvoyConnected().value == true
        screenStatuses.add(functionalValidationStatus)
    }

    private fun updateIQBatteryPhaseValidationStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val iqBatteryPhaseValidationStatus = ScreenStatus(ScreenTypes.IQ_BATTERY_PHASE_VALIDATION)
        // Builds its single sub-status from the inherited getIQBatteryPhaseValidationStatus
        // helper.
        iqBatteryPhaseValidationStatus.subStatus = listOf(getIQBatteryPhaseValidationStatus(context))
        iqBatteryPhaseValidationStatus.isEnabled = isPhoneEnvoyConnected().value == true
        screenStatuses.add(iqBatteryPhaseValidationStatus)
    }

    private fun updateIQGatewayWiringCheckStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val iqGatewayWiringCheckStatus = ScreenStatus(ScreenTypes.IQ_GATEWAY_WIRING_CHECK)
        // isEnabled is not assigned here, so this card keeps whatever default ScreenStatus gives
        // it, whatever the envoy connection.
        iqGatewayWiringCheckStatus.subStatus = listOf(getIQGatewayWiringCheckStatus(context))
        screenStatuses.add(iqGatewayWiringCheckStatus)
    }

    private fun updateIntegratorGatewayValidationStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val integratorGatewayValidationStatus = ScreenStatus(ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION)
        // The completion timestamp is stored per system ID string. A null systemId becomes the
        // literal key "null" through toString.
        val completedTimestamp = PreferencesManager.getInstance(context)
            ?.getSiteDetailsFromPreferencesInteger(
                getSystemData().value?.systemId.toString(),
                "INTEGRATOR_GATEWAY_VALIDATION"
            ) ?: 0L

        // Any positive timestamp counts as completed. A missing preference manager or entry falls
        // back to 0L and shows INCOMPLETE, as does a negative value.
        integratorGatewayValidationStatus.subStatus = if (completedTimestamp > 0) {
            listOf(SystemSubStatus(State.COMPLETE, context.getString(R.string.completed)))
        } else {
            listOf(SystemSubStatus(State.INCOMPLETE, context.getString(R.string.not_completed)))
        }

        integratorGatewayValidationStatus.isEnabled = (isPhoneEnvoyConnected().value == true)
        screenStatuses.add(integratorGatewayValidationStatus)
    }

    /**
     * Builds a single METER_CONFIGURATION card with production and consumption lines, plus
     * optional storage and generator lines. Labels come from subStatusArray indices 0 to 3. When
     * there is no system data it returns without adding a card.
     */
    private fun updateMeter(
        screenStatuses: ArrayList<ScreenStatus>,
        subStatusArray: Array<String>,
    ) {
        val system = getSystemData().value ?: return
        val meterSubstatusMap: MutableMap<String, String> =
            HashMap()
        var generatorConfigurationEnabled = false

        val shouldShowStorageCTConfig = SystemUtils.shouldShowStorageCT(context, system)

        SiteDataManager.getInstance().site?.meters?.forEach { meter ->
            val meterType = when {
                // A meter with a null or empty type is filed under the storage CT key.
                meter.type.isNullOrEmpty() -> MeterUtils.STORAGE_CT
                else -> meter.type
            }

            meter.status?.let { currentStatus ->
                try {
                    // Uppercasing with Locale.ROOT lets valueOf match enum names whatever the
                    // device locale. A name that matches no enum constant makes valueOf throw, and
                    // the catch below handles it.
                    currentStatus.uppercase(Locale.ROOT).let { statusText ->
                        when (EnStatus.valueOf(statusText)) {
                            EnStatus.OFF, EnStatus.ENABLED, EnStatus.STATUS_ON_GRID, EnStatus.STATUS_OFF_GRID, EnStatus.NORMAL -> {
                                // An ensemble consumption meter whose measurement type is total
                                // consumption gets the "<NOT_CONFIGURED>" placeholder instead of
                                // "enabled". This test uses meter.type, not the storage fallback.
                                val enabledText =
                                    if (system.isEnsembleSystem(context) && meter.type == MeterUtils.CONSUMPTION && MeterMeasurementType.TOTAL_CONSUMPTION.value == MeterUtils.getConsumptionMeter(
                                            getMeters().value
                                        )
                                            ?.measurementType
                                    ) {
                                        "<NOT_CONFIGURED>"
                                    } else
                                        context.getString(R.string.enabled)
                                meterSubstatusMap[meterType.toString()] = enabledText
                                // Overrides the text above with "not required" for an integrator
                                // gateway, or for the production meter of an ensemble system that
                                // has no PV.
                                if (isIntegratorGateway(context, getSystemData().value, getCurrentEnvoySerialNumber().value) ||
                                    (system.isEnsembleSystem(context) && meter.type == MeterUtils.PRODUCTION && (system.isNoPVSystem))
                                ) {
                                    meterSubstatusMap[meterType.toString()] =
                                        context.getString(R.string.not_required)
                                }
                            }
                            EnStatus.NOT_CONFIGURED -> {
                                if (!system.isEnsembleSystem(context) || meter.type != MeterUtils.CONSUMPTION || MeterMeasurementType.TOTAL_CONSUMPTION.value != MeterUtils.getConsumptionMeter(
                                        getMeters().value
                                    )
                                        ?.measurementType
                                ) {
                                    // Production reads "not required" on an integrator gateway,
                                    // otherwise enabled unless dorveRaDisable is set. Consumption
                                    // is enabled unless consumptionMeterDisable is set. Storage
                                    // and any other type read enabled.
                                    val enabledText = when (meterType) {
                                        MeterUtils.PRODUCTION ->
                                            if (isIntegratorGateway(
                                                    context,
                                                    getSystemData().value,
                                                    getCurrentEnvoySerialNumber().value
                                                )
                                            ) {
                                                context.getString(R.string.not_required)
                                            } else if (!SiteDataManager.getInstance().dorveRaDisable)
                                                context.getString(R.string.enabled)
                                            else {
                                                context.getString(R.string.disabled)
                                            }
                                        MeterUtils.CONSUMPTION -> {
                                            if (!SiteDataManager.getInstance().consumptionMeterDisable) {
                                                context.getString(R.string.enabled)
                                            } else {
                                                context.getString(R.string.disabled)
                                            }
                                        }
                                        MeterUtils.STORAGE_CT ->
                                            context.getString(R.string.enabled)
                                        else ->
                                            context.getString(R.string.enabled)
                                    }
                                    meterSubstatusMap[meterType.toString()] = enabledText
                                } else {
                                    meterSubstatusMap[meterType.toString()] = "<NOT_CONFIGURED>"
                                }
                            }
                            else -> meterSubstatusMap[meterType.toString()] =
                                context.getString(R.string.disabled)
                        }
                    }
                } catch (illegalStateException: Exception) {
                    // Catches any Exception, including the valueOf failure for an unrecognized
                    // status. The meter then shows the UNKNOWN status text.
                    meterSubstatusMap[meterType.toString()] = EnStatus.UNKNOWN.getText(context)
                }
            } ?: run {
                // A meter with no status at all is shown as disabled.
                meterSubstatusMap[meterType.toString()] = context.getString(R.string.disabled)
            }
        }

        // Solrovo configuration allows a generator meter and the site has generators
        if (SiteDataManager.getInstance().site?.let { it.doesSolrovoConfigurationAllowGeneratorMeter(context) } == true) {
            // The generator line is added only when the configuration allows it and the site's
            // generators object is non-null. For example, a consumption entry of
            // "<NOT_CONFIGURED>" makes the generator read disabled even when
            // isGeneratorMeterEnabled is true.
            if (SiteDataManager.getInstance().site?.generators != null) {
                generatorConfigurationEnabled = true
                meterSubstatusMap["generator"] =
                    (if (meterSubstatusMap["consumption"] == context.getString(R.string.enabled) &&
                        SiteDataManager.getInstance().site?.isGeneratorMeterEnabled == true
                    ) {
                        context.getString(R.string.enabled)
                    } else {
                        context.getString(R.string.disabled)
                    })
            } else {
                Timber.i("Generators object null in SiteDataManager")
            }
        } else {
            // Logs the allow result, which prints null when there is no site.
            Timber.i("Generator Meter allowed : ${SiteDataManager.getInstance().site?.let {
                it.doesSolrovoConfigurationAllowGeneratorMeter(
                    context
                )
            }}")
        }

        val meterStatus = ScreenStatus(ScreenTypes.METER_CONFIGURATION)
        // The meter card never shows an action button.
        meterStatus.showButton = false
        if (meterSubstatusMap.size > 0) {
            meterStatus.subStatus = listOf(
                SystemSubStatus(
                    State.NONE,
                    subStatusArray[0] + ": " +
                        (meterSubstatusMap["production"]
                            ?: context.getString(R.string.disabled))
                ),
                SystemSubStatus(
                    State.NONE,
                    subStatusArray[1] + ": " +
                        (meterSubstatusMap["consumption"]
                            ?: context.getString(R.string.disabled))
                )
            )

            if (shouldShowStorageCTConfig) {
                // Building the card also calls enableZalriZoOnEnvoy when the phone is connected,
                // so every rebuild that shows storage CT repeats that call.
                if (isPhoneEnvoyConnected().value == true) {
                    enableZalriZoOnEnvoy(context)
                }

                // The storage line is appended after production and consumption, and the generator
                // line after that, so the label indices follow the line order.
                meterStatus.subStatus =
                    meterStatus.subStatus?.plus(
                        listOf(
                            SystemSubStatus(
                                State.NONE, subStatusArray[2] + ": " +
                                    (meterSubstatusMap["storage"]
                                        ?: context.getString(R.string.disabled))
                            )
                        )
                    )
            }

            if (generatorConfigurationEnabled) {
                meterStatus.subStatus =
                    meterStatus.subStatus?.plus(
                        listOf(
                            SystemSubStatus(
                                State.NONE, subStatusArray[3] + ": " +
                                    (meterSubstatusMap["generator"]
                                        ?: context.getString(R.string.disabled))
                            )
                        )
                    )
            }
        }
        // The card is enabled exactly when it has sub-statuses, independent of the envoy
        // connection.
        meterStatus.isEnabled = meterStatus.subStatus != null
        screenStatuses.add(meterStatus)
    }

    private fun updateMicroInverterValidationStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val microInverterValidationStatus = ScreenStatus(ScreenTypes.MICROINVERTER_VALIDATION)
        // The second argument is passed as true. isEnabled is left at the ScreenStatus default, as
        // for the TorriLia card below.
        microInverterValidationStatus.subStatus =
            listOf(getMicrosValidationStatus(context, true))
        screenStatuses.add(microInverterValidationStatus)
    }

    private fun updateTorriLiaValidationStatus(screenStatuses: ArrayList<ScreenStatus>) {
        val microInverterValidationStatus = ScreenStatus(ScreenTypes.TORRILIA_VALIDATION)
        // Uses the Q-relay validation helper for the TorriLia card.
        microInverterValidationStatus.subStatus =
            listOf(getQRelaysValidationStatus(context))
        screenStatuses.add(microInverterValidationStatus)
    }

    /**
     * Cards are rebuilt on every completion, including failures, so stale data is redrawn right
     * away. The follow-up meter, firmware and inventory fetch runs only after a successful fetch.
     */
    fun fetchEnvoyData(isRefreshRequest: Boolean) {
        fetchEnvoyData(context, object : StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                updateValidationStatusFlow()
                if (isSuccess) {
                    fetchEnvoyInfo()
                }
            }
        }, false, isRefreshRequest)
    }

    /**
     * Despite being suspend, it only enqueues the request and returns before the response. The
     * loading message is set first and cleared on both outcomes, and the optional listener learns
     * the result.
     */
    suspend fun fetchIntegratorGatewayData(statusListener: StatusListener? = null) {
        getLoading().value = context.getString(R.string.loading)
        EnvoyApiClientHelper.getClient(context)!!.getIntegratorGatewayData().enqueue(object : ApiCallback<IntegratorGatewayData>() {
            override fun onError(code: Int, response: Any?, headers: Headers?) {
                Timber.i("Integrator Gateway API Failed")
                integratorGatewayData.value = null
                getLoading().value = null
                statusListener?.onComplete(false)
            }

            override fun onSuccess(response: IntegratorGatewayData?, headers: Headers) {
                Timber.i("Integrator Gateway API Success ${response.toJson()}")
                integratorGatewayData.value = response
                getLoading().value = null
                statusListener?.onComplete(true)
            }
        })
    }

    /**
     * The flow is reset to null first, so observers see "unknown" while the relay query runs.
     */
    fun updateGridStatusFlow() {
        setLoading(context.getString(R.string.loading))
        isOnGridFlow.value = null
        getGridRelayStatus(context) { isSuccess, gridRelayData ->
            CoroutineScope(Dispatchers.Main).launch {
                if (isSuccess) {
                    // On success the grid counts as on only when the derived relay state name
                    // equals CLOSED, ignoring case. A failed query reports off-grid (false) and
                    // not unknown.
                    isOnGridFlow.value = DeviceUtils.getRelayStatus(
                        gridRelayData?.gridRelayAdminState,
                        gridRelayData?.gridRelayOperationState
                    ).equals(DeviceUtils.RelayState.CLOSED.name, true)
                } else {
                    isOnGridFlow.value = false
                }
            }
        }
    }

    fun updateValidationStatusFlow() {
        // With no system data it returns without emitting, so the previous card list stays on
        // screen.
        val system = getSystemData().value ?: return
        val resources = context.resources
        val screenStatuses = ArrayList<ScreenStatus>()

        // Each section check gets the connection state, where null counts as disconnected, plus
        // the current envoy info. The order of these blocks fixes the order of the cards.
        if (SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.MICROINVERTER_VALIDATION,isPhoneEnvoyConnected().value == true, getEnvoyInfo().value)) {
            updateMicroInverterValidationStatus(screenStatuses)
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.TORRILIA_VALIDATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateTorriLiaValidationStatus(screenStatuses)
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.IQ_GATEWAY_WIRING_CHECK, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateIQGatewayWiringCheckStatus(screenStatuses)
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.METER_CONFIGURATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            // The meter label array must hold enough entries for the storage and generator lines
            // that updateMeter may add, at indices 2 and 3.
            val subStatusArray = resources.getStringArray(R.array.meter)
            updateMeter(
                screenStatuses,
                subStatusArray
            )
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        )
            updateEnsembleFirmwareStatus(screenStatuses)

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.IQ_BATTERY_PHASE_VALIDATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateIQBatteryPhaseValidationStatus(screenStatuses)
        }


        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.AUXILIARY_CONTACT_VALIDATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateAuxiliaryContactValidationStatus(screenStatuses, system)
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.FUNCTIONAL_VALIDATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateFunctionalValidationStatus(screenStatuses)
        }

        if (SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION, isPhoneEnvoyConnected().value == true, getEnvoyInfo().value
            )
        ) {
            updateIntegratorGatewayValidationStatus(screenStatuses)
        }

        // StateFlow does not emit a new list that is equal to the current value, so rebuilding
        // identical cards notifies no one.
        screenStatus.value = screenStatuses
    }

    // Checks whether every configured load contact uses an operation mode that the system supports.
    suspend fun validateAuxiliaryContactConfigurationSettings(): Boolean {
        // A missing system or contact list makes the method return true through the trailing
        // elvis.
        val obteRenConfigResponse = getSystemData().value?.getSystemDryContacts(context)

        val systemHasEncharges = getSystemData().value?.isSystemHasEncharge ?: false
        val systemHasGenerator = getSystemData().value?.isGeneratorPresent(context) ?: false
        val scheduleModeAvailable = SystemUtils.getScheduleModeVisibility(context, getSystemData().value)

        Timber.i(
            """
            systemHasEncharges: $systemHasEncharges
            systemHasGenerator: $systemHasGenerator
            scheduleModeAvailable: $scheduleModeAvailable
        """
        )

        // Validate whether all the load contacts are proper based on the existing app constraints
        return obteRenConfigResponse?.contacts?.fold(true) {
                // Because && short-circuits, once one contact fails, later contacts are no longer
                // checked. Contacts that are not LOAD type always pass.
                acc, curItem ->
            acc && if (curItem.type.equals(SheddingType.LOAD.text, true)) {
                // Worked case, no batteries and ESSENTIAL mode: start 25200 and end 72000 passes,
                // while start 21600 fails. A null start counts as 0 and fails, unless the system
                // has batteries.
                val operationMode = ObteRenUtils.getOperationMode(curItem)

                // Reject the contact when its mode is not available on this system
                if (
                    (!systemHasEncharges && operationMode == ObteRenOperationMode.BATTERY) ||
                    (!systemHasGenerator && operationMode == ObteRenOperationMode.GENERATOR) ||
                    (!scheduleModeAvailable && operationMode == ObteRenOperationMode.ESSENTIAL)
                ) {
                    // A mode unsupported by this system rejects the whole configuration.
                    false
                } else {
                    // Without batteries an essential schedule must stay between 07:00 and 20:00 (in seconds)
                    when {
                        (operationMode == ObteRenOperationMode.ESSENTIAL) ->
                            systemHasEncharges || (curItem.startTime ?: 0) >= 25200 &&
                                (curItem.endTime ?: 0) <= 72000
                        else -> true
                    }
                }
            } else {
                true
            }
        } ?: true
    }

    // Loads meter, firmware and inventory data in parallel, then refreshes the status cards.
    private fun fetchEnvoyInfo() {
        // Each call creates a new IO scope that nothing in this class cancels, so repeated calls
        // run concurrently.
        CoroutineScope(Dispatchers.IO).launch {
            setLoading(context.getString(R.string.loading))
            val meterStatus = async {
                // suspendCancellableCoroutine turns each callback API into a value that can be
                // awaited. The isActive check stops a second callback, or one after cancellation,
                // from resuming the continuation again, which would throw.
                suspendCancellableCoroutine<Boolean> { cont ->
                    fetchMeterData(context, true, object : StatusListener {
                        override fun onComplete(isSuccess: Boolean) {
                            if (cont.isActive) {
                                cont.resume(isSuccess)
                            }
                        }
                    })
                }
            }
            val firmwareUpdateStatus = async {
                suspendCancellableCoroutine<Boolean?> { cont ->
                    getFirmwareUpdateState(context, object : CallCompleteListener<EnsembleUpdateStateData?> {
                        override fun onComplete(statusCode: Boolean?, data: EnsembleUpdateStateData?) {
                            if (cont.isActive) {
                                cont.resume(statusCode)
                            }
                        }
                    })
                }
            }
            val nonEnsembleInventory = async {
                suspendCancellableCoroutine<List<InventoryResponse>?> { cont ->
                    fetchInventory(context, true, object : CallCompleteListener<List<InventoryResponse>> {
                        override fun onComplete(statusCode: Boolean?, response: List<InventoryResponse>?) {
                            if (cont.isActive) {
                                cont.resume(response)
                            }
                        }
                    })
                }
            }
            val ensembleInventoryStatus = async {
                suspendCancellableCoroutine<List<EnsembleInventory>?> { cont ->
                    fetchEnsembleInventory(context, true, object : CallCompleteListener<List<EnsembleInventory>> {
                        override fun onComplete(statusCode: Boolean?, response: List<EnsembleInventory>?) {
                            val ensembleInventoryData = response
                            // The Encharge health check and the Solrovo version store run before
                            // the continuation resumes. This means both finish before the status
                            // cards are rebuilt below.
                            LiveStatusRepo().checkEnchargeStateForHealthCheck(
                                ensembleInventoryData,
                                getCurrentEnvoySerialNumber().value
                            )

                            // Stores the version of every device in each SOLROVO inventory entry
                            // in turn, so the last device's version is the one left stored. A null
                            // preferences manager skips that device through return@forEach.
                            ensembleInventoryData?.filter {
                                it.type?.toUpCase() == EnsembleInventory.DeviceType.SOLROVO.name
                            }?.forEach {
                                it.devices?.forEach { devices ->
                                    PreferencesManager.getInstance(context)
                                        ?.setEssSolrovoVersionFromInventoryApi(devices.version)
                                        ?: return@forEach
                                }
                            }
                            if (cont.isActive) {
                                cont.resume(ensembleInventoryData)
                            }
                        }
                    })
                }
            }

            // The four requests already run in parallel, so the order of these awaits does not
            // matter. Their results are ignored. If any callback never fires, the await never
            // returns and the cards are not rebuilt.
            meterStatus.await()
            nonEnsembleInventory.await()
            firmwareUpdateStatus.await()
            ensembleInventoryStatus.await()
            // Runs only after all four fetches finish, so the upgrade status sees the fresh
            // firmware and inventory data.
            SiteDataManager.getInstance().updateEnsembleSoftwareUpgradeStatus(context)
            withContext(Dispatchers.Main) {
                // Envoy details are mapped before the rebuild so the cards use them. setLoading
                // with no argument then clears the loading message.
                SystemStatusUtils.mapEnvoyDetails(context, getSystemData().value)
                updateValidationStatusFlow()
                setLoading()
            }
        }
    }

    /**
     * Exposes the same mutable LiveData instance, not a copy.
     */
    fun getIntegratorGatewayData(): MutableLiveData<IntegratorGatewayData> = integratorGatewayData
    fun getScreenStatus(): MutableStateFlow<List<ScreenStatus>> {
        return screenStatus
    }

    companion object
}
