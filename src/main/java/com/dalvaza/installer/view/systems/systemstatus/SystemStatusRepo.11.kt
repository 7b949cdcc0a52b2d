package com.dalvaza.installer.view.systems.systemstatus

import android.content.Context

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.constants.toLowCase
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.model.data.SystemState
import com.dalvaza.installer.model.data.SystemStatus
import com.dalvaza.installer.model.data.envoy.EnvoyProvisionDetail
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemStatusUtils
import com.dalvaza.installer.view.systems.SiteDataRepo
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
import com.dalvaza.installer.view.systems.daltenor.evse.util.SelreRoUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

@StabilityInferred(parameters = 0)
class SystemStatusRepo(
    private val context: Context
) : SiteDataRepo() {

    private var isEnvoyROnlySystem = false
    private lateinit var isSystemTypeIncompatible: MutableLiveData<Boolean>

    suspend fun updateSystemStatus() {
        withContext(Dispatchers.IO) {
            // This uses postValue because the call runs on the IO dispatcher, off the main thread.
            systemStatus.postValue(getSystemStatus(systemData.value))
        }
    }

    /**
     * Updates the system type to the commercial and phase to the 3 phase
     * and initiate the system update request
     * */
    fun updateSystemTypeAndPhase(context: Context, system: EnSystem) {
        // These fields are changed on the passed object before the update request is sent. They
        // are reverted in the failure callback.
        system.systemType = Constants.OwnerType.COMMERCIAL.name.toLowCase()
        system.systemVoltage = context.getString(R.string.iq8d_208v_3phase)
        CoroutineScope(Dispatchers.IO).launch {
            updateSystem(context, system, { isSuccess, _ ->
                /** if successfully update the site type AND continue update site flow
                 * else leave it as residential site
                 * and notify the user with the error
                 * */
                if (isSuccess) {
                    // On success the whole site is reloaded from SiteDataManager instead of
                    // posting the locally edited system.
                    systemData.postValue(SiteDataManager.getInstance().site)
                } else {
                    // On failure the type falls back to residential and the voltage is cleared.
                    // This undoes the in-place changes made above, so the same EnSystem object is
                    // not left half-updated.
                    isSystemTypeIncompatible().postValue(true)
                    system.systemType = Constants.OwnerType.RESIDENTIAL.name.toLowCase()
                    system.systemVoltage = null
                }
            }, false, systemTypeUpdateCallback(this@SystemStatusRepo))
        }
    }

    private suspend fun getSystemStatus(enSystem: EnSystem?): ArrayList<SystemStatus> {
        val system = enSystem
        // A null system means a new site is being created, so the Service and Delete tiles further
        // down are left out.
        val isNewSiteCreation = enSystem == null

        Timber.i("System creation - isNewSiteCreation : $isNewSiteCreation")

        /** (1)
         * Get all system status steps from constants data */
        val systemStatusList = systemStatusArray(context.resources)

        Timber.i("System creation - system status steps size %s", systemStatusList.size)

        // Index of the current step in systemStatusList
        var stateCounter = -1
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
            SelreRoRepoImpl.getInstance(context)
                .getEvChargersIncludingExpected(enSystem?.expectedSelreRoCount ?: 0)
        } else {
            emptyList()
        }
        // The check is made against the list that includes expected chargers. When EV chargers are
        // not supported, it is made against an empty list.
        val isSelreRoOnly =  SelreRoUtils.isSelreRoOnlySite(selreRoList, system)
        // Sites with only EV chargers never get the site configuration step, whatever
        // toAddSiteConfigurationScreen returns.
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

        if (isSiteConfiguration) {
            /** Update the site configuration state and data;
             *  it keeps the place of the devices step
             */
            updateSiteConfiguration(systemStatusList[++stateCounter], enSystem, placeCounter)
        } else {
            // The step is removed rather than marked, so the screen count shrinks. Later indices
            // still match because stateCounter was not advanced for this step.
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
            // This return skips provisioning, live status, validation, post commissioning,
            // Enlighten and Delete for sites with only Envoy-R gateways.
            PreferencesManager.getInstance(context)?.setHasAllEnvoyR(true)
            systemStatusList.add(
                SystemStatus(
                    screen = Screen.SERVICE,
                    state = if (system?.stage ?: 0 > 2) SystemState.COMPLETE else SystemState.PENDING,
                    subStatus = context.getString(R.string.service),
                    screenName = context.getString(R.string.service)
                )
            )
            updateSystemStatus(systemStatusList)
            return systemStatusList
        }

        /** (5)
         * Update the device provisioning step */
        if (!isSelreRoOnly) {
            updateProvisionStatus(systemStatusList[++stateCounter], context, ++placeCounter, system)
        } else {
            removeSystemStatusStep(systemStatusList, Screen.PROVISION_DEVICE)
        }

        /** (6)
         * Remove the live status step when it is not shown */
        if (!SystemStatusUtils.shouldShowLiveStatus(system)) {
            removeSystemStatusStep(systemStatusList, Screen.VIEW_LIVE_STATUS)
        }

        /** (7)
         * Update the validation status */
        val isValidationShown = (!isSelreRoOnly && SystemStatusUtils.shouldShowValidation(
            context = context,
            enSystem = system,
            isPhoneEnvoyConnected = isPhoneEnvoyConnected.value == true,
            envoy = getEnvoyInfo().value
        ))
        Timber.i("shouldShowValidation: $isValidationShown")
        // Validation is shown only for sites that are not EV-charger-only. It also depends on the
        // phone's gateway connection and the current envoy info.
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
        val isAbGated = AbGatingManager.isAbGatedFor(context, "ITK_BATTERY_NEW_MODULE")
        // When the A/B gate is on, the "without storage configuration" sub-status arrays are used.
        // Commercial and residential sites each have their own pair of arrays.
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
        // This index is not guarded, so the post commissioning step must always remain in
        // systemStatusList.
        updateIxroLiaStatus(systemStatusList[++stateCounter],
            context.resources.getStringArray(subStatusArrayId), ++placeCounter, system, isAbGated,
            SelreRoUtils.isAnySelreRoScanned(selreRoList), isSelreRoOnly
        )
        // This runs before the Enlighten, Service and Delete tiles are appended below.
        updateSystemStatus(systemStatusList)

        if (SystemStatusUtils.shouldShowEnlightenManager(system)) {
            systemStatusList.add(
                SystemStatus(
                    screen = Screen.ENLIGHTEN,
                    state = if (system?.stage ?: 0 > 2) SystemState.COMPLETE else SystemState.PENDING,
                    subStatus = context.getString(R.string.enlighten),
                    screenName = context.getString(R.string.enlighten)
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
                    subStatus = context.getString(R.string.service),
                    screenName = context.getString(R.string.service)
                )
            )
        }

        /** (11)
         * Update the delete module
         * Display the delete site tile only in existing system, based on its provisioning details */
        if (!isNewSiteCreation) {
            val provisionDetails = arrayListOf<EnvoyProvisionDetail>().apply {
                // A site with no envoys returns from apply early. provisionDetails stays empty and
                // is still passed to shouldShowDeleteSystemButton.
                val envoySerials = system?.envoys?.map { it.envoySerial } ?: return@apply
                addAll(
                    DatabaseHelper.getInstance(context).envoyProvisionDao()
                        .getProvisionsDetails(envoySerials) ?: arrayListOf()
                )
            }
            // The Delete tile is always COMPLETE with empty texts. It is appended last, after
            // Service.
            if (shouldShowDeleteSystemButton(context, provisionDetails)) {
                systemStatusList.add(
                    SystemStatus(
                        screen = Screen.DELETE,
                        state = SystemState.COMPLETE,
                        subStatus = "",
                        screenName = ""
                    )
                )
            }
        }

        return systemStatusList
    }

}
