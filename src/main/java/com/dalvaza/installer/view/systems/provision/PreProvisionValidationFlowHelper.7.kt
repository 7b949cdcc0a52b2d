package com.dalvaza.installer.view.systems.provision

import android.content.Context
import android.content.DialogInterface
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.synchronization.SyncFirmwareUpgradeRequest
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the fragment weakly so a pending dialog or observer callback does not keep a destroyed
 * screen alive; every action re-reads the reference and silently does nothing once it is cleared.
 */
class PreProvisionValidationFlowHelper(
    private val fragmentReference: WeakReference<EnvoyBaseFragment>,
    val applicationContext: Context,
    private val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    private val sharedViewModel: ZalleRioSharedViewModel,
    private val isStep5: Boolean,
    private val provisionType: ProvisionType,
    private val fragmentNavigationListener: FragmentNavigationListener
) {

    internal var system: EnSystem? = null
    internal var isConnectedToIG: Boolean = false
    private var receiveZalleRio: Boolean = false
    private var connectedEnvoySerialNumber: String? = null

    private fun isIgnoreButtonAvailableForDialog(
        microInverterCount: Pair<Int, Int>,
        iqbCount: Pair<Int, Int>,
        stringInverterCount: Pair<Int, Int>,
        acbCount: Pair<Int, Int>
    ): Boolean {
        // Branch order matters: micro-inverter combinations are tested before string-inverter
        // ones, so a system with both micros and string inverters is decided by the micro rules
        // only. Each Pair is read as (first, second), and a branch applies when its device types
        // have a non-zero second value.
        return when {
            microInverterCount.second > 0 && iqbCount.second > 0 && acbCount.second > 0 -> {
                // Ignore is offered when at least one of the present device types has a non-zero
                // first value; e.g. micros (0,4), IQB (2,3), ACB (0,1) gives true.
                microInverterCount.first > 0 || iqbCount.first > 0 || acbCount.first > 0
            }

            microInverterCount.second > 0 && iqbCount.second > 0 -> {
                microInverterCount.first > 0 || iqbCount.first > 0
            }

            microInverterCount.second > 0 && acbCount.second > 0 -> {
                microInverterCount.first > 0 || acbCount.first > 0
            }

            microInverterCount.second > 0 -> {
                microInverterCount.first > 0
            }

            stringInverterCount.second > 0 && iqbCount.second > 0 && acbCount.second > 0 -> {
                stringInverterCount.first > 0 || iqbCount.first > 0 || acbCount.first > 0
            }

            stringInverterCount.second > 0 && iqbCount.second > 0 -> {
                // Only the IQB count decides here; a non-zero string-inverter first value alone
                // does not enable Ignore.
                iqbCount.first > 0
            }

            iqbCount.second > 0 -> {
                iqbCount.first > 0
            }

            else -> {
                // With no matching device counts, Ignore is always available.
                true
            }
        }
    }


    private fun navigateToProvisioningScreen() {
        fragmentReference.get()?.run {
            viewModel.systemData.value?.let {
                val provisionScreen: EnvoyBaseFragment = if (isConnectedToIG) {
                    IntegratedGatewayProvisionFragment.newInstance(
                        it, fragmentNavigationListener
                    )
                } else {
                    EnvoyProvisionFragment.newInstance(
                        it, fragmentNavigationListener, isStep5, provisionType
                    )
                }
                (activity as? MainActivity)?.addFragment(provisionScreen, true, true)
            }
        }
    }

    /**
     * Types other than the four listed do nothing, so the chain stops there.
     */
    private fun nextStepAfterMicrosCompatible(type: String) {
        when (type) {
            "IQ8H-3P", "IQ8P-3P", "IQ8D" -> {
                performValidation(PreProvisioningStep.IQ8_COMPATIBILITY)
            }

            "IQ8" -> {
                performValidation(PreProvisioningStep.ENSEMBLE_3_0_ENC_ENP_COMPATIBILITY)
            }
        }
    }

    /**
     * Central dispatcher of the pre-provisioning chain: each step's check picks the next step by
     * calling back into this method. Steps not listed fall to the empty branch and end the chain
     * with no navigation.
     */
    internal fun performValidation(step: PreProvisioningStep) {
        // A null system or fragment is only logged, not rejected; the step still runs and its
        // checks deal with the nulls themselves.
        if (system == null) {
            Timber.e("System is null, validations will fail")
        }
        if (fragmentReference.get() == null) {
            Timber.e("Fragment is null, validations will fail")
        }
        Timber.d("PreProvisioningStep : $step")
        when (step) {
            PreProvisioningStep.NON_ENSEMBLE_ENVOY_CHECK -> checkNonEnsembleEnvoy()
            PreProvisioningStep.IG_LINKED_GATEWAYS_CHECK -> checkIGLinkedEnvoys()
            PreProvisioningStep.GRID_PROFILE_VALIDATION -> checkAndValidateZalleRio()
            PreProvisioningStep.ENSEMBLE_DEVICES_SCAN_CHECK -> checkIfDevicesAreUnScanned()
            PreProvisioningStep.IQ8_COMPATIBILITY -> checkMicrosCompatibility(
                fragmentReference.get()?.context, "IQ8"
            )

            PreProvisioningStep.DALVAZA_CELL_MODEM_UPDATE_CHECK -> checkCellModemUpdateIfRequired(
                fragmentReference.get()?.context
            )

            PreProvisioningStep.IQ8D_COMPATIBILITY -> checkMicrosCompatibility(
                fragmentReference.get()?.context, "IQ8D"
            )

            PreProvisioningStep.ENSEMBLE_3_0_ENC_ENP_COMPATIBILITY -> checkEnsemble3EncEnpCompatibility()
            PreProvisioningStep.ENSEMBLE_3_0_SYSTEM_SIZE_CHECK -> checkEnsemble3SystemSizeCheck()
            PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION -> checkMeterReadings()
            PreProvisioningStep.SUNLIGHT_BACKUP_CHECK -> checkForSunlightBackupCheck(
                fragmentReference.get()?.context
            )

            PreProvisioningStep.PROVISION_CHECK_IQ8D -> checkConditionsForIQ8D(fragmentReference.get()?.context)
            PreProvisioningStep.PROVISION_CHECK_NON_IQ8D -> checkConditionsForNonIQ8D()
            PreProvisioningStep.M_SERIES_PARAMETER_CHECK -> checkMSeriesParameters(fragmentReference.get()?.context)
            PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK -> checkGridAndStorageDetails()
            PreProvisioningStep.CONNECTIVITY_CHECK -> checkConnectivity()
            PreProvisioningStep.ENSEMBLE_CERTIFICATION_CHECK -> checkEnsembleCertification()
            PreProvisioningStep.IQ8_CERTIFICATION_CHECK -> checkForIQ8Certification()
            PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK -> checkEnchargePVRatio(
                fragmentReference.get()?.context
            )

            PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE -> checkMSeriesEnsembleFirmwareUpdateRequired()
            PreProvisioningStep.SKIP_IQ8_TRAINING_WARNING_CHECK -> showSkipIQ8TrainingWarningPopup()
            PreProvisioningStep.ESUB_CHECK -> eSubBreakerCheck()
            PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0 -> checkDERForIQBatteryFor3Dot0NA()
            PreProvisioningStep.IQ_BATTERY_OVER_SUBSCRIPTION_CHECK -> checkOverSubscriptionForIQBattery()
            PreProvisioningStep.BATTERY_MODE_CHECK -> batteryModeCheck()
            PreProvisioningStep.ENSEMBLE_R3_CERTIFICATION_CHECK -> ensembleR3CertificationCheck()
            PreProvisioningStep.COMMS_KIT_UPDATE_CHECK -> commsKitUpdateCheck()
            PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN -> navigateToProvisioningScreen()
            else -> {}
        }
    }

    private fun sendMSeriesUpdateAndShowConfirmation(isPositiveClicked: Boolean) {
        fragmentReference.get()?.run {
            if (isPositiveClicked) {
                sendUpdateMSeriesFirmwareTask()
            } else {
                val errorMessage =
                    applicationContext.getString(R.string.commissioning_cannot_be_completed)
                DialogUtils.showCenteredDialog(
                    activity,
                    errorMessage,
                    null,
                    null,
                    null,
                    applicationContext.getString(R.string.ok),
                    null,
                    true
                )
            }
        }
    }

    private fun sendUpdateMSeriesFirmwareTask() {
        fragmentReference.get()?.run {
            // Without a connected serial number no update request is stored or scheduled, yet the
            // confirmation dialog below is still shown.
            connectedEnvoySerialNumber?.let { serial ->
                CoroutineScope(Dispatchers.IO).launch {
                    DalvazaHelper.addMSeriesFirmwareUpdateRequest(
                        applicationContext, serial, system?.systemId
                    )
                    SyncFirmwareUpgradeRequest.schedule(
                        applicationContext, "sync_mseries_firmware_update_request_job"
                    )
                }
            }
            // Only the dialog text depends on connectivity; the request is queued the same way
            // offline and handed to the scheduled sync job.
            if (NetworkUtility.isDeviceOnLine(applicationContext)) {
                DialogUtils.showMSeriesFirmwareUpdateRequestConfirmationDialog(
                    activity, applicationContext.getString(R.string.firmware_update_request_sent)
                )
            } else {
                DialogUtils.showMSeriesFirmwareUpdateRequestConfirmationDialog(
                    activity,
                    applicationContext.getString(R.string.mseries_firmware_update_offline_message)
                )
            }

        }
    }


    private fun setObservers() {
        fragmentReference.get()?.run {
            // Prevent the binding from any null ref errors.
            if (view == null) return
            sharedViewModel.selectedZalleRio.observe(
                viewLifecycleOwner, ::onZalleRioResourceChanged
            )

            viewModel.apply {
                // Earlier observers are removed first so calling setObservers again does not
                // register duplicate callbacks that would run each step more than once.
                viewModel.selroBexStatus.removeObservers(viewLifecycleOwner)
                viewModel.mSeriesParameterDownloadStatus.removeObservers(viewLifecycleOwner)
                viewModel.mSeriesParameterDownloadLoading.removeObservers(viewLifecycleOwner)
                viewModel.selroBexStatus.observe(
                    viewLifecycleOwner, ::onConnectivityStatusChanged
                )
                viewModel.mSeriesParameterDownloadStatus.observe(
                    viewLifecycleOwner, ::onDownloadStatusChanged
                )
                viewModel.mSeriesParameterDownloadLoading.observe(
                    viewLifecycleOwner, ::onDownloadLoadingChanged
                )
            }
        }
    }

    private fun onZalleRioResourceChanged(resource: SvmZalleRioResource?) {
        resource?.let {
            val zalleRio = it.zalleRio
            val route = it.route
            //Valid Grid profile
            if (zalleRio != null) {
                if (route == ZalleRioRoute.SYSTEM_STATUS) {
                    // The flag limits this to one continuation per request: it is cleared after
                    // triggering the scan check so later emissions of the same profile do not
                    // restart the chain.
                    if (receiveZalleRio) {
                        performValidation(PreProvisioningStep.ENSEMBLE_DEVICES_SCAN_CHECK)
                        receiveZalleRio = false
                    }
                } else {
                    // A profile chosen from another route is ignored here and the chain does not
                    // continue.
                    return
                }
            }
        }
    }

    private fun onConnectivityStatusChanged(it: EnvoyCommunicationDeviceConnectivityStatus?) {
        // A null status also passes this check (null != false), so a missing status is verified
        // against a default EnvoyCommunicationDeviceConnectivityStatus rather than skipped.
        if ((it?.isEnvoyConStatusRequestedFromApi) != false) {
            // The flag is cleared before verifying so the reassignment on the next line, which
            // re-emits the same object, does not run the verification a second time.
            viewModel.selroBexStatus.value?.isEnvoyConStatusRequestedFromApi = false
            // Assigning the value to itself forces LiveData to notify observers with the mutated
            // object.
            viewModel.selroBexStatus.value = viewModel.selroBexStatus.value
            viewModel.isCellularModelCheckInProgress().postValue(false)

            fragmentReference.get()?.let { fragment ->
                Utility().verifyConnectivity(
                    fragment,
                    system,
                    connectedEnvoySerialNumber,
                    it ?: EnvoyCommunicationDeviceConnectivityStatus(),
                    callbackSuccess = { viewModel.microConnectivityStatus.value },
                    callBackFailure = {
                        viewModel.microConnectivityStatus.value =
                            (viewModel.microConnectivityStatus.value as? MicroConnectivityStatus)
                                ?.apply {
                                    // On failure the existing status object is modified in place
                                    // and reassigned so observers see the dismiss button; a value
                                    // of another type becomes null.
                                    showDismissButton = true
                                }
                    }
                )
            }
        }
    }

    private fun onDownloadStatusChanged(it: String) {
        fragmentReference.get()?.context?.let { c ->
            val serialDialogClickListener =
                DialogInterface.OnClickListener { di, which ->
                    di.dismiss()
                    // The flow continues only when the message equals the download-complete
                    // string; any other status just shows the alert and stops.
                    if (it == applicationContext.getString(R.string.download_complete)) {
                        performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
                    }
                }
            DialogUtils.displayAlert(c, null, it, null, serialDialogClickListener)
        }
    }

    private fun onDownloadLoadingChanged(it: String?) {
        fragmentReference.get()?.activity?.let { a ->
            DialogUtils.showDialog(a, it != null, it)
        }
    }

}
