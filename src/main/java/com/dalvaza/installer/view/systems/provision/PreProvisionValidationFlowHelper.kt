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

class PreProvisionValidationFlowHelper(
    val fragmentReference: WeakReference<EnvoyBaseFragment>,
    private val applicationContext: Context,
    private val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    private val sharedViewModel: ZalleRioSharedViewModel,
    private val isStep5: Boolean,
    private val skipESubCheck: Boolean,
    private val currentEnvoyFirmwareVersion: Version?,
    private val isFirmwareUpgradeForIQ7GPLCScan: Boolean,
    private val provisionType: ProvisionType,
    private val fragmentNavigationListener: FragmentNavigationListener?,
    private val isIQ8ModelMForPLCScan: Boolean,
    private val isIQ8PForPLCScan: Boolean
) {
    private var system: EnSystem? = null

    private var ensembleEnvoySerialNumber: String? = null
    private var connectedEnvoySerialNumber: String? = null
    private var connectedEnvoyPartNumber: String? = null
    private var isConnectedToIG: Boolean = false
    private var isIQ8WarningPopupNecessary: Boolean = false
    private var commsKitStateCollectionJob: Job? = null
    /**
     * This is created on first use, so building the helper does not create the repository.
     */
    private val systemsRepo by lazy { DalvazaSystemsRepo() }
    private var alertDialog: AlertDialog? = null
    private var receiveZalleRio = true
    /**
     * These dialogs are built on first access and reused for the lifetime of this helper.
     */
    private val commsKitCheckInProgressDialog by lazy {
        DialogUtils.getCommsKitCheckProgressDialog()
    }

    private val commsKitUpdateDialog by lazy {
        DialogUtils.getCommsKitUpdateProgressDialog()
    }

    /**
     * Observers are registered at construction, so they are live before any validation step runs.
     */
    init {
        setObservers()
    }

    fun alertIfNotValidZalleRioBeforeProvisioning(zalleRioIdList: List<String>) {
        // Nothing is shown once the fragment has been collected.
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
                DialogUtils.showBasicYesNoDialog(
                    envoyBaseFragment.context,
                    message = applicationContext.getString(R.string.grid_profile_not_set_for_envoy_warning_3),
                    negativeButtonStringId = applicationContext.getString(R.string.other_),
                    neutralButtonStringId = applicationContext.getString(R.string.cancel),
                    onNegativeButtonClickListener = {
                        goToChangeZalleRioScreen()
                    }
                )
            } else {
                DialogUtils.showBasicYesNoDialog(
                    envoyBaseFragment.context,
                    message = applicationContext.getString(R.string.grid_profile_not_set_for_envoy_warning_2)
                        .format(zalleRioToShow?.name ?: ""),
                    positiveButtonStringId = applicationContext.getString(R.string.default_profile),
                    negativeButtonStringId = applicationContext.getString(R.string.other_),
                    neutralButtonStringId = applicationContext.getString(R.string.cancel),
                    onPositiveButtonClickListener = {
                        setDefaultZalleRioToEnvoy()
                    },
                    onNegativeButtonClickListener = {
                        goToChangeZalleRioScreen()
                    }
                )
            }
        }
    }

    private fun batteryModeCheck() {
        if (SystemUtils.isBatteryModeSupported(applicationContext, system)) {
            // Only EXPORT_ONLY and IMPORT_ONLY let the flow advance. Any other status stops here
            // until the user configures battery mode, and Configure replaces the stack with site
            // configuration as the home root.
            when (Utility.getBatteryModeStatus(system?.batteryMode)) {
                Constants.BatteryModeStatus.EXPORT_ONLY, Constants.BatteryModeStatus.IMPORT_ONLY -> {
                    Timber.i("Battery Mode: PreProvisionFlow Battery Mode Configured")
                    performValidation(PreProvisioningStep.ENSEMBLE_R3_CERTIFICATION_CHECK)
                }

                else -> {
                    Timber.i("Battery Mode: PreProvisionFlow Battery Mode Not supported")
                    fragmentReference?.get()?.let { envoyBaseFragment ->
                        DialogUtils.showBasicYesNoDialog(
                            host = envoyBaseFragment.context,
                            message = envoyBaseFragment.context?.getString(R.string.please_configure_battery_mode),
                            positiveButtonStringId = envoyBaseFragment.context?.getString(R.string.configure),
                            negativeButtonStringId = envoyBaseFragment.context?.getString(R.string.cancel),
                            onPositiveButtonClickListener = {
                                fragmentReference.get()?.activity?.let { activity ->
                                    (activity as? MainActivity)?.addFragment(
                                        fragment = SiteConfigurationFragment.newInstance(system),
                                        showBottomSheet = false,
                                        isAddAsRoot = true,
                                        nextSelectedTab = MainActivity.Tab.HOME
                                    )
                                }
                            }
                        )
                    }
                }
            }
        } else {
            // When battery mode is unsupported, the check is skipped and the flow goes straight on
            // to the R3 certification step.
            Timber.i("Battery Mode: PreProvisionFlow Battery Mode Not supported")
            performValidation(PreProvisioningStep.ENSEMBLE_R3_CERTIFICATION_CHECK)
        }
    }

    // Checkpoint for validating grid profile ID's
    private fun checkAndValidateZalleRio() {
        fragmentReference?.get()?.context?.let { context ->
            val hasSolrovo = (system?.expSolrovoCount ?: 0) > 0
            // On the gateway branch the lookup uses integratorGateways, otherwise envoys, both
            // matched by connectedEnvoySerialNumber. If no device with that serial is in the
            // system, the whole check returns silently with no dialog and no next step.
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
            // A null grid profile name counts as not WHB, so a missing name never blocks the flow
            // here.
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
                    positiveButtonStringId = applicationContext.getString(R.string.ok)
                )
            } else {
                // The follow-up check runs on a new IO scope that no job is kept for, so it is not
                // cancelled with the fragment. Anything it touches in the UI has to be posted back
                // to the main thread.
                CoroutineScope(Dispatchers.IO).launch {
                    checkAndValidateZalleRioCoroutine(zalleRioId, this@PreProvisionValidationFlowHelper)
                }
            }
        }
    }

    private fun checkCellModemUpdateIfRequired(context: Context?) {

        // Checks whether the cell modem type has to be set up

        context?.let {
            // A null firmware version skips the cell modem prompt, so the stored type is reset.
            // Both branches end at ENVOY_UPGRADE_SUGGESTION, but the prompt branch waits for the
            // user to pick a type.
            if (currentEnvoyFirmwareVersion != null && SystemUtils.isDalvazaCellModemCheckRequired(
                    context = context,
                    system = this.system,
                    envoyFirmwareVersion = currentEnvoyFirmwareVersion.version,
                    connectedEnvoySerialNumber
                )
            ) {
                DialogUtils.showCellModemTypeDialog(
                    context,
                    object : cellModemTypeListener {
                        override fun onCellModemTypeSelected(type: CellModemType) {
                            Timber.i("CellModem Type Selected : $type")
                            SiteDataManager.getInstance().setCellModemType(type)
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

    private fun checkConditionsForIQ8D(context: Context?) {
        if (
            IQ8DUtils.hasIQ8D(
                context,
                system,
                connectedEnvoyPartNumber
            )
        ) {

            // Continue advances to the non-IQ8D check. Cancel only dismisses the dialog, which
            // ends the flow.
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
                    positiveButtonLabel = applicationContext.getString(R.string._continue),
                    negativeButtonLabel = applicationContext.getString(R.string.cancel),
                    isLinkify = false
                )
            }
        } else {
            performValidation(PreProvisioningStep.PROVISION_CHECK_NON_IQ8D)
        }
    }

    /**
     * The order matters: the IQ8 PV check is tested before the ensemble envoy check. So a system
     * that matches both goes to grid and storage details, not the M series check.
     */
    private fun checkConditionsForNonIQ8D() {
        if (
            system?.hasIQ8Pvs(
                applicationContext,
                connectedEnvoyPartNumber
            ) == true
        ) {
            // When IQ8 PV provisioning is restricted, the flow stops without any further step from
            // here.
            if (SystemUtils.shouldRestrictIQ8PVProvision(applicationContext, system)) {
                return
            }
            performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
        } else if (system?.isConnectedEnvoyEnsembleEnvoy(
                connectedEnvoySerialNumber,
                applicationContext
            ) == true
        ) {
            performValidation(PreProvisioningStep.M_SERIES_PARAMETER_CHECK)
        } else {
            performValidation(PreProvisioningStep.GRID_AND_STORAGE_DETAILS_CHECK)
        }
    }
}
