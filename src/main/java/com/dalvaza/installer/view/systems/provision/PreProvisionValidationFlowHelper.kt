/*
 * Runs a chain of pre-provisioning checks for the connected gateway. Each check either calls
 * performValidation with the next PreProvisioningStep, waits for a dialog, screen or observer to
 * do so, or stops at a dialog that offers no way forward. start must run first, since it loads the
 * serial and part numbers, the system and the IG flag that every check reads. The default chain
 * ends by opening the provisioning fragment, and several checks hop to Dispatchers.IO and back to
 * the main thread on the way. Observers set at construction feed connectivity, ZalleRio and
 * download results back into the chain.
 */
package com.dalvaza.installer.view.systems.provision

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.utils.CellModemType
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.cellModemTypeListener
import com.dalvaza.installer.utils.device.IQ8DUtils
import com.dalvaza.installer.utils.isNullOrBlankOrNaOrNullString
import com.dalvaza.installer.utils.isValidZalleRioId
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAddedInEmeaRegion
import com.dalvaza.installer.model.data.state.hasAnyR3Device
import com.dalvaza.installer.model.data.state.hasSolrovoR3
import com.dalvaza.installer.model.data.state.shouldAllowEnchargeDer3
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.DerUtils
import com.dalvaza.installer.utils.DeviceConstants
import com.dalvaza.installer.model.data.envoy.MeterMeasurementType
import com.dalvaza.installer.utils.DeviceConstants.EnsembleDeviceIncompatible
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.EnchargeType
import com.dalvaza.installer.model.data.state.getCurrentEnchargesSize
import com.dalvaza.installer.model.data.state.getMaximumEnchargesSize
import com.dalvaza.installer.model.data.state.hasAnySolrovoR3
import com.dalvaza.installer.model.data.state.shouldShowSystemSizeError
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.ConfigUtil
import com.dalvaza.installer.utils.EnsembleCertificateVerification
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.parseToFloatOrNull
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import android.text.SpannedString
import androidx.fragment.app.Fragment
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.model.data.shouldShowSectionsForSystemControllerWithoutBattery
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.utils.LoadControlUtils
import com.dalvaza.installer.utils.system.ObteRenUtils
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationFragment
import kotlinx.coroutines.withContext
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.model.data.state.areAllEnchargesR3
import com.dalvaza.installer.model.data.state.enchargeR35PCount
import com.dalvaza.installer.utils.DalvazaErrorEvents.EventIdByMicrosType
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment
import com.dalvaza.installer.view.systems.preprovision.PreProvisionDevicesCountCheckDialogFragment
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.GRID_PROFILE_VALIDATION
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.IG_LINKED_GATEWAYS_CHECK
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.IQ8D_COMPATIBILITY
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper.PreProvisioningStep.SKIP_IQ8_TRAINING_WARNING_CHECK
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import com.dalvaza.installer.model.data.ChangeZalleRioParams
import com.dalvaza.installer.model.data.state.hasAnyEnChargeR3
import com.dalvaza.installer.model.data.state.hasAnySolrovoR2
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import com.dalvaza.installer.view.systems.zallerio.ZalleRioRoute
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateUseCase
import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.synchronization.SyncFirmwareUpgradeRequest
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.view.sitelisting.SystemsRepo
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateDialog

/**
 * Holds one run of the chain for one fragment. The fragment is held weakly, so each check re-reads
 * it with get() and skips its dialog or navigation when it is gone, which leaves the chain with no
 * next step. isStep5 picks the ZalleRio route, the analytics event and the firmware screen.
 * skipESubCheck skips the eSub step. The firmware and PLC-scan flags are passed straight to
 * EnvoyUpgradeHelper.
 */
class PreProvisionValidationFlowHelper(
    val fragmentReference: WeakReference<EnvoyBaseFragment>,
    val applicationContext: Context,
    val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    private val sharedViewModel: ZalleRioSharedViewModel,
    private val isStep5: Boolean,
    private val skipESubCheck: Boolean,
    private val currentEnvoyFirmwareVersion: Version?,
    private val isFirmwareUpgradeForIQ7GPLCScan: Boolean,
    private val provisionType: ProvisionType,
    private val fragmentNavigationListener: FragmentNavigationListener?,
    private val isIQ8ModelMForPLCScan: Boolean = false,
    private val isIQ8PForPLCScan: Boolean = false
) {
    /**
     * Snapshot of viewModel.systemData taken by start. Almost every check reads it, and
     * setDefaultZalleRioToEnvoy edits its envoys in place. It stays null until start runs; checks
     * then fall back to defaults or do nothing.
     */
    internal var system: EnSystem? = null
    /**
     * Compared with the connected serial in checkNonEnsembleEnvoy. Both are loaded by start, and
     * two nulls compare equal.
     */
    private var ensembleEnvoySerialNumber: String? = null
    /**
     * Serial number of the gateway the app is connected to. It is used to find that gateway's
     * Envoy or IG, its devices and its ratio values. commsKitUpdateCheck returns early when it is
     * null.
     */
    private var connectedEnvoySerialNumber: String? = null
    /**
     * Part number from envoyInfo. It feeds the IQ8D, M-series and unknown-micros checks and the
     * upgrade recommendation.
     */
    private var connectedEnvoyPartNumber: String? = null
    /**
     * Set by start from IntegratorGatewayUtils. It picks the first step and sends IG connections
     * along a shorter path through the linked-gateway, connectivity, upgrade and ZalleRio steps.
     * At the end it chooses IntegratedGatewayProvisionFragment.
     */
    internal var isConnectedToIG: Boolean = false
    /**
     * Set to true only in the IQ8 certification step and read in the skip-training warning step,
     * so the warning appears later in the chain than where its condition is found. No shown code
     * sets it back to false.
     */
    private var isIQ8WarningPopupNecessary: Boolean = false

    /**
     * Collector of comms kit update states. It is kept so that the update dialog's cancel action
     * and a later unsupported run can cancel it.
     */
    var commsKitStateCollectionJob: Job? = null
    /**
     * Created on first use, inside the IO coroutine of the grid and storage check, to load
     * third-party storage devices for the installer's country.
     */
    private val systemsRepo: SystemsRepo by lazy {
        SystemsRepo()
    }

    /**
     * Last sunlight backup dialog. It is kept so that the clickable text inside it can dismiss the
     * dialog before opening the PDF screen.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Set when the change screen is opened from here and cleared after the first matching
     * selection resumes the chain. While it is false, selections arriving on the shared view model
     * do nothing.
     */
    private var receiveZalleRio: Boolean = false

    internal val commsKitCheckInProgressDialog: CommsKitCheckInProgressDialog by lazy {
        CommsKitCheckInProgressDialog()
    }

    /**
     * Created on first access. commsKitUpdateCheck sets its onCancel to cancel the state
     * collection job.
     */
    internal val commsKitUpdateDialog: CommsKitUpdateDialog by lazy {
        CommsKitUpdateDialog()
    }

    /**
     * Observers are wired once, at construction, and only if the fragment already has a view.
     * Without them the connectivity, download and ZalleRio results never reach the chain, so steps
     * waiting on them do not resume.
     */
    init {
        setObservers()
    }

    /**
     * Entry point used when the connected gateway lacks a usable ZalleRio. It offers the default
     * profile, which Yes applies through setDefaultZalleRioToEnvoy without resuming the chain. It
     * also offers the change screen, which resumes at GRID_PROFILE_VALIDATION once a profile is
     * chosen. Solrovo presence here counts system.solroVo entries, unlike the expSolrovoCount used
     * in checkAndValidateZalleRio. zalleRioIdList only filters the non-ensemble user default.
     */
    fun alertIfNotValidZalleRioBeforeProvisioning(zalleRioIdList: List<String>) {
        fragmentReference?.get()?.let { envoyBaseFragment ->
            val hasSolrovo = (system?.solroVo?.size ?: 0) > 0
            // Without Solrovo, the user default is used only if its id is in zalleRioIdList.
            // Otherwise the Firebase default is used, and that may still be null. A null profile
            // shows an empty name in the message.
            val zalleRioToShow = if (hasSolrovo) {
                Utility.getEnsembleUserZalleRio(envoyBaseFragment.context)
            } else {
                Utility.getNonEnsembleUserDefaultZalleRio(envoyBaseFragment.context)
                    ?.takeIf { it.id.isValidZalleRioId(zalleRioIdList) }
                    ?: Utility.getNonEnsembleFirebaseDefaultZalleRio(envoyBaseFragment.context)
            }
            //Condition for validation if no grid profile set for Ensemble
            val hasInvalidZalleRio = Utility.getEnsembleUserZalleRio(envoyBaseFragment.context)?.id.isNullOrBlankOrNaOrNullString()

            Timber.i(
                """
                hasSolrovo: $hasSolrovo
                zalleRioToShowId: ${zalleRioToShow?.id}
                hasInvalidZalleRio: $hasInvalidZalleRio
            """
            )
            // With Solrovo but no usable ensemble profile, no default button is offered. The only
            // way forward is choosing another profile.
            if (hasSolrovo && hasInvalidZalleRio) {
                // The other_ label goes in btnNoText and is wired through cancelCallback, so that
                // button opens the change screen. No callback is passed for the neutral cancel
                // button, and the chain stops if the user picks it.
                DialogUtils.showBasicYesNoDialog(
                    envoyBaseFragment.context,
                    message = applicationContext.getString(R.string.grid_profile_not_set_for_envoy_warning_3),
                    btnNoText = applicationContext.getString(R.string.other_),
                    btnNeutralText = applicationContext.getString(R.string.cancel),
                    cancelCallback = {
                        goToChangeZalleRioScreen()
                    }
                )
            } else {
                // The default profile's name fills the message's format placeholder, or an empty
                // string when none was found. Yes calls setDefaultZalleRioToEnvoy, which reads the
                // stored user profile again rather than using zalleRioToShow, so a Firebase
                // default shown here is not what gets written.
                DialogUtils.showBasicYesNoDialog(
                    envoyBaseFragment.context,
                    message = applicationContext.getString(R.string.grid_profile_not_set_for_envoy_warning_2)
                        .format(zalleRioToShow?.name ?: ""),
                    btnYesText = applicationContext.getString(R.string.default_profile),
                    btnNoText = applicationContext.getString(R.string.other_),
                    btnNeutralText = applicationContext.getString(R.string.cancel),
                    okCallback = {
                        setDefaultZalleRioToEnvoy()
                    },
                    cancelCallback = {
                        goToChangeZalleRioScreen()
                    }
                )
            }
        }
    }

    /**
     * Reached after the over-subscription step. For systems that support a battery mode, only
     * EXPORT_ONLY or IMPORT_ONLY lets the chain go on to the R3 certification check; any other
     * status stops it at a configure prompt. Systems without battery mode support go straight on
     * to the same next step.
     */
    private fun batteryModeCheck() {
        if (SystemUtils.isBatteryModeSupported(applicationContext, system)) {
            when (Utility.getBatteryModeStatus(system?.batteryMode)) {
                Constants.BatteryModeStatus.EXPORT_ONLY, Constants.BatteryModeStatus.IMPORT_ONLY -> {
                    Timber.i("Battery Mode: PreProvisionFlow Battery Mode Configured")
                    performValidation(PreProvisioningStep.ENSEMBLE_R3_CERTIFICATION_CHECK)
                }

                else -> {
                    Timber.i("Battery Mode: PreProvisionFlow Battery Mode Not supported")
                    // The chain does not resume from this dialog. Configure opens
                    // SiteConfigurationFragment on the home tab with the back stack cleared, and
                    // no callback is passed for Cancel.
                    fragmentReference?.get()?.let { envoyBaseFragment ->
                        DialogUtils.showBasicYesNoDialog(
                            context = envoyBaseFragment.context,
                            message = envoyBaseFragment.context?.getString(R.string.please_configure_battery_mode),
                            btnYesText = envoyBaseFragment.context?.getString(R.string.configure),
                            btnNoText = envoyBaseFragment.context?.getString(R.string.cancel),
                            okCallback = {
                                fragmentReference.get()?.activity?.let { activity ->
                                    (activity as? MainActivity)?.addFragment(
                                        fragment = SiteConfigurationFragment.newInstance(system),
                                        clearBackstack = true,
                                        tab = MainActivity.Tab.HOME
                                    )
                                }
                            }
                        )
                    }
                }
            }
        } else {
            Timber.i("Battery Mode: PreProvisionFlow Battery Mode Not supported")
            performValidation(PreProvisioningStep.ENSEMBLE_R3_CERTIFICATION_CHECK)
        }
    }

    // Checkpoint for validating grid profile ID's
    private fun checkAndValidateZalleRio() {
        // Reached from the non-Ensemble, linked-gateway and upgrade steps and from the change
        // screen callback. Without a fragment context nothing runs and the chain stops.
        fragmentReference?.get()?.context?.let { context ->
            val hasSolrovo = (system?.expSolrovoCount ?: 0) > 0
            // The ZalleRio id and name come from the IG list when connected to an IG, and from the
            // Envoy list otherwise. A return inside these blocks leaves the whole method, so a
            // serial number missing from the list stops the chain without any dialog.
            val (zalleRioId, zalleRioName) = if (isConnectedToIG) {
                val connectedIG = system?.integratorGateways?.firstOrNull {
                    it.serialNumber == connectedEnvoySerialNumber
                } ?: return
                Pair(connectedIG.zalleRioId, connectedIG.zalleRioName)
            } else {
                val connectedEnvoy = system?.envoys?.firstOrNull {
                    it.serialNumber == connectedEnvoySerialNumber
                } ?: return
                Pair(connectedEnvoy.zalleRioId, connectedEnvoy.zalleRioName)
            }
            // A null name counts as no match; the test is a case-sensitive substring check for
            // WHB.
            val hasWhbZalleRio = zalleRioName?.contains("WHB") ?: false
            Timber.i(
                """
                    PreProvision - connectedEnvoySerialNumber: $connectedEnvoySerialNumber
                    PreProvision - has solrovo: $hasSolrovo
                    PreProvision - zalleRioId: $zalleRioId
                    PreProvision - zalleRioName: $zalleRioName
                    PreProvision - has whb grid profile: $hasWhbZalleRio
                """
            )
            // A WHB profile is only rejected when the system has no expSolrovoCount. The flow
            // stops at the OK dialog and does not continue to the next step.
            if (!hasSolrovo && hasWhbZalleRio) {
                // Log event
                ActivationLogUtils.logErrorEventZalleRio(
                    applicationContext,
                    "envoy_grid_profile_invalid", zalleRioId
                )
                DialogUtils.showBasicYesNoDialog(
                    context,
                    message = applicationContext.getString(R.string.select_different_grid_profile_before_proceeding),
                    btnYesText = applicationContext.getString(R.string.ok)
                )
            } else {
                // Any other case hands the id, which may be null, to lookUpZalleRio on a new IO
                // coroutine. This method itself names no next step.
                CoroutineScope(Dispatchers.IO).launch {
                    lookUpZalleRio(zalleRioId)
                }
            }
        }
    }

    /**
     * Reached after the Ensemble 3.0 size check. A null context stops the chain here. The chosen
     * modem type is stored on the SiteDataManager singleton. Either branch goes on to
     * ENVOY_UPGRADE_SUGGESTION, but the dialog branch waits until a type is picked.
     */
    private fun checkCellModemUpdateIfRequired(context: Context?) {

        // Checks whether the cell modem type has to be set up

        context?.let {
            // The firmware version must be known; isDalvazaCellModemCheckRequired then decides
            // from the system, that version and the connected serial.
            if (currentEnvoyFirmwareVersion != null && SystemUtils.isDalvazaCellModemCheckRequired(
                    context = context,
                    systemData = this.system,
                    currentEnvoyVersion = currentEnvoyFirmwareVersion.version,
                    connectedEnvoySerialNumber = connectedEnvoySerialNumber
                )
            ) {
                DialogUtils.showCellModemTypeDialog(
                    context,
                    object : cellModemTypeListener {
                        override fun onCellModemTypeSelected(type: CellModemType) {
                            Timber.i("CellModem Type Selected : $type")
                            SiteDataManager.getInstance().cellModemType = type
                            performValidation(PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION)
                        }
                    }
                )
            } else {
                // Will reset cellmodem value everytime, if not required for preprovision
                SiteDataManager.getInstance().resetCellModemType()
                performValidation(PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION)
            }
        }
    }

    /**
     * Reached after the sunlight backup step. When IQ8D devices are found, the user must confirm
     * in a non-cancelable dialog: Continue moves to PROVISION_CHECK_NON_IQ8D and Cancel only
     * closes it, which stops the chain. If the fragment is gone no dialog appears and the chain
     * stops.
     */
    private fun checkConditionsForIQ8D(context: Context?) {
        if (
            IQ8DUtils.hasIQ8D(
                context,
                system,
                connectedEnvoyPartNumber
            )
        ) {

            fragmentReference?.get()?.let { er8BaseFragment ->
                DialogUtils.showCenteredDialog(
                    er8BaseFragment.activity,
                    message = applicationContext.getString(R.string.iq8d_make_sure_only_iq8d),
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        performValidation(PreProvisioningStep.PROVISION_CHECK_NON_IQ8D)
                    },
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    },
                    null,
                    positiveText = applicationContext.getString(R.string._continue),
                    negativeText = applicationContext.getString(R.string.cancel),
                    cancelable = false
                )
            }
        } else {
            performValidation(PreProvisioningStep.PROVISION_CHECK_NON_IQ8D)
        }
    }

    /**
     * The IQ8 PV test comes first, so from here a system with IQ8 PVs never reaches the M-series
     * parameter step, even on an Ensemble Envoy. When shouldRestrictIQ8PVProvision is true the
     * method returns with no next step, and whatever that call does is the only outcome.
     */
    private fun checkConditionsForNonIQ8D() {
        if (
            system?.hasIQ8Pvs(applicationContext) == true
        ) {
            if (SystemUtils.shouldRestrictIQ8PVProvision(applicationContext, system)) {
                return
            }
            performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
        } else if (system?.isConnectedEnvoyEnsembleEnvoy(
                connectedEnvoySerialNumber,
                applicationContext
            ) == true
        ) {
            // Only a connected Ensemble Envoy without IQ8 PVs needs the M-series parameter file
            // check, which then leads to the same grid and storage step.
            performValidation(PreProvisioningStep.M_SERIES_PARAMETER_CHECK)
        } else {
            performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
        }
    }
    private fun checkConnectivity() {
        // The result comes back through selroBexStatus to onConnectivityStatusChanged, which
        // moves on once the connectivity passes.
        viewModel.verifyCommunicationsInfo()
    }

    /** IG connections go to the Envoy upgrade suggestion, others to Ensemble certification. */
    private fun onConnectivityPassed() {
        performValidation(
            if (isConnectedToIG) PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION
            else PreProvisioningStep.ENSEMBLE_CERTIFICATION_CHECK
        )
    }

    /**
     * Gathers the Ensemble device types of every Solrovo and Encharge part number into one set. It
     * asks DeviceUtils whether that mix is a mismatch, first for Encharge and then for Solrovo. A
     * mismatch stops the chain at an error dialog; otherwise the chain moves to the 3.0 size
     * check.
     */
    private fun checkEnsemble3EncEnpCompatibility() {
        // An activity is needed both for the part-number lookup and for the error dialog, so
        // without one the chain stops.
        val activity = fragmentReference.get()?.activity ?: return
        val deviceTypeSet = HashSet<DeviceConstants.EnsembleDeviceType>()
        // Both lists cover the whole system, not just the connected Envoy.
        val solroVoDeviceTypeSet= system?.solroVo?.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(activity, it.partNumber, DeviceType.SOLROVO) }?.toHashSet()
        val enChargeDeviceTypeSet= system?.encharges?.map { DeviceUtils.getEnsembleDeviceTypeFromPartNumber(activity, it.partNumber, DeviceType.ENCHARGE) }?.toHashSet()
        // Part numbers that map to no type are dropped, so a system with no recognised devices
        // checks an empty set.
        solroVoDeviceTypeSet?.let { deviceTypeSet.addAll(it.filterNotNull()) }
        enChargeDeviceTypeSet?.let { deviceTypeSet.addAll(it.filterNotNull()) }
        Timber.i("checkEnsemble3EncEnpCompatibility: deviceTypeSet: $deviceTypeSet")
        val enChargeDeviceType = DeviceUtils.isEnsembleDeviceMismatchPresent(ArrayList(deviceTypeSet), DeviceType.ENCHARGE)
        val solroVoDeviceType = DeviceUtils.isEnsembleDeviceMismatchPresent(ArrayList(deviceTypeSet), DeviceType.SOLROVO)
        // An Encharge mismatch wins: when both lists mismatch, only the Encharge text is shown.
        val error = when {
            enChargeDeviceType != EnsembleDeviceIncompatible.Compatible -> {
                enChargeDeviceType.uiText
            }
            solroVoDeviceType != EnsembleDeviceIncompatible.Compatible -> {
                solroVoDeviceType.uiText
            }
            else -> null
        }
        if (error != null) {
            DialogUtils.showErrorDialog(
                activity.getString(R.string.error), error.string(activity), null,
                activity.getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                R.drawable.ic_error, 1, false, false, null, activity.supportFragmentManager
            )
        } else {
            performValidation(PreProvisioningStep.ENSEMBLE_3_0_SYSTEM_SIZE_CHECK)
        }
    }

    /**
     * Reached after the eSub step, or straight from the skip-training warning when skipESubCheck
     * is set. ROW systems skip DER handling. Otherwise the DER prompt is needed through either the
     * NA 3.0 rule or the grid-tied rule, and in both cases only while DER3 is still unconfigured.
     */
    private fun checkDERForIQBatteryFor3Dot0NA() {
        if (system?.getSystemCategory(applicationContext) == SystemCategory.ROW) {
            Timber.i("Moving to next step from checkDERForIQBatteryFor3Dot0NA")
            performValidation(PreProvisioningStep.IQ_BATTERY_OVER_SUBSCRIPTION_CHECK)
            return
        }

        // This flag and isSolrovoR3Present are judged for the AP mode Envoy serial stored in
        // SiteDataManager, not for the connected serial.
        val is3Dot0System =
            system?.hasAnyR3Device(applicationContext, SiteDataManager.getInstance().apModeEnvoySN) ?: false

        val isSolrovoR3Present = system?.hasSolrovoR3(
            applicationContext,
            SiteDataManager.getInstance().apModeEnvoySN
        ) ?: false

        // Reads the ITK_Ensemble_3_0 gate. The NA rule below needs it; the grid-tied fallback does
        // not.
        val is3Dot0NaFlagEnabled = AbGatingManager.isAbGatedFor(applicationContext, "ITK_Ensemble_3_0")

        val isCountryNAorCA = system?.isEnsemble3NaByCountry() ?: false

        val shouldAllow3Dot0DER = system?.shouldAllowEnchargeDer3(applicationContext) ?: false

        val der3 = system?.der?.dER3 ?: Constants.derMapping["None"]
        val der3AlreadySet = (system?.encharges?.size ?: 0) - (system?.getDer3EnchargeList()?.size ?: 0)

        // Both rules below require this, so a system whose DER is already configured always passes
        // this step without a prompt.
        val isDER3NotSet = !DerUtils.isDerConfigured(applicationContext, system)
        val expectedDer3Count = DerUtils.expectedDer3Count(system?.encharges?.size ?: 0)

        Timber.i(
            """
            is3Dot0System: $is3Dot0System
            is3Dot0NaFlagEnabled: $is3Dot0NaFlagEnabled
            isCountryNAorCA: $isCountryNAorCA
            shouldAllow3Dot0DER: $shouldAllow3Dot0DER
            der3: $der3
            der3AlreadySet: $der3AlreadySet
            isDER3NotSet: $isDER3NotSet
        """
        )

        // The NA path needs every condition, including an R3 Solrovo and DER3 not yet configured;
        // failing any one falls through to the grid-tied rule below.
        var showBriveLinScreen =
            (is3Dot0System && is3Dot0NaFlagEnabled && isCountryNAorCA && shouldAllow3Dot0DER && isSolrovoR3Present && isDER3NotSet)

        if (!showBriveLinScreen) {
            showBriveLinScreen =
                DerUtils.showDerForGridTied(applicationContext, system) && shouldAllow3Dot0DER && isDER3NotSet
        }
        // The result is logged before any dialog: Failure when the DER prompt will be shown, and
        // Success when the chain moves straight on.
        val eventListener = DalvazaEventManager.getInstance(fragmentReference.get()?.activity)
        eventListener?.logEvent(
            "der_configuration_completed", DalvazaEventParam(
                eventResultStatus = if (showBriveLinScreen) "Failure" else "Success"
            )
        )

        // With the DER dialog shown, the flow pauses; progression is left to
        // DerConfigurationPositiveClick. If the activity is gone nothing is shown and the flow stops.
        if (showBriveLinScreen) {
            // DerConfigurationPositiveClick receives the activity and this helper. The dialog has
            // a single DER configuration button and no other callback.
            fragmentReference.get()?.activity?.let {
                DialogUtils.showErrorDialog(
                    null, applicationContext.getString(R.string.der_message_for_3_dot_zero_iq_batteries), null,
                    applicationContext.getString(R.string.der_configuration), null,
                    DerConfigurationPositiveClick(it, this), null, -1, -1, false, R.drawable.ic_warning, 1, false,
                    false, null, it.supportFragmentManager
                )
            }
        } else {
            performValidation(PreProvisioningStep.IQ_BATTERY_OVER_SUBSCRIPTION_CHECK)
        }
    }

    /**
     * Reached after the IQ8 certification step. It compares the number of Encharges on the
     * connected Envoy with the count expected for its power ratio. It warns only when some
     * Encharges are present but too few, and a Solrovo is on that Envoy. Most outcomes continue to
     * M_SERIES_FIRMWARE_UPDATE; a null system ends the method with no next step.
     */
    private fun checkEnchargePVRatio(context: Context) {
        // 0 is passed when the connected serial matches no Envoy.
        val envoyRefId = system?.envoys?.find { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId ?: 0
        // Systems with non-Dalvaza PV in EMEA skip the storage ratio check entirely and go
        // straight to the firmware step.
        if (system?.isSystemHasNonDalvazaPvAddedInEmeaRegion(
                fragmentReference.get()?.context,
                PreferencesManager.getInstance(context)?.connectedEnvoySerialNumber,
                envoyRefId
            ) == true) {
            //pass NonDalvaza PV
            performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
            return
        }

        system?.let { es ->
            val isPMPresentInConnectedEnvoy = es.isConnectedEnvoyHasEncharge(connectedEnvoySerialNumber) && es.isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber)
            val inverters =
                connectedEnvoySerialNumber?.let { SystemUtils.getInvertersOnSite(es, it) }

            // true when every inverter on the connected Envoy is an IQ8 micro-inverter
            val allInvertersCompatible = inverters?.all {
                Constants.IQ8Inverters.getIq8MicroInverters(context)
                    .contains(it.partNumber?.let { partNumber -> DeviceUtils.getShortPartNumber(partNumber) })
            }

            // all returns true for an empty list, so an Envoy with no inverters counts as
            // compatible and the check is skipped. A null list, when there is no connected serial,
            // gives null, which also fails the == false test and skips the check.
            val shouldRunValidationForPM =
                isPMPresentInConnectedEnvoy && allInvertersCompatible == false
            if (!shouldRunValidationForPM) {
                performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
                return@let
            }

            // Counts only the Encharges of the connected Envoy.
            val availableEncharges = es.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber).size
            val expectedEnchargeCount = SystemUtils.getExpectedEnchargeCountForPowerRatio(applicationContext,
                es, connectedEnvoySerialNumber, false)
            // The phase count of the first production meter, or 1 when there is no such meter, is
            // passed to the ratio calculation.
            val currentPowerRatio = SystemUtils.getPowerRatioOfConnectedEnvoyMiOrPv(applicationContext,
                es,
                connectedEnvoySerialNumber,
                productionPhase = viewModel.repository.meters.value
                    ?.firstOrNull { it.measurementTypeEnum == MeterMeasurementType.PRODUCTION }?.phaseCount ?: 1)
            Timber.i("Available Encharges : $availableEncharges  Expected Encharges : $expectedEnchargeCount Power Ratio : $currentPowerRatio")

            var encPowerNotSatisfied = false
            // Only a count from one up to one below the expected number takes this branch. With 3
            // expected, 1 or 2 Encharges take it, while 0, 3 or more are logged as success.
            if (availableEncharges in 1..<expectedEnchargeCount) {
                val isSolroVoPresentInConnectedEnvoy =
                    es.isConnectedEnvoyHasSolrovo(connectedEnvoySerialNumber)
                // Without a Solrovo on the connected Envoy, a low count is still logged as success
                // and the chain goes on.
                if (isSolroVoPresentInConnectedEnvoy) {
                    Timber.i("System Status PV to Storage Ration alert -> %s -> %s -> %s -> %s", true, (es.solroVo?.size ?: 0), es.solroVo, connectedEnvoySerialNumber)
                    DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                        "pv_ess_ratio", DalvazaEventParam(
                            eventResultStatus = "failed",
                            currentPowerRatio = currentPowerRatio,
                            expectedEnchargeCount = expectedEnchargeCount,
                            availableEnchargeCount = availableEncharges,
                        )
                    )
                    Timber.i("Display Encharge power ratio alert..")
                    fragmentReference.get()?.also {
                        // The positive action continues to M_SERIES_FIRMWARE_UPDATE and the
                        // negative one does nothing, which stops the chain. If the fragment is
                        // gone no dialog appears, but the flag below is still set, so the chain
                        // stops.
                        DialogUtils.showNoExpectedEnchargeRatioAlert(it.activity,
                            it,
                            connectedEnvoySerialNumber,
                            es,
                            currentPowerRatio,
                            availableEncharges,
                            false,
                            { _, _ ->
                                performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
                            },
                            { _, _ -> })
                    }
                    // Keeps the shared performValidation call below from running, so the chain
                    // moves on only from the dialog.
                    encPowerNotSatisfied=true

                } else {
                    DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                        "pv_ess_ratio", DalvazaEventParam(
                            eventResultStatus = "success",
                            currentPowerRatio = currentPowerRatio,
                            expectedEnchargeCount = expectedEnchargeCount,
                            availableEnchargeCount = availableEncharges,
                        )
                    )
                }
            } else {
                DalvazaEventManager.getInstance(applicationContext)?.logEvent(
                    "pv_ess_ratio", DalvazaEventParam(
                        eventResultStatus = "success",
                        currentPowerRatio = currentPowerRatio,
                        expectedEnchargeCount = expectedEnchargeCount,
                        availableEnchargeCount = availableEncharges,
                    )
                )
            }

            if(!encPowerNotSatisfied) performValidation(PreProvisioningStep.M_SERIES_FIRMWARE_UPDATE)
            return
        }
    }
	companion object {
        /**
         * Compared with the parsed free-storage value in checkEnvoyUpgrade. A reading of 0.1, or
         * an unreadable one that becomes 0F, falls below it and blocks the upgrade prompt with the
         * insufficient space dialog.
         */
        private const val GG_MIN_FREE_SPACE = 0.2f
            // Dialog buttons that only close the dialog.
        fun dismissMSeriesDialog(
            di: DialogInterface, i: Int
        ) {
            di.dismiss()
        }

        fun dismissIQ8DDialog(
            di: DialogInterface, i: Int
        ) {
            di.dismiss()
        }

        fun dismissEnchargeDialog(
            di: DialogInterface, i: Int
        ) {
            di.dismiss()
        }
    }

    /**
     * Reached after the 3.0 compatibility step. The size error needs an R3 Solrovo,
     * shouldShowSystemSizeError true and a current size above the maximum. Missing values default
     * to false or 0.0, which lets the chain go on to the cell modem check.
     */
    private fun checkEnsemble3SystemSizeCheck() {
        fragmentReference.get()?.activity?.let { activity ->

            val hasAnySolrovoR3 = system?.hasAnySolrovoR3(activity)
            Timber.i("hasAnySolrovoR3: $hasAnySolrovoR3")
            val shouldShowSystemSizeError = system?.shouldShowSystemSizeError(activity, connectedEnvoySerialNumber)
            val currentEnchargesSize = system?.getCurrentEnchargesSize(activity, connectedEnvoySerialNumber) ?: 0.0
            val maximumEnchargesSize = system?.getMaximumEnchargesSize(activity, connectedEnvoySerialNumber) ?: 0.0

            // For example, a current size of 20.0 against a maximum of 15.0, with both flags true,
            // shows the error and stops the chain. 15.0 against 15.0 passes because the test is
            // strict.
            if (hasAnySolrovoR3 == true && shouldShowSystemSizeError == true && currentEnchargesSize > maximumEnchargesSize) {
                // Both sizes are turned into text with toString, so the message shows them as a
                // Double prints, such as 20.0.
                val message = activity.getString(
                    R.string.system_encharge_size_error,
                    currentEnchargesSize.toString(),
                    maximumEnchargesSize.toString()
                )
                DialogUtils.showErrorDialog(
                    activity.getString(R.string.error),
                    message,
                    null,
                    activity.getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                    R.drawable.ic_error, 1, false, false, null, activity.supportFragmentManager
                )
            } else {
                performValidation(PreProvisioningStep.DALVAZA_CELL_MODEM_UPDATE_CHECK)
            }
        }
    }

    /**
     * Reached after connectivity passes for a non-IG gateway. The Ensemble training check runs
     * only when every Encharge of the connected Envoy is R1 or R2; a null list, when there is no
     * system, skips it. The next step depends on whether that Envoy has only extenders.
     */
    private fun checkEnsembleCertification() {
        fragmentReference.get()?.let { fragment ->

            val isConnectedEnvoyHasExtenderOnly = system?.isConnectedEnvoyHasExtenderOnly(connectedEnvoySerialNumber) ?: false
            val encharges = system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)
            // True when every encharge of the connected envoy is an R1 or R2 (also for an empty list)
            val encharge1OrEncharge2SystemExists = encharges?.all {
                val type = SystemUtils.getEnchargeType(applicationContext, it.partNumber)
                type == EnchargeType.ENCHARGE_R1 || type == EnchargeType.ENCHARGE_R2
            }
            if (encharge1OrEncharge2SystemExists == true) {
                // The serial falls back to the na string. The trailing lambda resumes the chain
                // only when the verification calls it.
                EnsembleCertificateVerification.verifyTrainingCertificate(
                    connectedEnvoySerialNumber ?: applicationContext.getString(R.string.na),
                    fragment,
                    system
                ) {
                    goToNextStep(isConnectedEnvoyHasExtenderOnly)
                }
            } else {
                goToNextStep(isConnectedEnvoyHasExtenderOnly)
            }
        }
    }

    /**
     * Extender-only Envoys jump to the skip-training warning and bypass the IQ8 certification, PV
     * ratio and M-series firmware steps. All other Envoys go to the IQ8 certification check.
     */
    internal fun goToNextStep(isConnectedEnvoyHasExtenderOnly: Boolean) {
        if (isConnectedEnvoyHasExtenderOnly) {
            performValidation(PreProvisioningStep.SKIP_IQ8_TRAINING_WARNING_CHECK)
        } else {
            performValidation(PreProvisioningStep.IQ8_CERTIFICATION_CHECK)
        }
    }

    /**
     * Checks if there is an envoy upgrade and then offers options to upgrade the envoy before proceeding.
     */
    private fun checkEnvoyUpgrade() {
        // EnvoyUpgradeHelper returns a pair: first is the version to recommend and second is the
        // minimum version the meters need. Only the second decides whether to prompt. Whether the
        // production meter reads 208 V is passed in as a flag.
        val result = EnvoyUpgradeHelper(
            applicationContext,
            system,
            connectedEnvoySerialNumber,
            isFirmwareUpgradeForIQ7GPLCScan,
            isIQ8ModelMForPLCScan,
            isIQ8PForPLCScan,
            null,
            MeterUtils.isVoltage208(viewModel.prodMeterReading.value)
        ).getEnvoyUpgradeVersionNameToRecommend(currentEnvoyFirmwareVersion, connectedEnvoyPartNumber, false)

        val envoyUpgradeVersion = result.first
        val envoyMinimumVersionForMeters = result.second
        Timber.i("Envoy upgrade Version: $envoyUpgradeVersion Envoy current Version: $currentEnvoyFirmwareVersion Minimum Version: $envoyMinimumVersionForMeters")
        // A null minimum, or current firmware at or above it, skips the prompt. IG connections
        // then go to ZalleRio validation and others to the sunlight backup check.
        if (envoyMinimumVersionForMeters != null && !EnvoyFirmwareVersion.isCurrentFirmwareGreaterThanOrEqualTo(
                currentEnvoyFirmwareVersion, envoyMinimumVersionForMeters
            )
        ) {
            // Missing or unparsable storage becomes 0F, which is below GG_MIN_FREE_SPACE and stops
            // the chain at the insufficient space dialog.
            val availableStorage = ConfigUtil.getAvailableStorage()?.parseToFloatOrNull() ?: 0F
            if (availableStorage < GG_MIN_FREE_SPACE) {
                DialogUtils.showBasicYesNoDialog(fragmentReference.get()?.activity,
                    false,
                    title = applicationContext.getString(R.string.envoy_firmware_upgrade),
                    message = applicationContext.getString(R.string.insufficient_space),
                    btnYesText = applicationContext.getString(R.string.ok))
                return
            }

            fragmentReference.get()?.activity?.let { context ->

                val title = applicationContext.getString(R.string.envoy_firmware_upgrade)
                val message = applicationContext.getString(R.string.ensemble_upgrade_required, envoyUpgradeVersion)
                val yesString = applicationContext.getString(R.string.yes_update)
                val noString = applicationContext.getString(R.string.cancel)
                // The chain does not resume from this prompt. In step 5, Yes opens
                // SelroBexFragment and asks it to show the firmware update dialog. Otherwise Yes
                // calls showFirmwareUpdateDialog on the current fragment, but only when that
                // fragment is a SelroBexFragment and the current version is known. Cancel does
                // nothing.
                DialogUtils.showBasicYesNoDialog(
                    context,
                    false,
                    title = title,
                    message = message,
                    btnYesText = yesString,
                    btnNoText = noString,
                    okCallback = {
                        // on Yes click
                        if(isStep5){
                            (context as MainActivity).addFragment(
                                SelroBexFragment.newInstance(
                                    systemData = viewModel.systemData.value,
                                    singleCall = false,
                                    wifiCallback = fragmentNavigationListener,
                                    shouldShowFirmwareUpdateDialog = true
                                ),
                                true,
                                true
                            )
                        } else {
                            if (currentEnvoyFirmwareVersion != null) {
                                (fragmentReference.get() as? SelroBexFragment)?.showFirmwareUpdateDialog()
                            }
                        }
                    },
                    cancelCallback = { },
                )

                // The suggestion is logged once the prompt is shown, with both versions turned
                // into text, so a null version is logged as null.
                ActivationLogUtils.logEnvoyUpgradeSuggestedEvent(applicationContext,
                    connectedEnvoySerialNumber,
                    currentEnvoyFirmwareVersion.toString(),
                    envoyUpgradeVersion.toString())
            }
        } else {
            performValidation(if (isConnectedToIG) PreProvisioningStep.GRID_PROFILE_VALIDATION else PreProvisioningStep.SUNLIGHT_BACKUP_CHECK)
        }
    }

    /**
     * Checks whether the IQ8 training of the user is needed before provisioning.
     */
    private fun checkForIQ8Certification() {
        fragmentReference.get()?.let { fragment ->

            //fetching other user's certified IQ8 details
            val otherUserCertifiedIq8User =
                Profile.createInstance(
                    fragment.context
                )?.otherUsersCertifiedList?.iq8CertifiedUsers?.isNotEmpty() == true

            //checking if IQ8 exists in pvs part
            val hasIQ8Pvs =
                system?.hasIQ8Pvs(applicationContext) == true

            // R3 devices on the connected Envoy send an IQ8 system with a Solrovo to the else
            // branch, which skips the training popups.
            val hasR3Devices = system?.hasAnyR3Device(fragment.context, connectedEnvoySerialNumber) == true

            // Solrovo presence is read from the Enpowers of the connected Envoy.
            val hasSolrovo = system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() ?: false
            val hasEncharge = system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() ?: false

            val isCurrentUserSelfInstaller = Profile.createInstance(
                fragment.context
            )?.userDetails?.selfInstaller == true

            val isCertifiedUser = Profile.createInstance(
                fragment.context
            )?.userDetails?.isIQ8CertifiedInstaller == true

            // Holds the ITK_IQ8_training gate; the warning branch reads the same gate again
            // directly.
            val isIQ8Certified = AbGatingManager.isAbGatedFor(fragment.context, "ITK_IQ8_training")
            val provisionTypeString = provisionType.toJson()
            Timber.i("""
                Is IQ8 AB flag true: $isIQ8Certified
                Is IQ8 Certified user: $isCertifiedUser
                Is Self Installer: $isCurrentUserSelfInstaller
                Has Certified IQ8 Users: $otherUserCertifiedIq8User
                Has IQ8 PVs: $hasIQ8Pvs
                Has Solrovo: $hasSolrovo
                Has Encharge: $hasEncharge
                Has 3dot0: $hasR3Devices
                Provision Type: $provisionTypeString
            """.trimIndent())

            // Branch order matters: a Replace provision always skips IQ8 training checks, even
            // when IQ8 PVs and an Solrovo are present.
            when {
                provisionType is ProvisionType.Replace -> {
                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }

                // For IQ8 PVs with no Solrovo or Encharge, nothing blocks here; the warning flag
                // is only recorded and validation continues.
                hasIQ8Pvs && !hasSolrovo && !hasEncharge -> {

                    // The flag is set only for a user without IQ8 certification and with no
                    // certified colleague, while the gate is on. The popup itself comes later, in
                    // the skip-training warning step.
                    if (!isCertifiedUser &&
                        !otherUserCertifiedIq8User &&
                        AbGatingManager.isAbGatedFor(fragment.context, "ITK_IQ8_training")
                    ) {
                        isIQ8WarningPopupNecessary = true
                    }

                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }

                // IQ8 PVs with an Solrovo but no R3 device need training handling; an R3 device
                // sends the flow to the else branch.
                hasIQ8Pvs && hasSolrovo && hasR3Devices.not() -> {

                    // A self-installer without IQ8 certification, under the gate, gets the
                    // blocking popup. That popup passes no continuation, so the chain stops there.
                    // Everyone else goes through the training popup, which resumes the chain from
                    // its callback.
                    if (isIQ8Certified && isCertifiedUser.not() && isCurrentUserSelfInstaller) {
                        showBlockingPopup(fragment)
                    } else {
                        showTrainingPopup(fragment)
                    }
                }
                else -> {
                    performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
                }
            }
        }
    }

    /**
     * Shows the training certificate alert for the iq8_pv certificate type and its URL. No
     * callback is passed, so the chain does not continue.
     */
    private fun showBlockingPopup(fragment: EnvoyBaseFragment) {
        val deviceType = fragment.context?.getString(R.string.iq8_pv) ?: ""

        val type = EnsembleCertificateVerification.getEnsembleCertificateType(fragment.context, deviceType)
        val certificateUrl = EnsembleCertificateVerification.getCertificateUrl(type)

        EnsembleCertificateVerification.showTrainingCertificateAlert(
            context = fragment,
            certificationType = type,
            dialogueUrl = certificateUrl,
            newSiteMode = null
        )
    }

    private fun showTrainingPopup(fragment: EnvoyBaseFragment) {
        // siteId is null when the view model holds no system. The lambda resumes the chain at the
        // PV ratio step.
        val siteId = viewModel.systemData.value?.let { SystemHelpers.getSystemIdString(it) }
        val deviceType = fragment.context?.getString(R.string.iq8_pv) ?: ""
        EnsembleCertificateVerification.checkAndHandleDeviceCertification(
            fragment,
            siteId,
            deviceType
        ) {
            performValidation(PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK)
        }
    }

    // ==============================================================================================
    // NESTED ENUM CLASS
    // ==============================================================================================

    /**
     * Defines the sequential steps in the pre-provisioning validation process.
     */
    enum class PreProvisioningStep {
        NON_ENSEMBLE_ENVOY_CHECK,
        IG_LINKED_GATEWAYS_CHECK,
        GRID_PROFILE_VALIDATION,
        ENSEMBLE_DEVICES_SCAN_CHECK,
        IQ8D_COMPATIBILITY,
        IQ8_COMPATIBILITY,
        DALVAZA_CELL_MODEM_UPDATE_CHECK,
        ENSEMBLE_3_0_ENC_ENP_COMPATIBILITY,
        ENSEMBLE_3_0_SYSTEM_SIZE_CHECK,
        ENVOY_UPGRADE_SUGGESTION,
        PROVISION_CHECK_IQ8D,
        PROVISION_CHECK_NON_IQ8D,
        SUNLIGHT_BACKUP_CHECK,
        M_SERIES_PARAMETER_CHECK,
        GRID_AND_STORAGE_DETAILS_CHECK,
        CONNECTIVITY_CHECK,
        ENSEMBLE_CERTIFICATION_CHECK,
        IQ8_CERTIFICATION_CHECK,
        PV_ENCHARGE_RATIO_CHECK,
        M_SERIES_FIRMWARE_UPDATE,
        SKIP_IQ8_TRAINING_WARNING_CHECK,
        ESUB_CHECK,
        DER_CONFIGURATION_FOR_IQ_BATTERY_3_0,
        IQ_BATTERY_OVER_SUBSCRIPTION_CHECK,
        BATTERY_MODE_CHECK,
        ENSEMBLE_R3_CERTIFICATION_CHECK,
        COMMS_KIT_UPDATE_CHECK,
        NAVIGATE_TO_PROVISION_SCREEN
    }

    /**
     * Reached after the upgrade step for non-IG gateways. For an IQ8 PV system whose connected
     * Envoy has an R2 or R3 Solrovo and no Encharge, it asks for a missing load controller or
     * load-shedding dry contact. The dialog's buttons either open the screen that adds the missing
     * part or continue to the IQ8D provision check when the gate allows.
     */
    private fun checkForSunlightBackupCheck(context: Context) {
        val siteDataManager = SiteDataManager.getInstance()
        // The site's list is only a fallback. With a system set, the stored contacts replace it,
        // even when the database returns null.
        var obteRenList = siteDataManager.site?.obteRen
        system?.let {
            obteRenList = DatabaseHelper.getInstance(applicationContext).dryContactdao()
                .fetchObteRenDetails(it.systemId.toString())
                ?.contacts
        }
        val allowProvisionSunlightBackup = AbGatingManager.isAbGatedFor(
            applicationContext,
            "ITK_Allow_Provision_Sunlight_Backup"
        )

        val allowITKUseOneLC = AbGatingManager.isAbGatedFor(
            applicationContext,
            "ITK_use_one_LC"
        )

        val countOfObteRenEnabledAsLoadShedding =
            ObteRenUtils.countOfObteRenEnabledAsLoadShedding(obteRenList)

        val loadControlScanned = LoadControlUtils.filterDeletedLoadControlKits(SiteDataManager.getInstance().site)
        val loadControllerCount = if (loadControlScanned?.size != null) loadControlScanned.size else 0
        Timber.i("[Sunlight Backup] Load Control kit size : $loadControllerCount")

        // With the ITK_use_one_LC gate on, one kit is enough. With the gate off exactly two are
        // needed, so one kit or three kits count as not scanned.
        var isLoadControlScanned = loadControllerCount > 0
        // Without the one-load-controller gate, two load control kits are required
        if (!allowITKUseOneLC) {
            isLoadControlScanned = loadControllerCount == 2
        }

        // The !! cannot fail here because the null check comes first in the same expression.
        val hasIQ8PV =
            (system != null && system!!.hasIQ8Pvs(applicationContext))
        // True when the connected Envoy has Enpowers and either the system's Solrovo type is R2 or
        // any Solrovo R3 exists in the system.
        val isConnectedEnvoyHasSolrovoR2 = system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)
            ?.isNotEmpty() == true &&
                (SystemUtils.getSolrovoTypeFromSystem(
                    context,
                    system
                ) == SolrovoType.SOLROVO_R2 || system?.hasAnySolrovoR3(context) == true)
        val isConnectedEnvoyHasEncharge =
            system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.isNotEmpty() == true

        Timber.i("[Sunlight Backup] hasIQ8PV : $hasIQ8PV, isConnectedEnvoyHasSolrovoR2 : $isConnectedEnvoyHasSolrovoR2, isConnectedEnvoyHasEncharge : $isConnectedEnvoyHasEncharge, countOfObteRenEnabledAsLoadShredding : $countOfObteRenEnabledAsLoadShedding, isLoadControlScanned : $isLoadControlScanned, allowProvisionSunlightBackup : ${allowProvisionSunlightBackup}")
        var positiveButtonActionFragment: Fragment? = null
        var positiveButtonText = "NA"
        var negativeButtonText: String

        // A missing load controller takes priority over a missing dry contact. The dialog is shown
        // only when one of them is missing, so a target fragment is always chosen whenever the
        // dialog appears.
        if (!isLoadControlScanned) {
            positiveButtonActionFragment =
                DeviceAndArrayFragment.newInstance(system)
            positiveButtonText = applicationContext.getString(R.string.add_iq_load_controller)
        } else if (countOfObteRenEnabledAsLoadShedding < 1) {
            positiveButtonActionFragment = ObteRenConfigurationFragment.newInstance(system)
            positiveButtonText = applicationContext.getString(R.string.configure_auxiliary_contact)
        }
        var positiveClick: (() -> Unit)? = null
        if (positiveButtonActionFragment != null) {
            positiveClick = {
                fragmentReference.get()?.activity?.let { ac ->
                    (ac as MainActivity).addFragment(
                        positiveButtonActionFragment,
                        addToBackStack = true,
                        animate = true
                    )
                }
            }
        }

        // Without the ITK_Allow_Provision_Sunlight_Backup gate, the continue button gets the text
        // NA and no action. The user can then only add the missing part or cancel.
        var negativeClick: (() -> Unit)? = null
        if (allowProvisionSunlightBackup) {
            negativeClick = {
                performValidation(PreProvisioningStep.PROVISION_CHECK_IQ8D)
            }
            negativeButtonText = applicationContext.getString(R.string.continue_with_provisioning)
        } else {
            negativeButtonText = "NA"
        }

        val provisionDialogText =
            if (!allowITKUseOneLC) applicationContext.getString(R.string.sunlight_backup_popup_desc_new) else applicationContext.getString(
                R.string.sunlight_backup_popup_desc
            )
        // This text is added after a blank line and made clickable; the click opens the PDF
        // screen.
        val iq8DeviceControlText: String =
            applicationContext.getString(R.string.refer_here_for_other_iq8_configurations)
        val sunlightBackupClickableMessage = SpannedString.valueOf(
            getSpannableString(provisionDialogText, iq8DeviceControlText)
        )

        // The dialog is shown only when all of these hold: IQ8 PV is present, the connected Envoy
        // has an R2 or R3 Solrovo, it has no Encharge, a load controller or a load-shedding dry
        // contact is still missing, and the system controller without battery sections apply.
        // Otherwise the flow goes straight to the IQ8D provision check.
        if (!(hasIQ8PV && isConnectedEnvoyHasSolrovoR2 && !isConnectedEnvoyHasEncharge && (!isLoadControlScanned || countOfObteRenEnabledAsLoadShedding < 1))
            || system?.shouldShowSectionsForSystemControllerWithoutBattery(context) != true
        ) {
            performValidation(PreProvisioningStep.PROVISION_CHECK_IQ8D)
        } else {
            // Button names are swapped here. btnNoText shows the add or configure text, and its
            // cancelCallback opens that screen. btnYesText shows the continue text, and okCallback
            // continues the chain. The dialog is stored so that the clickable text can dismiss it.
            fragmentReference.get()?.activity?.let { ac ->
                alertDialog = DialogUtils.showBasicYesNoDialog(
                    context = ac,
                    btnNoText = positiveButtonText,
                    btnYesText = negativeButtonText,
                    btnNeutralText = applicationContext.getString(R.string.cancel),
                    message = sunlightBackupClickableMessage,
                    okCallback = negativeClick,
                    cancelCallback = positiveClick
                )
            }
        }
    }

    /**
     * Reached from the IQ8 provision checks, or after the M-series file is found or downloaded.
     * Without an installer profile the grid and storage check is skipped and the chain goes to
     * CONNECTIVITY_CHECK.
     */
    private fun checkGridAndStorageDetails() {

        val installerProfile = Profile.createInstance(applicationContext)
        if (installerProfile != null) {
            // The run block covers a missing country: it starts the connectivity step and then
            // returns from the method.
            val countryCode = installerProfile.profileCountry ?: run {
                performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                return
            }
            // The third-party storage list and the site checks run on IO. The results return to
            // the main thread for the overload that decides the dialog.
            CoroutineScope(Dispatchers.IO).launch {
                // Get the list of third party storage devices
                val thirdPartyStorageDeviceList = systemsRepo.getThirdPartyStorageDeviceList(
                    applicationContext,
                    countryCode
                )
                // Check if the site details for third party storage are unfilled; true if the user needs to fill them
                val isThirdPartyStorageDetailsUnFilled = SiteDataManager.getInstance().site?.areThirdPartyStorageDetailsUnfilled(
                    applicationContext,
                    thirdPartyStorageDeviceList) == true

                val isGridConnectionDetailsUnFilled = SiteDataManager.getInstance().site?.areGridConnectionDetailsUnfilled() == true

                Timber.i("Grid And Storage details check -> isThirdPartyStorageDetailsUnFilled $isThirdPartyStorageDetailsUnFilled isGridConnectionDetailsUnFilled $isGridConnectionDetailsUnFilled ")

                withContext(Dispatchers.Main) {
                    // Either unfilled section asks the user to go back to step 1; otherwise the
                    // flow goes on to the connectivity check.
                    checkGridAndStorageDetails(isGridConnectionDetailsUnFilled, isThirdPartyStorageDetailsUnFilled)
                }
            }
        } else {
            performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
        }
    }

    /**
     * Reached first for IG connections. An IG needs at least two Envoys in the system; with one or
     * none the chain stops at an error dialog. Non-IG connections skip to ZalleRio validation.
     */
    private fun checkIGLinkedEnvoys() {
        fragmentReference.get()?.activity?.let { activity ->
            val envoys = system?.envoys
            // Counts every Envoy in the system, not only the ones linked to the IG.
            val hasMinEnvoys = (envoys?.size ?: 0) >= 2
            Timber.i(
                """
                    checkIGLinkedEnvoys:
                    isConnectedToIG: $isConnectedToIG
                    hasMinEnvoys: $hasMinEnvoys
                """.trimIndent()
            )
            if (isConnectedToIG) {
                if (!hasMinEnvoys) {
                    DialogUtils.showErrorDialog(
                        null, activity.getString(R.string.system_requires_two_envoys_to_provision_ig), null,
                        activity.getString(R.string.ok), null, null, null, R.color.dusty_orange, -1, false,
                        R.drawable.ic_warning, 1, false, false, null, activity.supportFragmentManager
                    )
                } else {
                    performValidation(PreProvisioningStep.CONNECTIVITY_CHECK)
                }
            } else {
                performValidation(PreProvisioningStep.GRID_PROFILE_VALIDATION)
            }
        }
    }
    //device count check
    private fun checkIfDevicesAreUnScanned() {
        fragmentReference.get()?.activity?.let { activity ->
            val devicesAssociated = system?.getDevicesAssociatedWithEnvoy(
                activity,
                connectedEnvoySerialNumber ?: ""
            )

            // An empty list goes straight on. A null list, when there is no system, falls through
            // with zero counts, shows no dialog and also goes on.
            if (devicesAssociated != null && devicesAssociated.isEmpty()) {
                performValidation(IQ8D_COMPATIBILITY)
            } else {
                // Each Pair holds the second and third values of the matching triple. A later
                // entry of the same type replaces an earlier one.
                var microInvertersCount = Pair(0, 0)
                var encharges = Pair(0, 0)
                var iqbs = Pair(0, 0)
                var acBatteries = Pair(0, 0)
                var enPowers = Pair(0, 0)

                devicesAssociated?.forEach {
                    when (it.first) {
                        DeviceType.MICRO_INVERTERS -> {
                            microInvertersCount = Pair(it.second, it.third)
                        }
                        DeviceType.ENCHARGE -> {
                            encharges = Pair(it.second, it.third)
                        }
                        DeviceType.NON_DALVAZA_PV -> {
                            iqbs = Pair(it.second, it.third)
                        }
                        DeviceType.AC_BATTERIES -> {
                            acBatteries = Pair(it.second, it.third)
                        }
                        DeviceType.SOLROVO -> {
                            enPowers = Pair(it.second, it.third)
                        }
                        else -> {}
                    }
                }

                // Only Solrovo devices and nothing else to provision
                if (enPowers.first > 0 && microInvertersCount.first < 1 && iqbs.first < 1
                    && encharges.first < 1 && acBatteries.first < 1) {
                    // The chain stops at this dialog. For example, Solrovo (2, 2) with every other
                    // pair at (0, 0) lands here.
                    DialogUtils.showErrorDialog(
                        null, activity.getString(R.string.pre_provision_no_mirco_battery_msg), null,
                        activity.getString(R.string.ok), null, null, null, -1, -1, false,
                        R.drawable.ic_warning, 1, false, false, null, activity.supportFragmentManager
                    )
                } else {
                    val shouldShowContinueProvision = shouldShowContinueProvision(
                        enPowers, microInvertersCount, encharges, iqbs, acBatteries
                    )
                    // Entries whose third count is greater than their second are listed in the
                    // dialog. If none qualify, the chain moves on without a dialog.
                    val connectedDevices =
                        devicesAssociated?.filter { it.third > it.second }
                            ?: emptyList()
                    if (connectedDevices.isNotEmpty()) {
                        Timber.i("showing PreProvisionDevicesCountCheckDialog")
                        // isIgnoreAvailable is passed through to the dialog. onAddNowAction goes
                        // back one screen, and the trailing lambda continues the chain.
                        PreProvisionDevicesCountCheckDialogFragment(
                            devicesList = connectedDevices,
                            isIgnoreAvailable = shouldShowContinueProvision,
                            onAddNowAction = { activity.onBackPressed() }
                        ) {
                            performValidation(IQ8D_COMPATIBILITY)
                        }.show(activity.supportFragmentManager, "")
                    } else {
                        performValidation(IQ8D_COMPATIBILITY)
                    }
                }
            }
        }
    }

    /**
     * Decides whether the device count dialog offers a way to continue. The first matching branch
     * wins, so the IPAMA check overrides the Solrovo rule.
     */
    private fun shouldShowContinueProvision(
        enPowers: Pair<Int, Int>,
        microInvertersCount: Pair<Int, Int>,
        encharges: Pair<Int, Int>,
        iqbs: Pair<Int, Int>,
        acBatteries: Pair<Int, Int>
    ) =
        when {
            (DeviceUtils.doesSiteBelongToIpama(
                applicationContext,
                system?.country
            ) && (system?.enchargeR35PCount(applicationContext)?: 0) < 2 && system?.areAllEnchargesR3(
                applicationContext,
                connectedEnvoySerialNumber
            ) == true) -> false

            // Arguments bind by position, so in isIgnoreButtonAvailableForDialog the encharges
            // fill iqbCount and the NON_DALVAZA_PV pair fills stringInverterCount. For the IPAMA
            // branch above, an IPAMA site with one R35P Encharge whose Encharges are all R3 gets
            // false.
            enPowers.second > 0 && enPowers.first > 0 -> isIgnoreButtonAvailableForDialog(
                microInvertersCount, encharges, iqbs, acBatteries)
            else -> true
        }

    // Shows the M-Series firmware update alert when an update is required, otherwise moves on
    private fun checkMSeriesEnsembleFirmwareUpdateRequired() {
        fragmentReference.get()?.let { fragment ->
            if (SystemUtils.isMSeriesEnsembleFirmwareUpdateRequired(system, applicationContext)) {
                // The alert's callback receives whether the positive button was pressed. Either
                // answer ends the chain in sendMSeriesUpdateAndShowConfirmation.
                DialogUtils.showMSeriesFirmwareUpdateAlert(fragment.context) {
                    sendMSeriesUpdateAndShowConfirmation(it)
                }
            } else {
                performValidation(SKIP_IQ8_TRAINING_WARNING_CHECK)
            }
        }
    }

    // check if the mseries override params file is present for provisioning
    private fun checkMSeriesParameters(context: Context) {
        // The M-series Envoy list from Constants is compared with the short form of the connected
        // part number. Only those Envoys need the Mseries_override_params.json file.
        val mSeriesEnvoy = Constants.MSeriesEnvoy.getMSeriesEnvoy(context)
        if (mSeriesEnvoy.contains(DeviceUtils.getShortPartNumber(connectedEnvoyPartNumber ?: ""))) {
            if (FileUtils.existsFile(
                    applicationContext,
                    "",
                    "Mseries_override_params.json"
                )
            ) {
                performValidation(GRID_AND_STORAGE_DETAILS_CHECK)
            } else {
                ActivationLogUtils.logErrorEvent(
                    applicationContext,
                    "m_series_profile_parameters_missing"
                )

                fragmentReference.get()?.activity?.let {
                    DialogUtils.displayConfirmation(
                        it,
                        applicationContext.getString(R.string.m_series_grid_profile_missing),
                        { di, _ ->
                            di.dismiss()
                            // Download starts getMSeriesOverrideParams. Its outcome arrives
                            // through the mSeriesParameterDownloadStatus observer, and
                            // onDownloadStatusChanged resumes the chain only on download_complete.
                            viewModel.getMSeriesOverrideParams(applicationContext)
                        },
                        { di, _ -> di.dismiss() },
                        null,
                        applicationContext.getString(R.string.download),
                        applicationContext.getString(R.string.cancel))
                }
            }
        } else {
            performValidation(GRID_AND_STORAGE_DETAILS_CHECK)
        }
    }

    /**
     * The combiner meter fetch, when needed, runs first. checkEnvoyUpgrade follows whether or not
     * that fetch succeeded.
     */
    private fun checkMeterReadings() {
        if (viewModel.shouldFetchMetersForCombiner5(system)) {
            viewModel.getMetersForCombiner5(object : SelroBexBaseRepo.StatusListener {
                override fun onComplete(isSuccess: Boolean) {
                    checkEnvoyUpgrade()
                }
            })
        } else checkEnvoyUpgrade()
    }

    /**
     * Called first with IQ8D and then with IQ8. When SystemUtils finds the PVs incompatible,
     * IQ8DUtils builds the message, and a null message means the chain moves on. A message stops
     * the chain at a dialog, except on a system that is neither single nor multi Envoy, which
     * continues.
     */
    private fun checkMicrosCompatibility(context: Context, type: String) {
        if (SystemUtils.isPvInCompatibleForProvision(
                system,
                type,
                connectedEnvoySerialNumber,
                context
            )
        ) {
            fragmentReference.get()?.activity?.let { activity ->
                val message = IQ8DUtils.QDEnvoyProvisioningCompatibleCheck(
                    activity,
                    system,
                    connectedEnvoySerialNumber,
                    type
                )
                if (message != null) {
                    // The error event id is chosen by the micros type string.
                    ActivationLogUtils.logErrorEvent(
                        activity,
                        EventIdByMicrosType.microInverterInCompatibleEventId(type),
                        message
                    )
                }
                when {
                    message != null -> {
                        // IQ8 system with unknown micro-inverters shows the unknown micros dialog unless the bypass is gated on
                        if (type == "IQ8" &&
                            SystemUtils.systemHasUnknownMicroInverters(
                                context,
                                system, connectedEnvoyPartNumber
                            )
                            && !AbGatingManager.isAbGatedFor(
                                applicationContext,
                                "ITK_IQ8_provisioning_bypass"
                            )
                        ) {
                            // The unknown micros dialog uses the parent fragment's context and is
                            // skipped when there is no parent. The chain stops either way.
                            fragmentReference.get()?.parentFragment?.let {
                                DialogUtils.showUnknownMicrosDialog(it.context)
                            }
                        } else {
                            when {
                                // A single-Envoy system stops at an error dialog that has only OK.
                                SystemUtils.isSingleEnvoy(system) ->
                                    DialogUtils.showErrorDialog(
                                        title = activity.getString(R.string.error),
                                        message = message,
                                        positiveButtonText = activity.getString(R.string.ok),
                                        fragmentManager = activity.supportFragmentManager,
                                    )
                                // On a multi-Envoy system, go_array opens
                                // MicroInverterAndArrayFragment at the last index matching the
                                // connected serial; when there is no match nothing opens. The ok
                                // button has no callback.
                                SystemUtils.isMultiEnvoySystem(system) ->
                                    DialogUtils.showBasicYesNoDialog(
                                        context = activity,
                                        btnYesText = activity?.getString(R.string.go_array),
                                        btnNoText = activity?.getString(R.string.ok),
                                        message = message,
                                        okCallback = {
                                            val indexOfConnectedEnvoy =
                                                system?.envoys?.indexOfLast { it.serialNumber == connectedEnvoySerialNumber }
                                                    ?: -1
                                            if (indexOfConnectedEnvoy != -1) {
                                                (system?.run {
                                                    activity as? MainActivity
                                                })?.addFragment(
                                                    MicroInverterAndArrayFragment
                                                        .newInstance(
                                                            system =
                                                            system!!,
                                                            navigateToArrayFragment =
                                                            true,
                                                            isMoveMicros =
                                                            false,
                                                            envoyIndex =
                                                            indexOfConnectedEnvoy
                                                        ),
                                                    addToBackStack = true,
                                                    animate = true
                                                )
                                            }
                                        }
                                    )
                                else -> nextStepAfterMicrosCompatible(type)
                            }
                        }
                    }
                    else -> {
                        nextStepAfterMicrosCompatible(type)
                    }
                }
            }
        } else {
            nextStepAfterMicrosCompatible(type)
        }
    }

    /**
     * Reached first for non-IG gateways. It gathers whether the system has more than one Envoy,
     * whether the connected Envoy differs from the Ensemble Envoy, and which Ensemble devices it
     * carries. DialogUtils decides whether to warn, and the callback routes to the IG or ZalleRio
     * step.
     */
    private fun checkNonEnsembleEnvoy() {
        fragmentReference.get()?.context?.let { context ->
            Timber.i(
                """
                Connected Envoy SN: $connectedEnvoySerialNumber
                Ensemble Envoy SN: $ensembleEnvoySerialNumber
            """.trimIndent()
            )
            val isNewSystem = (system?.envoys?.size ?: 0) > 1
            // Two null serials compare equal, so this is false when neither serial is known.
            val isNonEnsembleEnvoy = ensembleEnvoySerialNumber != connectedEnvoySerialNumber
            val hasNewSolroVoDevice =
                (system?.getEnpowersOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            val hasNewChargeDevice =
                (system?.getEnchargesOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            val hasNewExtenderDevice =
                (system?.getExtendersOfConnectedEnvoy(connectedEnvoySerialNumber)?.size ?: 0) > 0
            DialogUtils.performNonEnsembleEnvoyCheckAndThenProvision(
                context,
                system,
                isNewSystem,
                isNonEnsembleEnvoy,
                hasNewSolroVoDevice,
                hasNewChargeDevice,
                hasNewExtenderDevice
            ) {
                performValidation(
                    if (isConnectedToIG) IG_LINKED_GATEWAYS_CHECK else GRID_PROFILE_VALIDATION
                )
            }
        }
    }
    /**
     * Runs the comms kit update when the connected gateway supports it, otherwise stops any
     * running state collection and moves on from the main thread.
     */
    internal fun commsKitUpdateCheck() {

        // Without a system or a connected serial the method returns with no next step.
        val systemLocal = system ?: return
        val connectedEnvoySerialNumberLocal = connectedEnvoySerialNumber ?: return

        CoroutineScope(Dispatchers.IO).launch {
            // The minimum comms kit version is read under the ck2_version key and handed to the
            // use case.
            val pcsMinVersion = DeviceUtils.getPCSMinVersion(applicationContext, "ck2_version")
            Timber.i("#commsKitUpdate: firebaseCk2Version: $pcsMinVersion")
            val isEnsembleCommsKitSupported = SystemUtils.isEnsembleCommsKitSupported(
                systemLocal,
                applicationContext,
                connectedEnvoySerialNumberLocal
            )
            // Only a supported gateway runs the update, and the use case's final callback opens
            // the provisioning screen.
            if (isEnsembleCommsKitSupported) {
                val commsKitUpdateUseCase = CommsKitUpdateUseCase(
                    applicationContext,
                    systemLocal,
                    connectedEnvoySerialNumberLocal,
                    pcsMinVersion,
                    { performValidation(PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN) }
                )
                // Cancelling the update dialog cancels the collector job.
                commsKitUpdateDialog.onCancel = { commsKitStateCollectionJob?.cancel() }
                // The collector is a child of this IO coroutine. Every emitted state gets a new
                // CommsKitUpdateStateCollector bound to this helper, the use case and this
                // coroutine.
                commsKitStateCollectionJob = launch { commsKitUpdateUseCase.currentState.collect { state ->
                    CommsKitUpdateStateCollector(this@PreProvisionValidationFlowHelper, commsKitUpdateUseCase, this@launch).emit(state)
                } }
                // invoke is called after the collector has been launched.
                commsKitUpdateUseCase.invoke()
            } else {
                // Cancels any collection still running from an earlier supported run before moving
                // on to the provision screen.
                commsKitStateCollectionJob?.cancel()
                // Switches to the main thread before the final step, which adds a fragment.
                withContext(Dispatchers.Main) {
                    performValidation(PreProvisioningStep.NAVIGATE_TO_PROVISION_SCREEN)
                }
            }
        }
    }

    /**
     * Checks if eSub breaker errors need to be checked based on system category, a/b gating flag,
     * Solrovo R2 presence, and device inventory. Proceeds to the next validation step or shows
     * a breaker location check fragment as needed.
     */
    private fun eSubBreakerCheck() {
        Timber.d("eSubBreakerCheck started")
        // ROW systems skip the breaker check.
        if (system?.getSystemCategory(applicationContext) == SystemCategory.ROW) {
            Timber.i("Moving to next step from eSubBreakerCheck since site is ROW")
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            return
        }
        // The ITK_Disable_ESUB_ERROR_Check gate turns the check off entirely.
        val abGatingFlag = AbGatingManager.isAbGatedFor(applicationContext, "ITK_Disable_ESUB_ERROR_Check")
        Timber.d("AbGating flag for ITK_DISABLE_ESUB_ERROR_CHECK: $abGatingFlag")
        if (abGatingFlag) {
            Timber.d("ByPass error check since AbGating is enabled")
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            return
        }

        val hasAnySolrovoR2 = system?.hasAnySolrovoR2(applicationContext, connectedEnvoySerialNumber)
        // Only the first Enpower in the Envoy inventory is looked at.
        val solrovoInInventory = SiteDataManager.instance.envoyInventory?.enpowers?.firstOrNull()
            ?.apModeData?.isPresentInInventory

        val hasIqsPvs = system?.hasIQ8Pvs(applicationContext)

        Timber.d("eSubBreakerCheck hasAnySolrovoR2: $hasAnySolrovoR2, hasIQ8Pvs: $hasIqsPvs, presentInInventory: $solrovoInInventory")

        // The breaker location screen is needed only when an Solrovo R2 and IQ8 PVs are both
        // present; a null from either check counts as absent.
        if (hasAnySolrovoR2 == true && hasIqsPvs == true) {
            // A missing first Solrovo, missing AP mode data or null flag is treated the same as
            // not present in inventory, so the screen is shown.
            if (solrovoInInventory == null || solrovoInInventory == false) {
                // The breaker screen's callback pops that screen off the back stack and then
                // continues to the DER step.
                fragmentReference.get()?.let { fragment ->
                    (fragment.activity as MainActivity).addFragment(
                        IqGatewayBreakerLocationCheckFragment.newInstance(system) {
                            fragment.activity?.supportFragmentManager?.popBackStack()
                            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
                        },
                        addToBackStack = true
                    )
                }
            } else {
                performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
            }
        } else {
            performValidation(PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0)
        }

    }

    /**
     * Checks if the ENS3 certification training flow should be triggered based on system info,
     * and routes the user to the appropriate next validation step.
     */
    private fun ensembleR3CertificationCheck() {
        // Reached after the battery mode step. Worked cases for the rule below: an NA system with
        // only an R3 Encharge gives false and moves on, while any system with an R3 Solrovo gives
        // true.
        fragmentReference.get()?.let {
            val enS3TrainingABFlag = AbGatingManager.isAbGatedFor(applicationContext, "ITK_ENS3_Training")
            val isEmeaSystem = system?.isEmeaSystem(it.context) == true
            val isRowSystem = system?.isRoWSystem(it.context) == true
            val hasAnyR3Solrovo = system?.hasAnySolrovoR3(it.context, connectedEnvoySerialNumber) ?: false
            val hasAnyR3Encharge = system?.hasAnyEnChargeR3(it.context, connectedEnvoySerialNumber) ?: false
            // Kotlin binds && tighter than ||, so any R3 Solrovo triggers the check in every
            // region, while an R3 Encharge alone triggers it only for ROW or EMEA systems.
            val shouldCheckR3Cert =  (isRowSystem || isEmeaSystem) && (hasAnyR3Solrovo || hasAnyR3Encharge) || hasAnyR3Solrovo
            val isSelfInstaller = Profile.createInstance(it.context)?.userDetails?.selfInstaller == true
            // Either the NA or the ROW Ensemble 3 certification counts. A missing profile or
            // missing user details counts as not certified.
            val isR3CertifiedInstaller = Profile.createInstance(it.context)?.userDetails?.let { userDetails ->
                userDetails.isEnsemble3NaCertifiedInstaller == true || userDetails.isEnsemble3RowCertifiedInstaller == true
            } ?: false
            Timber.i(
                """
                Is ENS3 AB flag true: $enS3TrainingABFlag
                Is R3 Certified user: $isR3CertifiedInstaller
                Is Self Installer: $isSelfInstaller
                isEmeaSystem: $isEmeaSystem
                isRowSystem: $isRowSystem
                hasR3Solrovo: $hasAnyR3Solrovo
                hasR3Encharge: $hasAnyR3Encharge
                shouldCheckR3Cert: $shouldCheckR3Cert
                Provision Type: ${provisionType.toJson()}
            """.trimIndent()
            )
            // Training starts only when the gate is on, an R3 device calls for it and the user has
            // neither certification. Otherwise the comms kit step follows.
            if (enS3TrainingABFlag && shouldCheckR3Cert && !isR3CertifiedInstaller) {
                startTrainingFlow(it, this)
            } else {
                performValidation(PreProvisioningStep.COMMS_KIT_UPDATE_CHECK)
            }
        }
    }

    /**
     * Starts the ens_3_training certification flow for the view model's system id. The callback
     * resumes at COMMS_KIT_UPDATE_CHECK.
     */
    private fun startTrainingFlow(
        fragment: EnvoyBaseFragment,
        helper: PreProvisionValidationFlowHelper
    ) {
        EnsembleCertificateVerification.checkAndHandleDeviceCertification(
            fragment,
            helper.viewModel.systemData.value?.let { SystemHelpers.systemIdString(it) },
            fragment.context?.getString(R.string.ens_3_training) ?: "",
            { helper.performValidation(PreProvisioningStep.COMMS_KIT_UPDATE_CHECK) }
        )
    }

    /**
     * Creates a spannable string that combines initial text with a clickable span for
     * further action or information.
     *
     * @param initialText The text to display before the spanned text.
     * @param textToBeSpanned The text to be made clickable.
     * @return A [SpannableStringBuilder] with clickable text.
     */
    private fun getSpannableString(initialText: String, textToBeSpanned: String): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder(initialText)
        stringBuilder.append("\n\n")
        stringBuilder.append(textToBeSpanned)
        // indexOf returns the first match, so if initialText already contains textToBeSpanned the
        // span starts inside initialText.
        val startIndex: Int = stringBuilder.indexOf(textToBeSpanned, 0, false)
        // This is the index of the last character, and the span end adds one back, giving an
        // exclusive end equal to the length. For "Ab" followed by "Cd", the builder is 6
        // characters long, the start is 4 and the span runs from 4 to 6.
        val endIndex = stringBuilder.length - 1

        val closeInfoString = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Clicking dismisses the sunlight dialog stored in alertDialog and opens
                // PdfViewerProvisionFlow. The chain does not resume from here.
                fragmentReference.get()?.activity?.let {
                    alertDialog?.dismiss()
                    (it as MainActivity).addFragment(
                        PdfViewerProvisionFlow.newInstance(),
                        true,
                        true
                    ) }
            }
        }

        stringBuilder.setSpan(
            closeInfoString,
            startIndex,
            endIndex + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return stringBuilder
    }

    /**
     * Navigates the user to the Grid Profile selection screen and updates the relevant
     * grid profile parameters in the current system.
     *
     * If the Envoy reference ID is not found for the given envoy serial number, it falls
     * back to default.
     *
     **/
    private fun goToChangeZalleRioScreen () {
        Timber.i(
            """
            Select Grid Profile Triggered in ${fragmentReference.get()?.javaClass?.simpleName} with envoy Sn: $connectedEnvoySerialNumber
            connectedEnvoySerialNumber: $connectedEnvoySerialNumber
        """.trimIndent()
        )
        // Set before navigation, so that a later ZalleRio selection on the system status route
        // resumes the chain in onZalleRioResourceChanged.
        receiveZalleRio = true

        AnalyticsUtil.instance.logEvent(
            applicationContext,
            if (isStep5) "system_status_select_grid_tap"
            else "envoy_connectivity_select_grid_tap",
            null
        )
        fragmentReference.get()?.let {
            // The route follows isStep5. The Envoy list holds only the connected serial, or is
            // empty when that serial is null.
            system?.changeZalleRioParams = ChangeZalleRioParams(
                route = if (isStep5) ZalleRioRoute.SYSTEM_STATUS else ZalleRioRoute.ENVOY_CONNECTIVITY,
                envoySnList = ArrayList(listOfNotNull(connectedEnvoySerialNumber))
            )
            val refId = system?.envoys?.firstOrNull { it.serialNumber == connectedEnvoySerialNumber }?.envoyRefId
            // Fallback to default if envoyRefId not found
            val zalleRioFragment = ChangeZalleRioFragment(system, refId ?: 0)
            // This callback is a second way back into the chain, at GRID_PROFILE_VALIDATION,
            // separate from the selection observer.
            zalleRioFragment.startProvisioning = {
                performValidation(PreProvisioningStep.GRID_PROFILE_VALIDATION)
            }
            (it.activity as? MainActivity)?.let { mainActivity ->
                mainActivity.addFragment(
                    zalleRioFragment,
                    addToBackStack = true
                )
            }
        }
    }
    /**
     * Branches are tried in order on the second values. Most branches return whether any of the
     * matching first values is positive, but the stringInverter-and-iqb branch returns only
     * iqbCount.first. For example, micro (0, 4), iqb (0, 0) and acb (1, 2) miss the first two
     * branches and hit the third, which gives true from acb. When every second value is zero the
     * result is true.
     */
    private fun isIgnoreButtonAvailableForDialog(
        microInverterCount: Pair<Int, Int>,
        iqbCount: Pair<Int, Int>,
        stringInverterCount: Pair<Int, Int>,
        acbCount: Pair<Int, Int>
    ): Boolean {
        return when {
            microInverterCount.second > 0 && iqbCount.second > 0 && acbCount.second > 0 -> {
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
                iqbCount.first > 0
            }

            iqbCount.second > 0 -> {
                iqbCount.first > 0
            }

            else -> {
                true
            }
        }
    }

    /**
     * Final step of the chain. It builds the screen from viewModel.systemData rather than the
     * system field, using the IG or Envoy provision fragment. Nothing happens when either the
     * fragment or the data is missing.
     */
    private fun navigateToProvisioningScreen() {
        fragmentReference.get()?.run {
            viewModel.systemData.value?.let {
                val provisionScreen: BaseFragment = if (isConnectedToIG) {
                    IntegratedGatewayProvisionFragment.newInstance(
                        it, fragmentNavigationListener
                    )
                } else {
                    EnvoyProvisionFragment.newInstance(
                        it, fragmentNavigationListener, false
                    )
                }
                (activity as? MainActivity)?.addFragment(provisionScreen, true, true)
            }
        }
    }

    /**
     * IQ8D leads to the IQ8 check, and IQ8 leads to the 3.0 compatibility check. Any other type
     * names no next step.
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
     * Central dispatcher: every step, whether started internally or from a callback, enters here.
     * A null system or fragment is only logged, and each check handles those nulls itself. Checks
     * call back into this method synchronously, so a run with no dialogs or coroutines nests one
     * call per step on the stack.
     */
    internal fun performValidation(step: PreProvisioningStep) {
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
                fragmentReference.get()?.context ?: applicationContext, "IQ8"
            )

            PreProvisioningStep.DALVAZA_CELL_MODEM_UPDATE_CHECK -> checkCellModemUpdateIfRequired(
                fragmentReference.get()?.context
            )

            PreProvisioningStep.IQ8D_COMPATIBILITY -> checkMicrosCompatibility(
                fragmentReference.get()?.context ?: applicationContext, "IQ8D"
            )

            PreProvisioningStep.ENSEMBLE_3_0_ENC_ENP_COMPATIBILITY -> checkEnsemble3EncEnpCompatibility()
            PreProvisioningStep.ENSEMBLE_3_0_SYSTEM_SIZE_CHECK -> checkEnsemble3SystemSizeCheck()
            PreProvisioningStep.ENVOY_UPGRADE_SUGGESTION -> checkMeterReadings()
            PreProvisioningStep.SUNLIGHT_BACKUP_CHECK -> checkForSunlightBackupCheck(
                fragmentReference.get()?.context ?: applicationContext
            )

            PreProvisioningStep.PROVISION_CHECK_IQ8D -> checkConditionsForIQ8D(fragmentReference.get()?.context)
            PreProvisioningStep.PROVISION_CHECK_NON_IQ8D -> checkConditionsForNonIQ8D()
            PreProvisioningStep.M_SERIES_PARAMETER_CHECK -> checkMSeriesParameters(fragmentReference.get()?.context ?: applicationContext)
            PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK -> checkGridAndStorageDetails()
            PreProvisioningStep.CONNECTIVITY_CHECK -> checkConnectivity()
            PreProvisioningStep.ENSEMBLE_CERTIFICATION_CHECK -> checkEnsembleCertification()
            PreProvisioningStep.IQ8_CERTIFICATION_CHECK -> checkForIQ8Certification()
            PreProvisioningStep.PV_ENCHARGE_RATIO_CHECK -> checkEnchargePVRatio(
                fragmentReference.get()?.context ?: applicationContext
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

    /**
     * Either answer ends the chain. Yes queues the update request; No shows the
     * commissioning_cannot_be_completed dialog.
     */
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
            // The request is stored and a sync job is scheduled on an IO coroutine. Without a
            // connected serial nothing is queued, yet the confirmation below still shows.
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
            // The confirmation text depends on connectivity at this moment and is shown without
            // waiting for the IO work.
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

    /**
     * Called once from init. removeObservers drops every observer of these three LiveData that is
     * tied to the fragment's view lifecycle, not only this helper's, before the new ones are
     * added.
     */
    private fun setObservers() {
        fragmentReference.get()?.run {
            // Prevent the binding from any null ref errors.
            if (view == null) return
            sharedViewModel.selectedZalleRio.observe(
                viewLifecycleOwner, ::onZalleRioResourceChanged
            )

            viewModel.apply {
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

    /**
     * Only a non-null ZalleRio on the SYSTEM_STATUS route, after goToChangeZalleRioScreen set
     * receiveZalleRio, resumes the chain. Clearing the flag means later emissions of the same
     * selection do nothing.
     */
    private fun onZalleRioResourceChanged(resource: SvmZalleRioResource?) {
        resource?.let {
            val zalleRio = it.zalleRio
            val route = it.route
            //Valid Grid profile
            if (zalleRio != null) {
                if (route == ZalleRioRoute.SYSTEM_STATUS) {
                    if (receiveZalleRio) {
                        performValidation(PreProvisioningStep.ENSEMBLE_DEVICES_SCAN_CHECK)
                        receiveZalleRio = false
                    }
                } else {
                    return
                }
            }
        }
    }

    /**
     * Handles a status only when isEnvoyConStatusRequestedFromApi is true or the status is null.
     * It clears the flag and writes the value back, which notifies observers again. For a non-null
     * status that second call sees false and returns, so each request is handled once.
     */
    private fun onConnectivityStatusChanged(it: EnvoyCommunicationDeviceConnectivityStatus?) {
        if ((it?.isEnvoyConStatusRequestedFromApi) != false) {
            viewModel.selroBexStatus.value?.isEnvoyConStatusRequestedFromApi = false
            viewModel.selroBexStatus.value = viewModel.selroBexStatus.value
            viewModel.isCellularModelCheckInProgress().postValue(false)

            fragmentReference.get()?.let { fragment ->
                val status = it ?: EnvoyCommunicationDeviceConnectivityStatus()
                if (status.isAllDeviceConnectedState(isConnectedToIG, false)) {
                    onConnectivityPassed()
                } else {
                    fragment.showSelroBexInfoDialog(connectedEnvoySerialNumber, system, isConnectedToIG, status, false) { button ->
                        // The button's label picks the branch, as on the system status screen.
                        when ((button as Button).text) {
                            // Continue and ok_got_it accept the current state and go on. try_again
                            // repeats the request, and its result returns through this observer.
                            applicationContext.getString(R.string._continue), applicationContext.getString(R.string.ok_got_it) -> {
                                fragment.cellularAlertDialog?.dismiss()
                                onConnectivityPassed()
                            }
                            applicationContext.getString(R.string.try_again) -> {
                                fragment.cellularAlertDialog?.dismiss()
                                viewModel.verifyCommunicationsInfo()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every status text is shown in an alert. Only download_complete resumes the chain at the grid
     * and storage step, when the alert's button is clicked.
     */
    private fun onDownloadStatusChanged(it: String) {
        fragmentReference.get()?.context?.let { c ->
            val serialDialogClickListener =
                DialogInterface.OnClickListener { di, which ->
                    di.dismiss()
                    if (it == applicationContext.getString(R.string.download_complete)) {
                        performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
                    }
                }
            DialogUtils.displayAlert(c, null, it, null, serialDialogClickListener)
        }
    }

    /**
     * Passes whether loading text is present as the show flag, together with the text itself.
     */
    private fun onDownloadLoadingChanged(it: String?) {
        fragmentReference.get()?.activity?.let { a ->
            DialogUtils.showDialog(a, it != null, it)
        }
    }

    // ==============================================================================================
    // PRIVATE HELPER FUNCTIONS
    // ==============================================================================================

    private fun showSkipIQ8TrainingWarningPopup() {
        Timber.d("isIQ8WarningPopupNecessary : $isIQ8WarningPopupNecessary")
        if (!isIQ8WarningPopupNecessary) {
            // Skip warning, move directly to ESUB check
            performValidation(if (skipESubCheck) PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0 else PreProvisioningStep.ESUB_CHECK)
            return
        }
        // With the flag set, the chain waits for the OK button of this warning, which leads to the
        // same next step as the skip path. If the fragment is gone the chain stops.
        fragmentReference.get()?.let { fragment ->
            DialogUtils.showBasicYesNoDialog(fragment.context,
                message = fragment.context?.getString(R.string.iq8_certification_skip_warning),
                btnYesText = fragment.context?.getString(R.string.ok),
                okCallback = {
                    Timber.i("IQ8 PV - Commission Warning Popup - Ok Pressed")
                    performValidation(if (skipESubCheck) PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0 else PreProvisioningStep.ESUB_CHECK)
                }
            )
        }
    }

    /**
     * Entry point of the chain. Every connection field is reloaded from the view model on each
     * call, so a restart sees current data. startStep resumes at any step; otherwise IG
     * connections begin at the linked-gateway check and others at the non-Ensemble check.
     */
    fun start(startStep: PreProvisioningStep? = null) {
        connectedEnvoySerialNumber = viewModel.currentEnvoySerialNumber.value
        connectedEnvoyPartNumber =
            viewModel.envoyInfo.value?.device?.partNumber
        ensembleEnvoySerialNumber = viewModel.systemData.value?.ensembleEnvoySN
        system = viewModel.systemData.value
        isConnectedToIG =
            IntegratorGatewayUtils.isConnectedToIG(fragmentReference.get()?.context, system, connectedEnvoySerialNumber)
        val firstStep =
            if (isConnectedToIG) PreProvisioningStep.IG_LINKED_GATEWAYS_CHECK else PreProvisioningStep.NON_ENSEMBLE_ENVOY_CHECK

        performValidation(startStep ?: firstStep)
    }

    /**
     * Loads the stored PCS settings on IO only to log them. The chain then moves to
     * BATTERY_MODE_CHECK on the main thread.
     */
    private fun checkOverSubscriptionForIQBattery() {
        CoroutineScope(Dispatchers.IO).launch {
            val pcsDetail = DatabaseHelper.getInstance(applicationContext).pcsSettingDao()
                .getPcsDetail(system?.systemId.toString())
            withContext(Dispatchers.Main) {
                // Continue the flow once the stored PCS settings are loaded.
                if (pcsDetail != null) {
                    Timber.d("PCS settings loaded for system ${system?.systemId}")
                }
                performValidation(PreProvisioningStep.BATTERY_MODE_CHECK)
            }
        }
    }

    private fun setDefaultZalleRioToEnvoy() {
        // Sets the user's default grid profile on the connected envoy and saves the system.
        CoroutineScope(Dispatchers.IO).launch {
            // Returns at once when there is no system.
            system ?: return@launch
            system?.systemId
            // The ensemble user profile is used only when the system has an Solrovo. Otherwise the
            // non-ensemble profile is used. If no stored profile exists, the method stops without
            // saving.
            val userZalleRio = if (system?.isSystemHasSolrovo == true) {
                Utility.getEnsembleUserZalleRio(applicationContext)
            } else {
                Utility.getNonEnsembleUserZalleRio(applicationContext)
            }
            userZalleRio ?: return@launch
            system?.let {
                // Writes the profile into every matching Envoy of the system object, in place.
                it.envoys?.forEach {
                    if (it.serialNumber == connectedEnvoySerialNumber) {
                        it.zalleRioId = userZalleRio.id
                        it.zalleRioName = userZalleRio.name
                    }
                }
            }
            // When the device is offline, the same flag is passed as both offSync and sendSync.
            val isOffline = !NetworkUtility.isDeviceOnLine(applicationContext)

            val databaseUtil = DatabaseUtil()
            // update the system in local db
            databaseUtil.updateEnvoysAndSystem(
                context = applicationContext,
                systemList = system?.let { it1 -> listOf(it1) } ?: emptyList(),
                envoyList = viewModel.systemData.value?.envoys ?: mutableListOf(),
                offSync = isOffline,
                sendSync = isOffline
            ) { _, _ ->
                Timber.d("Default grid profile updated for $connectedEnvoySerialNumber")
            }
        }
    }

}
