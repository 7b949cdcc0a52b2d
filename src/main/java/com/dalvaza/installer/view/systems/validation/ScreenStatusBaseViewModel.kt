/*
 * Turns taps on validation screens into either a navigation event or an error event, based on
 * device connection, firmware version and internet availability. handleValidationScreenClick is
 * the entry point. It sends each ScreenTypes value down one of four paths: an overridable hook,
 * the AP-mode check, the network check, or a direct post to mutableScreenClicked. Fragments
 * observe the read-only LiveData views, and in the base implementations a click sets at most one
 * of them. launchDataLoad and getFirmwareUpdateState are helpers built on the inherited loading
 * value and repository.
 */
package com.dalvaza.installer.view.systems.validation

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class ScreenStatusBaseViewModel<T: SelroBexBaseRepo>(application: Application, repo: T)
:  SelroBexBaseViewModel<T>(application,repo) {

    /**
     * Holds the inherited repository with the type T. The constructor's repo parameter is only
     * passed on to the superclass.
     */
    private var repo: T = repository

    /**
     * Handle Screen navigation over here
     */
    val mutableScreenClicked = MutableLiveData<ScreenTypes?>(null)
    /**
     * Read-only view of the navigation event. It starts at null, and the active fragment reacts to
     * each ScreenTypes value posted here.
     */
    val screenClicked: LiveData<ScreenTypes?>
        get() = mutableScreenClicked
    /**
     * The String is a localized message. The Boolean is true only for
     * INTEGRATOR_GATEWAY_VALIDATION and false for every other mapped screen.
     */
    private val mutableIsAPModeNotConnectedErrorMessage = MutableLiveData<Pair<String, Boolean>?>(null)
    val isAPModeNotConnectedErrorMessage: LiveData<Pair<String, Boolean>?>
        get() = mutableIsAPModeNotConnectedErrorMessage
    /**
     * Carries a string resource id rather than text, which selects the upgrade message for the
     * screen whose firmware check failed.
     */
    private val mutableIsEnvoyVersionNotSupported = MutableLiveData<Int?>(null)
    val isEnvoyVersionNotSupported: LiveData<Int?>
        get() = mutableIsEnvoyVersionNotSupported
    /**
     * Used only by the HOME_OWNER_ACCESS branch. SUMMARY_REPORT reports through
     * isNetworkNotConnectedErrorMessage instead.
     */
    private val mutableIsNetworkNotConnectedErrorToastMessage = MutableLiveData<String?>(null)
    val isNetworkNotConnectedErrorToastMessage: LiveData<String?>
        get() = mutableIsNetworkNotConnectedErrorToastMessage

    /**
     * This MutableLiveData is public, unlike most of the others, so code outside this class can
     * post to it directly.
     */
    val mutableIsNetworkNotConnectedErrorMessage = MutableLiveData<String?>(null)
    val isNetworkNotConnectedErrorMessage: LiveData<String?>
        get() = mutableIsNetworkNotConnectedErrorMessage

    /**
     * Runs in place of navigation for AUXILIARY_CONTACT_VALIDATION once its firmware check passes.
     * The base body is empty, so without an override that click posts no event.
     */
    open fun verifyOnGrid(){}

    /**
     * Verify if on envoy or not
     * If not then post an error message using subscription {#mutableIsAPModeNotConnectedErrorMessage}
     * else if envoy version is less than the base version then
     * pop up trigger using subscription {#mutableIsEnvoyVersionNotSupported}
     * else trigger call back on active fragment using subscription {#mutableScreenClicked}
     */
    private fun checkAPModeAndMoveToFragment(screenTypes: ScreenTypes) {
        // Comparing with true treats a null connection state the same as disconnected, so an unset
        // value blocks every AP-mode screen.
        if (isPhoneEnvoyConnected.value != true) {
            // handleValidationScreenClick only sends the nine types mapped here, so the null
            // result is not reached from it.
            val errorMessage: Pair<String, Boolean>? = when (screenTypes) {
                ScreenTypes.AUXILIARY_CONTACT_VALIDATION -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_auxiliary_contact_validation),
                        false
                    )
                }
                ScreenTypes.SOLROVO_SOFTWARE_UPDATE -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_solrovo_software_update),
                        false
                    )
                }
                ScreenTypes.FUNCTIONAL_VALIDATION -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_functional_validation),
                        false
                    )
                }
                ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE -> {
                    Pair(
                        getApplication<ITKApplication>()
                            .getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_ensemble_software_update),
                        false
                    )
                }
                ScreenTypes.ENCHARGE_SOFTWARE_UPDATE -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_encharge_software_update),
                        false
                    )
                }
                ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_integrator_gateway_validation),
                        true
                    )
                }
                ScreenTypes.IQ_GATEWAY_WIRING_CHECK -> {
                    Pair(
                        getApplication<ITKApplication>()
                            .getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_iq_gateway_wiring_check),
                        false
                    )
                }
                ScreenTypes.TORRILIA_VALIDATION -> {
                    Pair(
                        getApplication<ITKApplication>().getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_torrilia_validation),
                        false
                    )
                }
                ScreenTypes.IQ_BATTERY_PHASE_VALIDATION -> {
                    Pair(
                        getApplication<ITKApplication>()
                            .getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_iq_battery_phase_validation),
                        false
                    )
                }
                else -> null
            }
            mutableIsAPModeNotConnectedErrorMessage.value = errorMessage
        } else {
            // A null firmware string gives a null fwVersion, which is passed unchanged to each
            // comparison below.
            val fwVersion =
                currentEnvoyFirmwareVersion.value?.let { Version(it) }

            // Only four types are compared against ENVOY_ENSEMBLE.baseVersion.
            // ENCHARGE_SOFTWARE_UPDATE, INTEGRATOR_GATEWAY_VALIDATION, IQ_GATEWAY_WIRING_CHECK,
            // TORRILIA_VALIDATION and IQ_BATTERY_PHASE_VALIDATION take the else branch and
            // navigate with no version check.
            when (screenTypes) {
                // Unlike the other three checked types, this one never posts to
                // mutableScreenClicked. A passing check hands control to verifyOnGrid, and both
                // outcomes return.
                ScreenTypes.AUXILIARY_CONTACT_VALIDATION -> {
                    if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                            fwVersion,
                            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                        )
                    ) {
                        // For example, when the firmware is too old this observer receives
                        // R.string.auxiliary_contact_validation_non_support_envoy_upgrade and
                        // screenClicked keeps its previous value.
                        mutableIsEnvoyVersionNotSupported.value =
                            R.string.auxiliary_contact_validation_non_support_envoy_upgrade
                    } else {
                        verifyOnGrid()
                    }
                    return
                }
                // When this check passes there is no return, so control falls out of the when and
                // reaches the navigation post below.
                ScreenTypes.SOLROVO_SOFTWARE_UPDATE -> {
                    if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                            fwVersion,
                            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                        )
                    ) {
                        mutableIsEnvoyVersionNotSupported.value =
                            R.string.solrovo_software_update_non_support_envoy_upgrade
                        return
                    }
                }
                ScreenTypes.FUNCTIONAL_VALIDATION -> {
                    if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                            fwVersion,
                            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                        )
                    ) {
                        mutableIsEnvoyVersionNotSupported.value =
                            R.string.functional_validation_non_support_envoy_upgrade
                        return
                    }
                }
                ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE -> {
                    if (!EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                            fwVersion,
                            EnvoyFirmwareVersionInfo.ENVOY_ENSEMBLE.baseVersion
                        )
                    ) {
                        mutableIsEnvoyVersionNotSupported.value =
                            R.string.ensemble_software_update_non_support_envoy_upgrade
                        return
                    }
                }
                else -> {}
            }
            // Reached only while connected: for SOLROVO, FUNCTIONAL and ENSEMBLE updates that
            // passed their check, and for every unchecked type.
            mutableScreenClicked.value = screenTypes
        }
    }

    /**
     * Gates the two online screens. Each failure posts one error and returns, and any other
     * outcome navigates.
     */
    private fun checkNetworkAndMoveToFragment(screenTypes: ScreenTypes) {

        when (screenTypes) {
            ScreenTypes.SUMMARY_REPORT -> {
                // Blocked only when the phone is both disconnected from the device and offline. A
                // connected phone with no internet still navigates, and so does a disconnected
                // phone that is online.
                if ((isPhoneEnvoyConnected.value != true) && !NetworkUtility.isDeviceOnLine(getApplication<Application>())) {
                    mutableIsNetworkNotConnectedErrorMessage.value = getApplication<ITKApplication>()
                        .getString(R.string.network_unavailable)
                    return
                }
            }
            ScreenTypes.HOME_OWNER_ACCESS -> {
                // Internet is required whatever the device connection state, and the failure goes
                // to the toast channel.
                if (!NetworkUtility.isDeviceOnLine(getApplication<Application>())) {
                    mutableIsNetworkNotConnectedErrorToastMessage.value = getApplication<ITKApplication>()
                        .getString(R.string.please_connect_to_internet_to_provide_system_access)
                    return
                }
            }
            else -> {}
        }

        // From handleValidationScreenClick only SUMMARY_REPORT and HOME_OWNER_ACCESS reach this
        // method, so in practice only those two are posted here.
        mutableScreenClicked.value = screenTypes
    }

    /**
     * Open hook for METER_CONFIGURATION clicks. The base body is empty, so the click posts nothing
     * unless a subclass overrides it.
     */
    open fun handleMIDOverrideOrPropagateToMeterFragment() {}
    /**
     * navigate to next screen after validations
     */
    fun handleValidationScreenClick(screenType: ScreenTypes) {
        // DEVICE_PROVISIONING and any type not listed fall into the else branch and produce no
        // event.
        when (screenType) {
            //check if MID is approved in case of overridden system, else propagate the click to meter configuration fragment
            ScreenTypes.METER_CONFIGURATION -> handleMIDOverrideOrPropagateToMeterFragment()

            //These fragments are under offline mode so need to get connected to envoy via Ap mode
            ScreenTypes.AUXILIARY_CONTACT_VALIDATION,
            ScreenTypes.SOLROVO_SOFTWARE_UPDATE,
            ScreenTypes.FUNCTIONAL_VALIDATION,
            ScreenTypes.ENSEMBLE_SOFTWARE_UPDATE,
            ScreenTypes.ENCHARGE_SOFTWARE_UPDATE,
            ScreenTypes.INTEGRATOR_GATEWAY_VALIDATION,
            ScreenTypes.IQ_GATEWAY_WIRING_CHECK,
            ScreenTypes.TORRILIA_VALIDATION,
            ScreenTypes.IQ_BATTERY_PHASE_VALIDATION -> checkAPModeAndMoveToFragment(screenType)

            //These fragments are under online mode but need to check device is online and have network connection
            ScreenTypes.SUMMARY_REPORT, ScreenTypes.HOME_OWNER_ACCESS -> {
                checkNetworkAndMoveToFragment(screenType)
            }

            //Events for these fragments are propagated directly from ViewModel
            ScreenTypes.HOME_OWNER_WALK_THROUGH,
            ScreenTypes.HEMS_GATEWAY_CONFIGURATION,
            ScreenTypes.TARIFF,
            ScreenTypes.STORAGE_CONFIGURATION,
            ScreenTypes.MICROINVERTER_VALIDATION,
            ScreenTypes.BATTERY,
            ScreenTypes.PROFILE -> mutableScreenClicked.value = screenType

            else -> {}
        }
    }

    /**
     * Runs block in viewModelScope and shows the loading text while it runs. Loading is cleared in
     * finally, whether block completes or throws.
     */
    fun launchDataLoad(block: suspend () -> Unit): Job {
        return viewModelScope.launch {
            try {
                // The loading text is set before block runs, so observers see it for the whole
                // duration. A Throwable from block is caught here and not rethrown.
                loading.value = getApplication<ITKApplication>().getString(R.string.loading)
                block()
            } catch (e: Throwable) {
                loading.value = null
            } finally {
                loading.value = null
            }
        }
    }

    /**
     * Delegates to the repository with the application and a null second argument, and returns
     * whatever the repository returns.
     */
    fun getFirmwareUpdateState() = repo.getFirmwareUpdateState(getApplication(), null)}
