/*
 * Builds the status rows for a system's post-commissioning screens and publishes them through
 * state flows. It also fetches battery and profile data and sends the homeowner access email. The
 * two update…Flow methods read the current system from systemData and ask SystemStatusUtils which
 * sections apply. For each section that applies, a private update helper appends one ScreenStatus
 * to a local list, and the finished list is assigned to a flow in one step. excuteBribeTroAPiCall
 * runs the battery and profile fetches concurrently and hands both results to its callbacks, while
 * sendSystemAccessMailRequest drives the loading state and reports the server message through
 * systemAccessEmailResponse.
 */
package com.dalvaza.installer.view.systems.ixrolia

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.AccessEmailResponse
import com.dalvaza.installer.hems.util.HemsUtils
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.DynamicTariffHelper
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.State.COMPLETE
import com.dalvaza.installer.model.data.State.INCOMPLETE
import com.dalvaza.installer.model.data.SystemSubStatus
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.modules.network.getOrNull
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.IITKCommonUseCase
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.sitelisting.SystemsRepo
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils
import com.dalvaza.installer.view.systems.validation.ScreenStatus
import com.dalvaza.installer.view.systems.validation.ScreenTypes
import com.google.gson.JsonParseException
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Headers
import timber.log.Timber

/**
 * Takes the Android context for strings, preferences and network clients, plus helpers used for
 * AB-gated feature checks, EV charger lists and dynamic tariff support.
 */
class IxroLiaRepo(
    private val context: Context,
    private val iITKCommonUseCase: IITKCommonUseCase,
    private val selreRoRepo: SelreRoRepo,
    private val dynamicTariffHelper: DynamicTariffHelper,
) : SiteDataRepo() {

    /**
     * Main section rows. It starts as an empty list and is only replaced wholesale by
     * updateIxroLiaStatusFlow, so each rebuild reaches collectors as a new value.
     */
    val ixroLiaStatus: MutableStateFlow<List<ScreenStatus>?> = MutableStateFlow(ArrayList())

    /**
     * Bottom rows (summary report and homeowner access), replaced wholesale by
     * updateIxroLiaBottomStatusFlow.
     */
    val ixroLiaBottomStatus: MutableStateFlow<List<ScreenStatus>?> = MutableStateFlow(ArrayList())

    /**
     * Message from the last access-email response. sendSystemAccessMailRequest resets it to null
     * first, so two requests returning the same message still produce a change for collectors.
     */
    val systemAccessEmailResponse: MutableStateFlow<String?> = MutableStateFlow(null)

    /**
     * Appends a BATTERY row whose sub-lines describe grid charging and shutdown level.
     */
    private fun updateBattery(system: EnSystem, ixroLiaStatus: ArrayList<ScreenStatus>) {
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.BATTERY,
            subStatus = emptyList()
        )

        // Without battery data, or while the phone is connected to the gateway in AP mode, the row
        // is still added but has no sub-lines.
        if (system.batteryDataModel?.batteryData == null || EnvoyHelper.isConnectedViaAPMode(context)) {
            ixroLiaStatus.add(postCommStatus)
            return
        }

        // For example, chargeFromGrid true yields the charge-from-grid label followed by the
        // "enabled" text. A null value yields an empty string, which suppresses that line below.
        val chargeFromGridString = if (system.batteryDataModel?.batteryData?.chargeFromGrid != null) {
                "${context.getString(R.string.charge_from_grid)} ${context.getString(
                    if (system.batteryDataModel?.batteryData?.chargeFromGrid == true) R.string.enabled else R.string.disabled)}"
        } else ""

        // The requestConfig value takes precedence over the top-level veryLowSoc. With
        // requestConfig 10 and a top-level value of 5, the line reads "<shutdown label> 10%".
        val shutDownLevel = if (system.batteryDataModel?.batteryData?.requestConfig?.veryLowSoc != null) {
            "${context.getString(R.string.battery_shutdown_level)} ${system.batteryDataModel?.batteryData?.requestConfig?.veryLowSoc}%"
        } else if (system.batteryDataModel?.batteryData?.veryLowSoc != null) {
            "${context.getString(R.string.battery_shutdown_level)} ${system.batteryDataModel?.batteryData?.veryLowSoc}%"
        } else
            ""

        // Only non-empty strings become sub-lines, so the row ends up with zero, one or two lines,
        // always in the order grid charging then shutdown level.
        val subStatus = arrayListOf<SystemSubStatus>()

        if (chargeFromGridString.isNotEmpty()) {
            subStatus.add(SystemSubStatus(COMPLETE, chargeFromGridString))
        }

        if (shutDownLevel.isNotEmpty()) {
            subStatus.add(SystemSubStatus(COMPLETE, shutDownLevel))
        }

        postCommStatus.subStatus = subStatus

        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Appends an always-enabled HEMS gateway row with one line: completed when HemsUtils reports
     * HEMS as activated, otherwise not completed.
     */
    private fun updateHemsGatewayConfiguration(
        system: EnSystem,
        ixroLiaStatus: ArrayList<ScreenStatus>,
    ) {
        val isHemsActivated = HemsUtils.isHemsActivated(system)
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.HEMS_GATEWAY_CONFIGURATION,
        ).apply {
            isEnabled = true
            subStatus = listOf(
                if (isHemsActivated)
                    SystemSubStatus(COMPLETE, context.getString(R.string.completed))
                else
                    SystemSubStatus(INCOMPLETE, context.getString(R.string.not_completed))
            )
        }
        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Appends the homeowner walkthrough row, whose enabled state depends on live status and
     * integrator gateway checks.
     */
    private fun updateHomeOwnerWalkThrough(
        system: EnSystem,
        ixroLiaStatus: ArrayList<ScreenStatus>,
    ) {
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.HOME_OWNER_WALK_THROUGH,
        )
        // Reads a stored count keyed by system id and "LIVE_STATUS_FT". A missing preferences
        // instance gives 0, which counts as no live status success.
        val minChar: Long = PreferencesManager.getInstance(context)?.getSiteDetailsFromPreferencesInteger(
            system.systemId.toString(), "LIVE_STATUS_FT") ?: 0L

        val mIsLiveStatusSuccess: Boolean = minChar > 0

        // If no integrator gateway was scanned, the gateway condition is treated as met. If one
        // was scanned, the stored INTEGRATOR_GATEWAY_VALIDATION count must be above zero.
        val shouldDisplayIG = if (IntegratorGatewayUtils.isIntegratorGatewayScanned(system, context)) {
            val linesCount: Long = PreferencesManager.getInstance(context)?.getSiteDetailsFromPreferencesInteger(
                system.systemId.toString(), "INTEGRATOR_GATEWAY_VALIDATION") ?: 0L
            linesCount > 0
        } else
            true

        postCommStatus.apply {
            // Ensemble systems require live status success, and other systems require configured
            // meters; both also require the gateway condition.
            isEnabled = if (system.isEnsembleSystem(context))
                mIsLiveStatusSuccess && shouldDisplayIG
            else
                system.areMetersConfigured() && shouldDisplayIG
            // The single sub-line follows homeWalkthroughComplete, showing completed or not
            // completed.
            subStatus =  listOf(
                if (system.homeWalkthroughComplete) {
                    isEnabled = true
                    SystemSubStatus(COMPLETE, context.getString(R.string.completed))
                } else {
                    isEnabled = true
                    SystemSubStatus(INCOMPLETE, context.getString(R.string.not_completed))
                }
            )
        }
        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Appends the PROFILE row. Passing shouldShowStormGuard as false drops the storm guard line
     * even when a state is present.
     */
    private fun updateProfile(
        system: EnSystem,
        ixroLiaStatus: ArrayList<ScreenStatus>,
        shouldShowStormGuard: Boolean = true,
    ) {
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.PROFILE,
            subStatus = emptyList()
        )
        // As with the battery row, missing profile data or AP mode produces a row with no
        // sub-lines.
        if (system.profileDataModel?.profileData == null || EnvoyHelper.isConnectedViaAPMode(context)) {
            ixroLiaStatus.add(postCommStatus)
            return
        }

        // The storm guard state is shown with its first character capitalised.
        val stormGuardString = if (system.profileDataModel?.profileData?.stormGuardState != null) {
                "${context.getString(R.string.storm_guard)} ${system.profileDataModel?.profileData?.stormGuardState?.capFirstChar()}"
        } else ""

        // BatteryProfileFieldMappingEnum.fromValue maps the profile value to a string resource id.
        // When it gives nothing, the -1 sentinel makes the line show the raw profile value after
        // the system profile label instead.
        val systemProfileText = if (system.profileDataModel?.profileData?.profile != null) {
            val systemProfileTextAlias = system.profileDataModel?.profileData?.profile?.let {
                BatteryProfileFieldMappingEnum.fromValue(it)
            } ?: -1
            "${context.getString(R.string.system_profile)} ${
                if (systemProfileTextAlias != -1) context.getString(systemProfileTextAlias) else system.profileDataModel?.profileData?.profile}"
        } else ""

        val subStatus = arrayListOf<SystemSubStatus>()

        // The storm guard line requires three things: a non-null state, an Solrovo in the system,
        // and the caller allowing it.
        if (stormGuardString.isNotEmpty() && system.isSystemHasSolrovo && shouldShowStormGuard) {
            subStatus.add(SystemSubStatus(COMPLETE, stormGuardString))
        }

        // The profile line always comes after the storm guard line when both are present.
        if (systemProfileText.isNotEmpty()) {
            subStatus.add(SystemSubStatus(COMPLETE, systemProfileText))
        }

        postCommStatus.subStatus = subStatus

        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Appends a storage configuration row with one line holding the name of the system's storage
     * mode.
     */
    private fun updateStorage(
        system: EnSystem,
        ixroLiaStatus: ArrayList<ScreenStatus>
    ) {
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.STORAGE_CONFIGURATION,
        ).apply {
            subStatus = listOf(
                SystemSubStatus(COMPLETE, system.storageMode.name
                    ?: context.getString(R.string.not_configured))
            )
        }
        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Appends the TARIFF row. In AP mode the row has no sub-lines.
     */
    private fun updateTariff(
        system: EnSystem,
        ixroLiaStatus: ArrayList<ScreenStatus>
    ) {
        val postCommStatus = ScreenStatus(
            screen = ScreenTypes.TARIFF,
            subStatus = emptyList()
        )

        if (EnvoyHelper.isConnectedViaAPMode(context)) {
            ixroLiaStatus.add(postCommStatus)
            return
        }
        // The import structure is shown only when it is non-null and the tariff is marked set or
        // the site is SelreRo-only. Otherwise the row shows the "not set" text; both cases use
        // COMPLETE. For example, a structure present with set false on a mixed site shows "not
        // set".
        val tariffImportStructure = system.tariffImportStructure
        val isSelreRoOnlySite = isSelreRoOnlySite(system)
        val tariffSetStatus = system.tariff?.set

        postCommStatus.apply {
            subStatus = if (tariffImportStructure != null && (tariffSetStatus == true || isSelreRoOnlySite)) {
                listOf(SystemSubStatus(COMPLETE, tariffImportStructure))
            } else {
                listOf(SystemSubStatus(COMPLETE, context.getString(R.string.not_set_text)))
            }
        }
        ixroLiaStatus.add(postCommStatus)
    }

    /**
     * Returns null without a request when there is no current system. Otherwise it sends the JWT
     * in the E-Auth-Token header with the profile's user id and unwraps the response with
     * getOrNull.
     */
    suspend fun fetchBatteryData(jwtToken: String, showProgressbar: Boolean = false) :BatteryDataModel? {
        val system = systemData.value?: return null
        val systemId = system.systemId
        val headersMap = mutableMapOf<String, String>()
        headersMap["E-Auth-Token"] = jwtToken
        val userId = Profile.createInstance(context)?.userDetails?.userId
        val response = OAuth2ApiClientKtxHelper.getEnhoInstance(context).getBatteryDataKtx(
            systemId, userId = userId, headers = headersMap)
        return response.getOrNull()
    }

    /**
     * Starts an envoy data fetch whose listener rebuilds the main rows on completion, whether or
     * not the fetch succeeded.
     */
    fun fetchEnvoyData(isRefreshRequest: Boolean) {
        fetchEnvoyData(context,
        object : SelroBexBaseRepo.StatusListener {
            override fun onComplete(isSuccess: Boolean) {
                updateIxroLiaStatusFlow()
            }
        }, false, isRefreshRequest)
    }

    /**
     * Same flow as fetchBatteryData, but for profile data: null with no system, JWT header, user
     * id and getOrNull unwrapping.
     */
    suspend fun fetchProfileData(jwtToken: String, showProgressbar: Boolean = false) :ProfileDataModel? {
        val system = systemData.value?: return null
        val systemId = system.systemId
        val headersMap = mutableMapOf<String, String>()
        headersMap["E-Auth-Token"] = jwtToken
        val userId = Profile.createInstance(context)?.userDetails?.userId
        val response = OAuth2ApiClientKtxHelper.getEnhoInstance(context).getProfileDataKtx(
            systemId, userId = userId, headers = headersMap)
        return response.getOrNull()
    }

    /**
     * Charger devices are gathered only where SelreRo is supported, with a null expected count
     * treated as 0. Unsupported systems pass an empty list to SelreRoUtils.isSelreRoOnlySite.
     */
    fun isSelreRoOnlySite(system: EnSystem?): Boolean {
        val localSelreRoDevicesList = if (SelreRoUtils.isSupported(context, system)) {
            selreRoRepo.getEvChargersIncludingExpected(system?.expectedSelreRoCount ?: 0)
        } else listOf()
        return SelreRoUtils.isSelreRoOnlySite(localSelreRoDevicesList, system)
    }

    /**
     * Does nothing when there is no current system. The completion callback runs after an error,
     * or on success once updateSystem has called back.
     */
    fun sendSystemAccessMailRequest(sendSystemAccessToHomeOwnerCompleted: () -> Unit) {
        systemData.value?.let { system ->
            systemAccessEmailResponse.value = null
            val systemId = system.systemId
            setLoading(context.getString(R.string.loading))

            OAuth2ApiClientHelper.getInstance(context)?.sendSystemAccessMail(systemId)?.enqueue(object : ApiCallback<AccessEmailResponse?>() {
                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("sendSystemAccessMailRequest - error")
                    // An error body is parsed as AccessEmailResponse and its message is published.
                    // A parse failure is only logged, so the message stays null.
                    response?.let {
                        try {
                            systemAccessEmailResponse.value =
                                ServerHelper.gson.fromJson(it.toString(), AccessEmailResponse::class.java).message
                        } catch (e: JsonParseException) {
                            Timber.e(e)
                        }
                        isLoading().value = false
                    }
                    setLoading()
                    sendSystemAccessToHomeOwnerCompleted()
                }

                // On success, homeowner access is marked complete on both the system and the site.
                // The summary-report and walkthrough flags are copied from the site, falling back
                // to false when there is no site, before the system is persisted.
                override fun onSuccess(response: AccessEmailResponse?, headers: Headers) {
                    Timber.i("Home owner access complete")
                    systemData.value?.homeOwnerAccessComplete = true
                    SiteDataManager.getInstance()?.site?.let { site ->
                        site.homeOwnerAccessComplete = true
                    }
                    systemData.value?.apply {
                        summaryReportComplete =  (SiteDataManager.getInstance()?.site?.isSummaryReportComplete ?: false)
                    }
                    systemData.value?.apply {
                        homeWalkthroughComplete =  (SiteDataManager.getInstance()?.site?.homeWalkthroughComplete ?: false)
                    }
                    systemData.value?.logMiniSystem()

                    // The response message is published only inside this persistence callback,
                    // after updateSystem finishes.
                    SystemsRepo().updateSystem(context, systemId, enSystem = systemData.value) {
                        setLoading()
                        response?.let {
                            Timber.i("Send System Access Mail response : %s", it.reason)
                            systemAccessEmailResponse.value = response.message
                        }
                        sendSystemAccessToHomeOwnerCompleted()
                    }
                    // The loading flag is set to false right after updateSystem is started,
                    // without waiting for its callback.
                    isLoading().value = false
                }
            })
        }
    }

    /**
     * A null system gives false, and so does a system whose ensemble envoy supports dynamic tariff
     * schedules. Otherwise the popup needs the calibration AB gate on and revertBatteryConfigValue
     * exactly 1; for example, a value of 0 or null gives false.
     */
    fun shouldShowCalibrationPopup(system: EnSystem?): Boolean {
        return if (system == null) false else {
            if (dynamicTariffHelper.isDTScheduleSupportedByEnsembleEnvoy(system)) {
                Timber.i("shouldShowCalibrationPopup(): revertBatteryConfig - ${system.revertBatteryConfigValue} isDtScheduleSupported - true")
                false
            } else {
                val isUserRestriction = AbGatingManager.isAbGatedFor(
                    context,
                    "ITK_User_Battery_Restrict_Until_Calibration"
                )
                isUserRestriction && (system.revertBatteryConfigValue != null && system.revertBatteryConfigValue == 1)
            }
        }
    }

    /**
     * Builds the bottom rows in a fixed order: summary report first, then homeowner access, each
     * only when its section applies.
     */
    fun updateIxroLiaBottomStatusFlow() {
        systemData.value?.let { system ->
            val ixroLiaStatus = arrayListOf<ScreenStatus>()

            val showSection = SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.SUMMARY_REPORT)
            if (showSection) {
                ixroLiaStatus.add(ScreenStatus(
                    screen = ScreenTypes.SUMMARY_REPORT
                ))
            }

            val shouldShowHomeownerSection = SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.HOME_OWNER_ACCESS)

            if (shouldShowHomeownerSection) {
                ixroLiaStatus.add(ScreenStatus(
                    screen = ScreenTypes.HOME_OWNER_ACCESS
                ))
            }

            ixroLiaBottomStatus.value = ixroLiaStatus
        }
    }

    /**
     * Builds the main rows in a fixed order: HEMS, walkthrough and tariff, then at most one
     * storage, battery or profile branch.
     */
    fun updateIxroLiaStatusFlow() {
        systemData.value?.let { system ->
            val ixroLiaStatus = arrayListOf<ScreenStatus>()

            val shouldShowHemsSection = SystemStatusUtils.shouldShowSection(context, system, ScreenTypes.HEMS_GATEWAY_CONFIGURATION)
            if (shouldShowHemsSection) {
                updateHemsGatewayConfiguration(system, ixroLiaStatus)
            }

            val showHomeOwnerWalkThroughSection = SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.HOME_OWNER_WALK_THROUGH)
            if (showHomeOwnerWalkThroughSection) {
                updateHomeOwnerWalkThrough(system, ixroLiaStatus)
            }

            val showTariffSection = SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.TARIFF)
            if(showTariffSection) {
                updateTariff(system, ixroLiaStatus)
            }

            // Unlike the other section checks, the storage check also receives the envoy
            // connection state and the envoy info.
            val showStorageSection = SystemStatusUtils.shouldShowSection(
                context, system, ScreenTypes.STORAGE_CONFIGURATION,
                isPhoneEnvoyConnected().value == true, envoyInfo.value)

            // With the new battery module off, the storage row is used; with it on, the battery
            // and profile rows are used. When the storage section does not apply, PV-only systems
            // get a profile row without storm guard, and PV-only SelreRo systems get one with
            // storm guard.
            if (!iITKCommonUseCase.isABGatedFeatureEnabled("ITK_BATTERY_NEW_MODULE") && showStorageSection) {
                updateStorage(system, ixroLiaStatus)
            } else if (iITKCommonUseCase.isABGatedFeatureEnabled("ITK_BATTERY_NEW_MODULE") && showStorageSection) {
                updateBattery(system, ixroLiaStatus)
                updateProfile(system, ixroLiaStatus)
            } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySystem(system, context)){
                updateProfile(system, ixroLiaStatus, false)
            } else if (iITKCommonUseCase.shouldShowProfileForPvOnlySelreRoSystem(system, context)) {
                updateProfile(system, ixroLiaStatus)
            }

            // The list is published in a single assignment, so collectors never see a partly built
            // list.
            this.ixroLiaStatus.value = ixroLiaStatus
        }
    }

    /**
     * Runs both fetches concurrently inside supervisorScope. A failure in either is rethrown by
     * its await and passed as a message to error, in which case result is not called.
     */
    suspend fun excuteBribeTroAPiCall(
        jwtToken: String, result: (BatteryDataModel?, ProfileDataModel?) -> Unit, error: (String?) -> Unit) {
        return supervisorScope {
            try {
                val batteryData = async {
                    fetchBatteryData(jwtToken)
                }

                val profileData = async {
                    fetchProfileData(jwtToken)
                }
                val batteryResponse = batteryData.await()
                val profileResponse = profileData.await()

                result(batteryResponse, profileResponse)

            } catch (e: Exception) {
                error(e.message)
            }
        }
    }
}
