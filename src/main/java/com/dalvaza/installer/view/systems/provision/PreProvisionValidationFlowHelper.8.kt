package com.dalvaza.installer.view.systems.provision

import android.content.Context
import android.content.DialogInterface
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.Version
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ProvisionType
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.FragmentNavigationListener
import com.dalvaza.installer.view.sitelisting.SystemsRepo
import com.dalvaza.installer.view.systems.EnvoyBaseFragment
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
import com.dalvaza.installer.view.systems.provision.commskitupdate.CommsKitUpdateDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.lang.ref.WeakReference

@StabilityInferred(parameters = 0)
class PreProvisionValidationFlowHelper(
    val fragmentReference: WeakReference<EnvoyBaseFragment>,
    val applicationContext: Context,
    val viewModel: SelroBexBaseViewModel<SelroBexBaseRepo>,
    provisionSVM: ZalleRioSharedViewModel,
    val isStep5: Boolean = false,
    val skipESubCheck: Boolean = false,
    val currentEnvoyFirmwareVersion: Version,
    isEnsemble: Boolean = false,
    provisionType: ProvisionType = ProvisionType.All,
    val fragmentNavigationListener: FragmentNavigationListener? = null,
    skipConnectivity: Boolean = false,
    skipVersionCheck: Boolean = false
) {

    private var connectedEnvoyPartNumber: String? = null
    private var connectedEnvoySerialNumber: String? = null
    private var ensembleEnvoySerialNumber: String? = null
    internal var isConnectedToIG: Boolean = false
    private var isIQ8WarningPopupNecessary: Boolean = false
    internal var system: EnSystem? = null

    internal val commsKitCheckInProgressDialog: CommsKitCheckInProgressDialog by lazy {
        CommsKitCheckInProgressDialog()
    }

    internal val commsKitUpdateDialog: CommsKitUpdateDialog by lazy {
        CommsKitUpdateDialog()
    }

    private val systemsRepo: SystemsRepo by lazy {
        SystemsRepo()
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

    // ==============================================================================================
    // PRIVATE HELPER FUNCTIONS
    // ==============================================================================================

    private fun showSkipIQ8TrainingWarningPopup() {
        // Both paths below lead to the same next step. When the skip-ESUB option is set,
        // ESUB_CHECK is passed over and the flow goes straight to the DER configuration step for
        // IQ Battery 3.0.
        Timber.d("isIQ8WarningPopupNecessary : $isIQ8WarningPopupNecessary")
        if (!isIQ8WarningPopupNecessary) {
            // Skip warning, move directly to ESUB check
            performValidation(if (skipESubCheck) PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0 else PreProvisioningStep.ESUB_CHECK)
            return
        }
        // If the fragment has already been collected, no dialog is shown and the flow stops here,
        // because performValidation is only called from the OK callback.
        fragmentReference.get()?.let { fragment ->
            DialogUtils.showBasicYesNoDialog(fragment.context,
                bodyMessage = fragment.context?.getString(R.string.iq8_certification_skip_warning),
                positiveButtonText = fragment.context?.getString(R.string.ok),
                positiveButtonCallback = {
                    Timber.i("IQ8 PV - Commission Warning Popup - Ok Pressed")
                    performValidation(if (skipESubCheck) PreProvisioningStep.DER_CONFIGURATION_FOR_IQ_BATTERY_3_0 else PreProvisioningStep.ESUB_CHECK)
                }
            )
        }
    }

    /**
     * Entry point. Reads the envoy serial, part number, ensemble envoy serial and system from the
     * view model's current values, so those values must already be loaded before this call. A
     * non-null startStep resumes the flow at that step and skips the IG-based choice of first
     * step.
     */
    fun start(startStep: PreProvisioningStep? = null) {
        connectedEnvoySerialNumber = viewModel.currentEnvoySerialNumber.value
        connectedEnvoyPartNumber =
            viewModel.envoyInfo.value?.device?.partNumber
        ensembleEnvoySerialNumber = viewModel.systemData.value?.ensembleEnvoySN
        system = viewModel.systemData.value
        isConnectedToIG =
            IntegratorGatewayUtils.isConnectedToIG(fragmentReference.get()?.context, system, connectedEnvoySerialNumber)
        // When the connected envoy is reached through an Integrator Gateway, the flow starts with
        // the linked-gateways check instead of the non-ensemble envoy check.
        val firstStep =
            if (isConnectedToIG) PreProvisioningStep.IG_LINKED_GATEWAYS_CHECK else PreProvisioningStep.NON_ENSEMBLE_ENVOY_CHECK

        performValidation(startStep ?: firstStep)
    }

    private fun checkOverSubscriptionForIQBattery() {
        // The PCS lookup is a database read, so it runs on IO. The flow then continues on Main,
        // because performValidation can show dialogs. BATTERY_MODE_CHECK is reached whether or not
        // a PCS record exists.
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
            // With no system loaded, nothing is written and the grid profile is left unchanged.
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
                // Only the envoy whose serial matches the connected envoy is updated. Other envoys
                // in the system keep their current grid profile.
                it.envoys?.forEach {
                    if (it.serialNumber == connectedEnvoySerialNumber) {
                        it.zalleRioId = userZalleRio.id
                        it.zalleRioName = userZalleRio.name
                    }
                }
            }
            // Offline saves are flagged for offline storage and validation. Online saves skip
            // both.
            val isOffline = !NetworkUtility.isDeviceOnLine(applicationContext)

            val databaseUtil = DatabaseUtil()
            // update the system in local db
            databaseUtil.updateEnvoysAndSystem(
                appCtx = applicationContext,
                list = system?.let { it1 -> listOf(it1) } ?: emptyList(),
                envoyList = viewModel.systemData.value?.envoys ?: mutableListOf(),
                isSaveOffline = isOffline,
                runValidation = isOffline
            ) {
                Timber.d("Default grid profile updated for $connectedEnvoySerialNumber")
            }
        }
    }


    private companion object {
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
}
