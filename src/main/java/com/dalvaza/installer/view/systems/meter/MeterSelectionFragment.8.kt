package com.dalvaza.installer.view.systems.meter

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutMeterPhaseSelectionDialogBinding
import com.dalvaza.installer.integratorgateway.IntegratorGatewayUtils
import com.dalvaza.installer.model.data.EnStatus
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterData
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.ScanInfo
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.model.data.devices.Envoy
import com.dalvaza.installer.model.data.envoy.MeterResponse
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterConfigActivity
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

// This file is an excerpt of the MeterSelectionFragment class. It covers the phase selection
// dialog, its radio and click handlers, and the navigation into the meter configuration screens.
// Members declared elsewhere in the class that this excerpt uses:
// private fun askForEnablingMode(titleView: View, meterType: String)
// private fun getMeterNavigationPreConditions(meterType: String): Triple<Boolean, Boolean, Boolean>
// private fun shouldHideExpertModeForMeters(meterType: String): Boolean
// private fun startZalriZoActivity(meterEnablingMode: MeterEnumData.MeterEnablingMode, type: MeterEnumData.PhaseType)
// val meterSelectionViewModel: MeterSelectionViewModel
@AndroidEntryPoint
class MeterSelectionFragment : BaseFragment(),
    BottomOptionsSheet.BottomOptionsSelected<MeterSelectionFragment.Phase> {
    private val system: EnSystem? = null
    private var isNoPVSystem = false
    private var hostActivity: MainActivity? = null
    private val dataList = ArrayList<Envoy>()
    private lateinit var envoyType: ScanInfo.Mapping
    private var enablingMode = MeterEnumData.MeterEnablingMode.NORMAL
    private var selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
    private lateinit var meterConfigResultListener: ActivityResultLauncher<Intent>
    private var alertDialogForPhase: AlertDialog? = null
    private var isGuidedWorkFlowEnabled = false


    class Phase(val value:String) : Option(){

        override fun getTitle(): String {
            return value
        }

        override val uniqueId: String
            get() = value

    }

    private fun showPhaseSelectionDialog(meterType: String) {
        // The non-null dialog reference doubles as the "already showing" guard; the click handlers
        // clear it after dismiss, or the dialog could never be shown again.
        if (alertDialogForPhase != null) {
            Timber.i("#meterSelection: showPhaseSelectionDialog not to be shown as it's visible")
            return
        }
        // Any meter type other than consumption or production, including generator, is labelled as
        // a storage meter here.
        val meterTypeInfo: String = if (meterType == MeterUtils.CONSUMPTION) {
            getString(R.string.consumption_meter)
        } else if (meterType == MeterUtils.PRODUCTION) {
            getString(R.string.production_meter)
        } else {
            getString(R.string.storage_meter)
        }

        val phaseSelectionLayoutBinding = LayoutMeterPhaseSelectionDialogBinding.inflate(layoutInflater)
        phaseSelectionLayoutBinding.tvMeterInfo.text = meterTypeInfo

        // show/hide ui
        phaseSelectionLayoutBinding.btnYesWizard.apply {
            isVisible = true
            setOnClickListener { v -> dispatchPhaseOptionClickSecond(this@MeterSelectionFragment, meterType, v) }
        }

        phaseSelectionLayoutBinding.btnNoExpert.apply {
            isVisible = true
            setOnClickListener { v -> onExpertPhaseOptionClicked(this@MeterSelectionFragment, meterType, v) }
        }

        // When expert mode is hidden the wizard button is relabelled to a plain continue, since it
        // becomes the only choice.
        val shouldHideExpertMode = shouldHideExpertModeForMeters(meterType)
        if (shouldHideExpertMode) {
            phaseSelectionLayoutBinding.btnYesWizard.text = getString(R.string._continue)
        }
        phaseSelectionLayoutBinding.tvDesc.isVisible = !shouldHideExpertMode
        phaseSelectionLayoutBinding.btnNoExpert.isVisible = !shouldHideExpertModeForMeters(meterType)
        // ROW sites default to three phases; the production meter's phase mode overrides the default
        var maxPhase = if (system?.getSystemCategory(context) == SystemCategory.ROW) 3 else 1
        (SystemHelpers.getDorveRaValue(this@MeterSelectionFragment) as MeterResponse?)?.phaseMode?.let {
            maxPhase = it.phaseCount
        }
        Timber.i("#meterSelection: phase selection dialog will be shown => maxPhase: $maxPhase")
        // The listener is attached before the default check, so selectedPhase is set to PHASE_ONE
        // through the same path as a user selection. Checking first would leave selectedPhase at
        // whatever the previous dialog left.
        phaseSelectionLayoutBinding.rgPhaseType.setOnCheckedChangeListener { group, checkedId ->
            dispatchPhaseRadioChecked(this@MeterSelectionFragment, group, checkedId)
        }
        phaseSelectionLayoutBinding.rgPhaseType.check(R.id.rbPhaseOne)
        showPhases(phaseSelectionLayoutBinding.rgPhaseType, maxPhase, meterType)
        askForEnablingMode(phaseSelectionLayoutBinding.root, meterType)
    }

    private fun showPhaseSelectionSection(meterType: String) {
        // The whole phase section is hidden only when none of production, consumption or storage
        // CT is enabled and configured; one configured meter is enough to show it.
        if (!meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION) &&
            !meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION) &&
            !meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT)
        ) {
            view?.findViewById<ConstraintLayout>(R.id.clPhaseSelection)?.apply {
                isVisible = false
            }
        } else {
            view?.findViewById<ConstraintLayout>(R.id.clPhaseSelection)?.apply {
                isVisible = true
            }
        }

        // Meter types other than these three leave the per-meter phase rows untouched.
        when (meterType) {
            MeterUtils.PRODUCTION -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvProductionPhase),
                    requireView().findViewById(R.id.tvProductionChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.PRODUCTION), meterType
                )
            }
            MeterUtils.CONSUMPTION -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvConsumptionPhase),
                    requireView().findViewById(R.id.tvConsumptionChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.CONSUMPTION), meterType
                )
            }
            MeterUtils.STORAGE_CT -> {
                showProductionSelectionPhase(
                    requireView().findViewById(R.id.tvStoragePhase),
                    requireView().findViewById(R.id.tvStorageChange),
                    meterSelectionViewModel.isEnabledAndConfigured(MeterUtils.STORAGE_CT), meterType
                )
            }
        }
    }

    /**
     * Show the phases in the radio button.
     * For EMEA 3P meter support, if the production meter is enabled with more than one phase,
     * the first two radio buttons are hidden and Phase 3 is checked.
     * Otherwise the radio buttons for up to maxPhase phases are made visible.
     * @param rgPhaseType represents RadioGroup in which the radio buttons has been added
     * @param maxPhase represents count of phases in which radio buttons should be visible
     */
    private fun showPhases(rgPhaseType: RadioGroup, maxPhase: Int, meterType: String) {
        // Radio group child positions shown for each phase count
        val phaseList = arrayOf(0, 2, 3)

        // EMEA Standard Meter Setting
        if (MeterUtils.isEmea3PMeterSupportAvailable(context, meterType)) {
            val value = meterSelectionViewModel.meterMap.value as Map<String, MeterData>?
            val status: EnStatus? = value?.get(MeterUtils.PRODUCTION)?.status
            // The production meter counts as enabled if either the view model's meter map reports
            // ENABLED or the stored production meter response is enabled and configured.
            val isProdMeterEnabled =
                (status == EnStatus.ENABLED) || (SystemHelpers.getDorveRaValue(this) as MeterResponse?)?.isEnabledAndConfigured() == true

            // A missing production meter or a missing phase count counts as one phase, so the
            // single-phase buttons stay visible unless a known count other than 1 is reported.
            val isProdMeterPhaseTwoOrThree = ((SystemHelpers.getDorveRaValue(this) as MeterResponse?)?.phaseCount
                ?: 1) != 1 && isProdMeterEnabled
            Timber.i("#meterSelection: isProdMeterEnabled: $isProdMeterEnabled, isProdMeterPhaseTwoOrThree: $isProdMeterPhaseTwoOrThree")

            // Under the EMEA setting the fixed positions 0 to 4 are toggled directly, not through
            // phaseList; position 2 is always hidden and positions 3 and 4 always shown.
            rgPhaseType.getChildAt(0)?.isVisible = !isProdMeterPhaseTwoOrThree
            rgPhaseType.getChildAt(1)?.isVisible = !isProdMeterPhaseTwoOrThree
            rgPhaseType.getChildAt(2)?.isVisible = false
            rgPhaseType.getChildAt(3)?.isVisible = true
            rgPhaseType.getChildAt(4)?.isVisible = true
            // Phase three is checked only when the lower-phase buttons are hidden, so the default
            // check on rbPhaseOne never stays on a hidden button.
            if (isProdMeterPhaseTwoOrThree) {
                rgPhaseType.findViewById<RadioButton>(R.id.rbPhaseThree).isChecked = true
            }
            // The early return skips the maxPhase loop, so maxPhase has no effect under the EMEA
            // setting.
            return
        }

        // Show the radio buttons for up to maxPhase phases
        for (i in 0 until maxPhase) {
            val phase = phaseList[i]
            rgPhaseType.getChildAt(phase)?.isVisible = true
        }

    }

    /**
     * Shows the phase details of a meter and the change link
     * when the phase of that meter can be changed
     */
    private fun showProductionSelectionPhase(
        tvPhase: TextView,
        tvChange: TextView,
        show: Boolean,
        meterType: String
    ) {
        val (isMeterAdded, isDataPresent, meterComplete) = getMeterNavigationPreConditions(meterType)
        tvPhase.isVisible = show
        // The change link appears only for a shown, not yet added, dataless, incomplete meter on
        // an envoy that allows phase changes; storage CT phase is never changeable here.
        tvChange.isVisible = show &&
                !isMeterAdded &&
                !isDataPresent &&
                !meterComplete &&
                envoyType.canChangePhase &&
                meterType != MeterUtils.STORAGE_CT
    }


    /**
     * Production meter configuration is skipped for systems without PV
     * or when the current envoy is connected to an integrator gateway.
     */
    private fun skipDorveRaConfig(): Boolean =
        isNoPVSystem || IntegratorGatewayUtils.isConnectedToIG(
            context, system, meterSelectionViewModel.currentEnvoySerialNumber.value ?: ""
        )

    /**
     * Every type not matched explicitly, consumption included, goes to the consumption screen.
     */
    private fun startConfiguration(
        meterType: String,
        enablingMode: MeterEnumData.MeterEnablingMode,
        phaseType: MeterEnumData.PhaseType
    ){
        when(meterType){
            MeterUtils.PRODUCTION -> {
                startDorveRaActivity(enablingMode, phaseType)
            }
            MeterUtils.STORAGE_CT -> {
                startZalriZoActivity(enablingMode, phaseType)
            }
            MeterUtils.GENERATOR -> {
                startGeneratorMeterActivity(enablingMode, phaseType)
            }
            else -> {
                startConsumptionMeterActivity(enablingMode, phaseType)
            }
        }
    }


    private fun startDorveRaActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType,
        ){
        // Without a host activity the launch is silently skipped, and the start event is not
        // logged either.
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("production_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))

        val intent = Intent(hostActivity, DorveRaConfigActivity::class.java)
        intent.apply {
            // The extra keys must match the keys read by the configuration activities; the same
            // set is sent to all three screens.
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity at the
            // top of the stack instead of stacking a second one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to DorveRaConfigActivity")
        // The result comes back through meterConfigResultListener, which must be registered before
        // this call or lateinit access throws.
        meterConfigResultListener.launch(intent)
    }

    private fun startGeneratorMeterActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType,
    ) {
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("generator_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))
        val intent = Intent(hostActivity, GeneratorMeterConfigActivity::class.java)
        intent.apply {
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to GeneratorMeterConfigActivity")
        meterConfigResultListener.launch(intent)
    }

    private fun startConsumptionMeterActivity(
        meterEnablingMode: MeterEnumData.MeterEnablingMode,
        type: MeterEnumData.PhaseType
    ){
        val hostActivity = this.hostActivity ?: return
        DalvazaEventManager.getInstance(hostActivity)?.logEvent("consumption_meter_configuration", DalvazaEventParam(meterEnablingMode = meterEnablingMode.name, meterConfigUpdate = "started"))

        val intent = Intent(hostActivity, ConsumptionMeterConfigActivity::class.java)
        intent.apply {
            putParcelableArrayListExtra("ENVOYS", dataList)
            putExtra("SYSTEM", system)
            putExtra("METER_MODE",  meterEnablingMode)
            putExtra("PHASE",  type)
            putExtra("ENABLE_GUIDED_WORKFLOW",  isGuidedWorkFlowEnabled)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        Timber.i("#meterSelection: #guidedworkflow Navigating to ConsumptionMeterConfigActivity")
        meterConfigResultListener.launch(intent)
    }

    companion object {

        /**
         * OnClick listener for each phase selection
         */
        private fun dispatchPhaseRadioChecked(
            owner: MeterSelectionFragment,
            group: RadioGroup ,
            checkedId: Int,
        ) {
            // Unknown ids leave selectedPhase unchanged.
            when (checkedId) {
                R.id.rbPhaseOne -> {
                    Timber.i("#meterSelection: User selected: PHASE_ONE")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_ONE
                }
                R.id.rbPhaseTwo -> {
                    Timber.i("#meterSelection: User selected: PHASE_TWO")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_TWO
                }
                R.id.rbPhaseThree -> {
                    Timber.i("#meterSelection: User selected: PHASE_THREE")
                    owner.selectedPhase = MeterEnumData.PhaseType.PHASE_THREE
                }
            }
        }

        /**
         * OnClick listener for Option - "Yes, I'm A Wizard!"
         */
        private fun dispatchPhaseOptionClickSecond(
            owner: MeterSelectionFragment,
            meterType: String,
            v: View
        ){
            Timber.i("#meterSelection: phase selection dialog will be shown => clicked yes")
            // NORMAL is the wizard mode; unlike the expert path, the phase is not stored in the
            // view model here.
            owner.enablingMode = MeterEnumData.MeterEnablingMode.NORMAL // wizard mode
            // The phase is rebuilt from its value through PhaseType.from rather than passing
            // selectedPhase directly.
            owner.startConfiguration(meterType, owner.enablingMode, MeterEnumData.PhaseType.from(owner.selectedPhase.value))
            // Clearing the reference after dismiss lets showPhaseSelectionDialog open a new dialog
            // later.
            owner.alertDialogForPhase?.dismiss()
            owner.alertDialogForPhase = null
        }

        /**
         * OnClick listener for Option - "No, I'm an Expert"
         *
         * Stores the selected phase for the meter and launches the configuration in expert mode.
         */
        private fun onExpertPhaseOptionClicked(
            owner: MeterSelectionFragment,
            meterType: String,
            v: View
        ){
            Timber.i("#meterSelection: phase selection dialog will be shown => no I'm an expert clicked")
            owner.enablingMode = MeterEnumData.MeterEnablingMode.EXPERT
            // The phase is stored before launching so the view model holds it while the expert
            // configuration screen runs.
            owner.meterSelectionViewModel.setPhase(meterType, owner.selectedPhase)
            owner.startConfiguration(meterType, owner.enablingMode, MeterEnumData.PhaseType.from(owner.selectedPhase.value))
            owner.alertDialogForPhase?.dismiss()
            owner.alertDialogForPhase = null
        }
    }
}
