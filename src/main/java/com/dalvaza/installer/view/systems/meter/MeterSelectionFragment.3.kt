package com.dalvaza.installer.view.systems.meter

import android.view.View

import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentMeterSelectionBinding
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.MeterEnumData.MeterEnablingMode
import com.dalvaza.installer.model.data.MeterEnumData.PhaseType
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.ScanInfo.Mapping
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity

import dagger.hilt.android.AndroidEntryPoint
import kotlin.Triple

import timber.log.Timber

@AndroidEntryPoint
class MeterSelectionFragment : BaseFragment(), BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {

    private lateinit var binding: FragmentMeterSelectionBinding
    private var activityResult: ActivityResult? = null
    private var isGuidedWorkFlowEnabled: Boolean = false
    private var isConsumptionMeterEnabledFromGuidedFlow: Boolean = false


    private var selectedPhase: PhaseType? = null
    private val system: EnSystem? = null
    private lateinit var envoyType: Mapping

    class Phase(val value: String) : Option() {
        override val uniqueId: String
            get() {
                return value
            }
        override val title: String
            get() {
                return value
            }
    }

    /*For Verify CT's Component Visibility*/
    private fun handleVerifyCTView() {
        val verifyCTView = binding.clVerifyCT
        val isDorveRaEnabledAndConfigured =
            SystemHelpers.getDorveRaValue(this)?.isEnabledAndConfigured() ?: false
        val isConsumptionMeterEnabledAndConfigured =
            meterSelectionViewModel.consumptionMeter.value?.isEnabledAndConfigured() ?: false
        // Only an explicit true counts as connected; null LiveData is treated as disconnected.
        val isPhoneEnvoyConnected = meterSelectionViewModel.isPhoneEnvoyConnected.value == true

        // The verify-CT section shows only when both production and consumption meters are enabled
        // and configured, the CT verify gate is on, and the phone is connected to the envoy.
        verifyCTView.visibility =
            if (isDorveRaEnabledAndConfigured && isConsumptionMeterEnabledAndConfigured &&
                AbGatingManager.isAbGatedFor(
                    verifyCTView.context,
                    "ITK_CT_VERIFY_Option"
                ) &&
                isPhoneEnvoyConnected
            ) {
                View.VISIBLE
            } else View.GONE
        // The listener is reattached each time this runs. Verification always starts from the
        // production meter.
        requireView().findViewById<AppCompatButton>(R.id.btnVerifyCt).setOnClickListener {
            navigateToFragment(
                VerifyCTsFragment.newInstance(
                    MeterUtils.PRODUCTION,
                    ::onVerifyCTComplete
                )
            )
        }
    }

    private fun onDorveRaSelected() {
        val dorveRa = meterSelectionViewModel.meterMap.value?.get(MeterUtils.PRODUCTION)
        // Connected: an enabled and configured meter opens its details; otherwise the setup flow
        // starts. Offline: only a meter whose status is already configured can be viewed, and any
        // other status asks for an AP-mode connection.
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION)) {
                addMeterDetailFragment(
                    1,
                    SystemHelpers.getDorveRaValue(this),
                    meterSelectionViewModel.dorveRaReading.value
                )
            } else {
                meterNavigationCheck(MeterUtils.PRODUCTION)
                addToAnalytics("set_up_production_meter")
            }
        } else {
            if (isConfigured(dorveRa?.status)) {
                addMeterDetailFragment(
                    1,
                    SystemHelpers.getDorveRaValue(this),
                    meterSelectionViewModel.dorveRaReading.value
                )
            } else {
                showSelroBexDialog(
                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                )
            }

        }
    }

    private fun onConsumptionMeterSelected() {
        val consumptionMeter = meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)
        // Same flow as production. Only the connected detail view also passes whether the
        // generator meter is configured and enabled.
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            if (meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION)) {
                addMeterDetailFragment(
                    2,
                    meterSelectionViewModel.consumptionMeter.value,
                    meterSelectionViewModel.consumptionMeterReading.value,
                    meterSelectionViewModel.isGeneratorMeterConfiguredAndEnabled()
                )
            } else {
                meterNavigationCheck(MeterUtils.CONSUMPTION)
                addToAnalytics("set_up_consumption_meter")
            }

        } else {
            if (isConfigured(consumptionMeter?.status)) {
                addMeterDetailFragment(
                    2,
                    meterSelectionViewModel.consumptionMeter.value,
                    meterSelectionViewModel.consumptionMeterReading.value
                )
            } else {
                showSelroBexDialog(
                    getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
                )
            }
        }
    }

    /**
     * Checks if meter is enabled by looking at the meterData.status
     * If the meter doesn't exist, return null
     */
    fun isMeterEnabled(meterType: String): Boolean? {
        val meter = meterSelectionViewModel.meterMap.value?.get(meterType)
        return meter?.let {
            return@let it.status == EnStatus.ENABLED || it.status == EnStatus.NORMAL
        }
    }

    /*
     * Logs a meter status event as enabled or disabled
     */
    private fun logMeterStatusEvent(
        eventName: String,
        state: Triple<Boolean, Boolean, String>
    ) {
        // Any third value other than the localized "disabled" string is logged as enabled.
        val statusMessage = if (state.third == getString(R.string.disabled)) {
            "disabled"
        } else {
            "enabled"
        }
        ActivationLogUtils.logSimpleStatusEvent(context, eventName, statusMessage)
    }


    private val meterConfigResultListener =
        fun(activityResult: ActivityResult) {
            // Only stores the result; it is read elsewhere.
            this.activityResult = activityResult
        }

    private fun meterNavigationCheck(meterType: String) {
        // Navigation is ignored while another fragment is above this one, so repeated taps or late
        // callbacks can't stack wizards.
        if (!isFragmentOnTop) {
            Timber.i("Fragment is not on Top..")
            return
        }
        val maxPhaseCountFromMeter: Int
        val meterResponse: MeterResponse?
        val stringId: String
        if (meterType == MeterUtils.PRODUCTION) {
            meterResponse = SystemHelpers.getDorveRaValue(this)
            stringId = getString(R.string.production_enable_meter)
            // A missing meter or phaseMode gives 1, so PhaseType.from receives a one-phase count.
            maxPhaseCountFromMeter =
                meterSelectionViewModel.dorveRa.value?.phaseMode?.phaseCount ?: 1

        } else if (meterType == MeterUtils.CONSUMPTION) {
            meterResponse = meterSelectionViewModel.consumptionMeter.value
            stringId = getString(R.string.consumption_enable_meter)
            maxPhaseCountFromMeter =
                meterSelectionViewModel.consumptionMeter.value?.phaseMode?.phaseCount ?: 1
        } else {
            // Any meter type other than production or consumption skips all gating and dialogs and
            // starts a two-phase normal configuration.
            startConfiguration(meterType, MeterEnablingMode.NORMAL, PhaseType.PHASE_TWO)
            return
        }

        // The three flags come from getMeterNavigationPreConditions; together with the IG
        // connection they decide the default phase and which branch runs.
        val (hasSubscription, isVariantEligibleForSkip, hasSkippableCTMeter) =
            getMeterNavigationPreConditions(meterType)

        val isConnectedToIG =
            IntegratorGatewayUtils.isConnectedToIG(
                context,
                system,
                meterSelectionViewModel.currentEnvoySerialNumber.value
                    ?: SiteDataManager.getInstance()
                        .connectedEnvoySerial
            )
        // Precedence matters: a variant eligible for skip forces three-phase even when a skippable
        // CT meter or an IG connection would suggest two-phase. When none of these hold the phase
        // stays null and each branch below picks its own fallback.
        val selectedPhase = when {
            isVariantEligibleForSkip -> PhaseType.PHASE_THREE
            hasSkippableCTMeter -> PhaseType.PHASE_TWO
            isConnectedToIG -> PhaseType.PHASE_TWO
            else -> null
        }
        Timber.i(
            "#meterSelection: By default phase selected ($meterType): ${selectedPhase?.value}"
        )

        // An IG connection with the consumption meter always goes through the enabling dialog,
        // ahead of the subscription check, so a subscription never skips that dialog here.
        if (isConnectedToIG && meterType == MeterUtils.CONSUMPTION) {
            // Fallback order is the preset phase, then the phase derived from the envoy and meter
            // response, then single phase if that count maps to no PhaseType.
            val type = selectedPhase ?: PhaseType.from(
                DeviceUtils.getMaxMeterPhaseForEnvoy(
                    this.context,
                    meterResponse
                )
            ) ?: PhaseType.PHASE_ONE
            showMeterEnablingDialog(type, meterType, stringId)
        } else if (hasSubscription) {
            // With a subscription, configuration starts at once. The phase falls back to the
            // meter's own phaseMode count, which defaults to 1 when the meter or its phaseMode is
            // missing.
            startConfiguration(
                meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                    maxPhaseCountFromMeter
                )
            )
        } else if (!envoyType.canChangePhase) {
            if (AbGatingManager.isAbGatedFor(activity, "ITK_Mandate_Meter_Wizard")) {

                if (MeterUtils.shouldShowSkipOption(activity, meterType)) {
                    val type = selectedPhase ?: PhaseType.from(
                        DeviceUtils.getMaxMeterPhaseForEnvoy(
                            this.context,
                            meterResponse
                        )
                    ) ?: PhaseType.PHASE_ONE
                    showMeterEnablingDialog(type, meterType, stringId)
                } else {
                    startConfiguration(
                        meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                            maxPhaseCountFromMeter
                        )
                    )
                }
            } else {
                val type = selectedPhase ?: PhaseType.from(
                    DeviceUtils.getMaxMeterPhaseForEnvoy(
                        this.context,
                        meterResponse
                    )
                ) ?: PhaseType.PHASE_ONE
                showMeterEnablingDialog(type, meterType, stringId)
            }
        } else if (AbGatingManager.isAbGatedFor(activity, "ITK_Mandate_Meter_Wizard")) {
            if (MeterUtils.shouldShowSkipOption(activity, meterType)) {
                selectedPhase?.let {
                    showMeterEnablingDialog(it, meterType, stringId)
                } ?: run {
                    // Seeds the field so the phase picker opens with single phase chosen. Note
                    // that the local selectedPhase shadows this field; only this.selectedPhase
                    // persists.
                    this.selectedPhase = PhaseType.PHASE_ONE
                    showPhaseSelectionDialog(meterType)
                }
            } else {
                startConfiguration(
                    meterType, MeterEnablingMode.NORMAL, selectedPhase ?: PhaseType.from(
                        maxPhaseCountFromMeter
                    )
                )
            }
        } else {
            selectedPhase?.let {
                showMeterEnablingDialog(it, meterType, stringId)
            } ?: run {
                this.selectedPhase = PhaseType.PHASE_ONE
                showPhaseSelectionDialog(meterType)
            }
        }
    }


    private fun navigateToFragment(fragment: BaseFragment) {
        (activity as? MainActivity)?.let { parentActivity ->
            Timber.i("Moving to fragment ${fragment.javaClass.simpleName}")
            parentActivity.addFragment(fragment, true, true)
        } ?: Timber.e("Could not move to fragment as parent activity is not attached/destroyed")
    }

    private fun onGeneratorMeterSelected(): Boolean {
        val consumptionMeterData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.CONSUMPTION)
        val generatorMeterData = meterSelectionViewModel.meterMap.value?.get(MeterUtils.GENERATOR)
        Timber.i("#meterSelection: onGeneratorMeterSelected: ConsumptionMeter Data -> ${consumptionMeterData.toJson()}")
        // An already enabled generator meter opens its details, using the consumption meter data,
        // before any connectivity check, so this also works offline.
        if (generatorMeterData?.status == EnStatus.ENABLED || generatorMeterData?.status == EnStatus.NORMAL) {
            Timber.i("#meterSelection: #guidedworkflow Generator Meter is already enabled.")
            addMeterDetailFragment(
                3,
                meterSelectionViewModel.consumptionMeter.value,
                meterSelectionViewModel.consumptionMeterReading.value,
                meterSelectionViewModel.isGeneratorMeterConfiguredAndEnabled()
            )
            return false
        }
        if (meterSelectionViewModel.isPhoneEnvoyConnected.value == true) {
            // The generator needs a consumption meter first. A consumption meter that was just
            // enabled in the guided workflow passes even if the map status hasn't refreshed yet.
            if (consumptionMeterData?.status != EnStatus.NORMAL &&
                consumptionMeterData?.status != EnStatus.ENABLED && !(isGuidedWorkFlowEnabled && isConsumptionMeterEnabledFromGuidedFlow)
            ) {
                context?.let {
                    AlertDialog.Builder(it).setMessage(R.string.please_configure_consumption_meter_before_generator_meter)
                        .setPositiveButton(R.string.ok_got_it, null).show()
                }
                ActivationLogUtils.logInfoPopupEvent(
                    context,
                    title = null,
                    getString(R.string.please_configure_consumption_meter_before_generator_meter)
                )

                return false
            }
            val isEssInProgress = meterSelectionViewModel.isFirmwareUpdateInProgress.value
            val solrovoSwVersionCheck = meterSelectionViewModel.isSolrovoSWMinVersionMet()
            Timber.i(
                "#generatorMeter: " + """
                    Is Ess in progress: $isEssInProgress
                    Solrovo Minimum Version Met: $solrovoSwVersionCheck
                """.trimIndent()
            )


            // An ESS firmware update in progress, reported by either the view model or the site
            // data, blocks the generator wizard. The estimate falls back to the site data when the
            // view model has none.
            if (meterSelectionViewModel.isFirmwareUpdateInProgress.value == true || SiteDataManager.getInstance().essInProgressDetails.first == true) {
                var estimatedTimeForEssFwUpgrade = meterSelectionViewModel.firmwareUpdateEstimatedTime.value
                if(estimatedTimeForEssFwUpgrade == null) {
                    estimatedTimeForEssFwUpgrade = SiteDataManager.getInstance().essInProgressDetails.second
                }
                Timber.i("#meterSelection: Meter Selection Displaying popup saying ESS upgrade in Progress: $estimatedTimeForEssFwUpgrade")
                val message =
                    requireContext().let { context ->
                        if (estimatedTimeForEssFwUpgrade == "" || estimatedTimeForEssFwUpgrade == getString(
                                R.string.na
                            )
                        ) {
                            context.getString(R.string.ess_inprogress_generator_ct_message_without_time)
                        } else {
                            context.getString(R.string.ess_inprogress_generator_ct_message)
                        }
                    }
                DialogUtils.showFirmwareUpdateProgressDialog(
                    requireContext(),
                    message,
                    estimatedTimeForEssFwUpgrade,
                    { _, _ -> }
                )
                return false
            }
            // After the user dismisses this dialog the ensemble inventory is refetched, so the
            // version check can pass on the next tap.
            if (!meterSelectionViewModel.isSolrovoSWMinVersionMet()) {
                DialogUtils.showBasicDialog(
                    requireContext(),
                    null,
                    getString(R.string.solrovo_software_not_up_to_date_message_for_generator),
                    getString(R.string.ok),
                    null,
                    { _, _ -> meterSelectionViewModel.fetchEnsembleInventory() }
                )
                return false
            }
            Timber.i("#meterSelection: Navigated to Generator meter Wizard")
            // The generator wizard always starts in single-phase normal mode. A true return means
            // navigation happened; every blocking path returns false.
            startGeneratorMeterActivity(MeterEnablingMode.NORMAL, PhaseType.PHASE_ONE)
            return true
        } else {
            showSelroBexDialog(
                getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_with_meter_configuration)
            )
            return false
        }
    }

}
