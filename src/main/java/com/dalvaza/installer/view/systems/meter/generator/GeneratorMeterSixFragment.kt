/*
 * Runs the sixth generator-meter step: the installer turns the generator off, reconnects the
 * system to the grid, and only then may tap Next. initUi gets the activity-scoped view model,
 * works out system flags, wires the click and checkbox listeners, and subscribes to five LiveData
 * streams. A tap on generator-off takes one of three routes: a DC switch check for systems with
 * encharge, a micro-inverter multi-mode relay check for R2 systems with IQ8 PVs, or a direct
 * turn-off command. The observers update buttons and latch flags, and enableNextButton recomputes
 * Next from them. Two CountDownTimers, of 90 and 600 seconds, bound how long progress is shown.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.core.data.envoy.MeterStep
import com.dalvaza.installer.databinding.FragmentGeneratorMeterSixBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.devices.SolrovoType
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DeviceUtils.RelayState
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.extensions.toJson
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogFragment
import com.dalvaza.installer.utils.ui.dialog.DcSwitchDialogType
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import java.util.Locale
import timber.log.Timber

/**
 * Also serves as the checked-change listener for the checklist rows built in addCheckListViews.
 */
class GeneratorMeterSixFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * Holds the instance most recently made by newInstance; each call replaces it.
         */
        var mInstance: GeneratorMeterSixFragment? = null
        fun newInstance(): GeneratorMeterSixFragment? {
            mInstance = GeneratorMeterSixFragment()
            return mInstance
        }
    }
    private lateinit var binding: FragmentGeneratorMeterSixBinding
    /**
     * Obtained from ViewModelProvider(activity) in initUi, so it is shared with the host activity;
     * it is null until initUi runs.
     */
    var generatorMeterConfigViewModel: GeneratorMeterConfigViewModel? = null
        private set
    /**
     * True only for a SOLROVO_R2 system that also has IQ8 PVs; a generator-off tap then starts the
     * multi-mode relay check instead of sending the turn-off command.
     */
    private var isSolrovoR2AndIQ8Pv: Boolean = false
    private var isSystemHasEncharge: Boolean = false
    /**
     * Set by onDcSwitchStatusChanged; while it is false on a system with encharge, a generator-off
     * tap only starts the DC switch inventory check.
     */
    private var isDCSwitchONForAllEncharge: Boolean = false
    /**
     * Set by pcUsCommunicating; while it is false on the R2/IQ8 path, a generator-off tap first
     * asks for device status.
     */
    private var isPCUsCommunicatingToEnvoy: Boolean = false
    /**
     * Latch set by the first "off" report. After that, generatorState ignores updates,
     * gridRelayStatus starts processing relay states, and enableNextButton can return true.
     */
    private var isGeneratorOff: Boolean = false
    /**
     * Latch set when the relay reports on grid; later relay responses are ignored.
     */
    private var isGridTurnedOn: Boolean = false

    /**
     * Converted to 90 * 1000 = 90000 ms and ticked every 1000 ms in
     * updateGeneratorOperationProgressBarUI.
     */
    private val WAITING_TIME_IN_SEC = 90 // wait for max 90 sec to update UI with OffGrid status after generator turn off operation.
    private var generatorOperationProgressTimer: CountDownTimer? = null
    /**
     * True while the 90-second timer runs. During that time an "on" report shows turning-off
     * progress instead of re-enabling the off button.
     */
    private var isGeneratorOpreationInProgress: Boolean = false

    /**
     * Becomes 600000 ms; limits how long the multi-mode relay check may wait for the expected
     * relay state.
     */
    private val WAITING_TIME_IN_SEC_600 = 600
    private var miMultiModeOperationProgressTimer: CountDownTimer? = null
    /**
     * True from the multi-mode check start until a matching relay response, a cancel, or the
     * timeout. While true, gridRelayStatus treats each response as part of the multi-mode check.
     */
    private var miMultiModeOperationInProgress: Boolean = false

    /**
     * Observes the generator status; `false` means the generator is off.
     */
    private val generatorState: Observer<Boolean?>
        get() {
            // Each read of the getter builds a new Observer; initUi reads it once when
            // subscribing.
            return Observer { generatorState ->
                updateProductionPowerMessage()
                // Only an explicit false counts as off; null gives status false and falls to the
                // "on" branch.
                val status = (generatorState == false)
                // After the first off report, later emissions only refresh the production message
                // above.
                if (isGeneratorOff) return@Observer
                if (status) {
                    Timber.i("#generatorMeter: Generator Status is Off.. Enable On grid button..")
                    // Cancels the 90-second timer and clears isGeneratorOpreationInProgress.
                    updateGeneratorOperationProgressBarUI(false)

                    progressIndicatorGenOff.visibility = View.GONE
                    tvMeterActionOff.text = getString(R.string.turn_off_generator)
                    llautoGenerator?.findViewById<TextView?>(R.id.tvInfo)?.apply {
                        visibility = View.VISIBLE
                        text = this.resources.getString(R.string.generator_is_now_turned_off)
                    }
                    llautoGenerator?.apply {
                        findViewById<LinearLayout?>(R.id.btMeterActionOff)?.apply {
                            isEnabled = false
                        }
                        findViewById<TextView?>(R.id.tvMeterActionOff)?.apply {
                            isEnabled = false
                        }
                        // findViewById also matches the view itself when the id is the same, so
                        // this hides the whole auto-generator section.
                        findViewById<LinearLayout>(R.id.llautoGenerator).visibility = View.GONE
                    }
                    context?.run {
                        Utility.showToastAnywhere(this,
                            getString(R.string.generator_is_turned_off_new)
                        )
                    }
                    if (!isGeneratorOff) onWiringTestSuccess(false)
                    isGeneratorOff = true
                    // Locks the confirmation checkbox in the same three steps
                    // disableCheckboxLayout uses.
                    llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
                        isClickable = false
                    }
                    llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
                        isEnabled = false
                    }
                    llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
                        isFocusable = false
                    }
                    // With the latch set and btMeterActionOff disabled, Next still stays off
                    // because btOnGrid was just enabled. It turns on only after gridRelayStatus
                    // disables btOnGrid.
                    enableNextButton()
                } else {
                    Timber.i("#generatorMeter: Generator Status - ON : isGeneratorOpreationInProgress - $isGeneratorOpreationInProgress")
                    // An "on" report during the 90-second wait means the turn-off is still in
                    // progress, so only the progress UI is shown.
                    if (isGeneratorOpreationInProgress) {
                        Timber.i("#generatorMeter: Display Turning off Generator Progress UI..")
                        tvMeterActionOff.text = getString(R.string.turning_off_generator)
                        progressIndicatorGenOff.visibility = View.VISIBLE
                        llautoGenerator?.findViewById<TextView?>(R.id.tvInfo)?.apply {
                            visibility = View.GONE
                        }
                    } else {
                        // With the confirmation unchecked, the off button keeps its state and the
                        // on-grid disabling and Next update below are skipped.
                        if (!llCheckboxLayout.findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked
                        ) {
                            return@Observer
                        }
                        llautoGenerator?.findViewById<TextView?>(R.id.tvInfo)?.apply {
                            visibility = View.VISIBLE
                            text = this.resources.getString(R.string.tab_below_to_turn_off_generator)
                        }

                        Timber.i("#generatorMeter: Hide Turning off Generator Progress UI..")
                        progressIndicatorGenOff.visibility = View.GONE
                        updateGeneratorOperationProgressBarUI(false)

                        llautoGenerator?.apply {
                            findViewById<LinearLayout?>(R.id.btMeterActionOff)?.apply {
                                isEnabled = true
                            }
                            findViewById<TextView?>(R.id.tvMeterActionOff)?.apply {
                                isEnabled = true
                            }
                        }
                        tvMeterActionOff.text = getString(R.string.turn_off_generator)
                    }
                    // Go-on-grid stays disabled while the generator is reported on.
                    llOnGrid?.apply {
                        findViewById<LinearLayout?>(R.id.btOnGrid)?.apply {
                            isEnabled = false
                        }
                        findViewById<TextView?>(R.id.tvBtOnGrid)?.apply {
                            isEnabled = false
                        }
                    }
                    enableNextButton()
                }
            }
        }
    private val generatorStatusRequest: Observer<String?>
        get() {
            // Null is ignored. Only the exact string "success" shows progress and starts the
            // 90-second timer; any other value resets the label and shows the retry message.
            return Observer { genStatus ->
                Timber.i("#generatorMeter: Generator turn off request submit status : $genStatus")
                genStatus?.let {
                    val statusMessage: String

                    when(it) {
                        "success" -> {
                            progressIndicatorGenOff?.visibility = View.VISIBLE
                            tvMeterActionOff?.text = getString(R.string.turning_off_generator)
                            updateGeneratorOperationProgressBarUI(true)
                            statusMessage = getString(R.string.turning_off_generator)
                        }
                        else -> {
                            progressIndicatorGenOff?.visibility = View.GONE
                            tvMeterActionOff?.text = getString(R.string.turn_off_generator)
                            statusMessage = getString(R.string.trying_to_turn_off_generator_msg)
                        }
                    }

                    Utility.showToast(context, statusMessage)
                    // Runs after either outcome so Next reflects the current button states.
                    enableNextButton()
                }
            }
        }

    private val gridRelayStatus: Observer<GridRelayResponse?>
        get() {
            // The response is read in one of two modes: multi-mode check (R2/IQ8 with a check in
            // progress) or on-grid progress tracking.
            return Observer { gridRelayResponse ->
                gridRelayResponse?.let {
                    Timber.i("#generatorMeter: Gen 6 Grid relay Response : ${it.toJson()}")
                    Timber.i("#generatorMeter: Gen 6 isSolrovoR2AndIQ8Pv: $isSolrovoR2AndIQ8Pv, miMultiModeOperationInProgress: $miMultiModeOperationInProgress")
                    if (isSolrovoR2AndIQ8Pv && miMultiModeOperationInProgress) {
                        // Both must hold. For example, solarGridMode "multimode-generator" with
                        // der1State 0 keeps the waiting message shown. A match stops the
                        // 600-second timer and then sends the turn-off command.
                        if(it.solarGridMode == "multimode-generator" && it.der1State == 1) {
                            // proceed to turn off generator.
                            updateMiMultiModeOperationProgressBarUI(false)
                            generatorMeterConfigViewModel?.turnOffGenerator()
                            tvMultiModeGeneratorOff.visibility = View.GONE
                        } else {
                            tvMultiModeGeneratorOff.visibility = View.VISIBLE
                            tvMultiModeGeneratorOff.text = getString(R.string.generator_off_disconnecting_multimode_ongrid_message)
                            tvMeterActionOff.text = getString(R.string.turning_off_generator)
                            progressIndicatorGenOff.visibility = View.VISIBLE
                        }
                    } else {
                        // skip processing while the checklist is unchecked and the generator off button is still enabled.
                        if (!llCheckboxLayout.findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked
                            && llautoGenerator.findViewById<LinearLayout>(R.id.btMeterActionOff).isEnabled) return@Observer
                        // skip processing until the generator is off.
                        if (isGeneratorOff == false) return@Observer
                        // skip processing if grid is already ON.
                        if (isGridTurnedOn) return@Observer
                        // Combines the admin and operation states into a state name, uppercased
                        // with Locale.ROOT so it compares with RelayState enum names in any device
                        // locale.
                        val genRelayStatus = DeviceUtils.getRelayStatus(it.gridRelayAdminState, it.gridRelayOperationState).uppercase(
                            Locale.ROOT)
                        when (genRelayStatus) {
                            // An open relay lets the installer start going on grid.
                            RelayState.OPEN.name -> {
                                Timber.i("#generatorMeter: Gen 6 gen relay state - OPEN")
                                btOnGrid.isEnabled = true
                                btOnGrid.isClickable = true
                                tvBtOnGrid.isEnabled = true
                                progressIndicator.visibility = View.GONE
                            }
                            RelayState.OFF_GRID_PROGRESS.name -> {
                                Timber.i("#generatorMeter: Gen 6 gen relay state - OFF_GRID_PROGRESS")
                                tvBtOnGrid.text = getString(R.string.disconnecting_from_grid)
                                progressIndicator.visibility = View.VISIBLE
                            }
                            RelayState.ON_GRID_PROGRESS.name -> {
                                Timber.i("#generatorMeter: Gen 6 gen relay state - ON_GRID_PROGRESS")
                                tvBtOnGrid.text = getString(R.string.connecting_to_grid)
                                progressIndicator.visibility = View.VISIBLE
                            }
                            else -> {
                                Timber.i("Gen 6 gen relay state - System is on grid")
                                btOnGrid.isEnabled = false
                                btOnGrid.isClickable = false
                                tvBtOnGrid.isEnabled = false
                                tvBtOnGrid.text = getString(R.string.go_on_grid)
                                tvInfoOnGrid.text = getString(R.string.system_is_now_on_grid)
                                progressIndicator.visibility = View.GONE
                                context?.run {
                                    Utility.showToastAnywhere(this, getString(R.string.system_is_set_to_on_grid))
                                }
                                isGridTurnedOn = true
                            }
                        }
                        // Runs after each handled state. Once btOnGrid is disabled here, Next
                        // turns on if btMeterActionOff is also disabled.
                        enableNextButton()
                    }
                }
            }
        }

    private val pcUsCommunicating: Observer<Boolean?>
        get() {
            return Observer {
                // Null emissions and emissions with no attached activity are ignored.
                if (it == null) return@Observer
                activity ?: return@Observer
                if (!it) {
                    isPCUsCommunicatingToEnvoy = false
                    tvMeterActionOff.text = getString(R.string.turn_off_generator)
                    DialogUtils.showMicrosNotCommunicatingDialog(context)
                } else {
                    isPCUsCommunicatingToEnvoy = true
                    // Re-clicks the off button so onGeneratorOffClicked runs again with the flag
                    // now true and moves on to the relay check.
                    btMeterActionOff?.performClick()
                }
            }
        }

    /**
     * The view model must be fetched first because every later step reads it. Listeners and the
     * disabled starting states are set before the observers subscribe, and addView runs last.
     */
    private fun initUi() {
        activity?.let { fragActivity ->
            generatorMeterConfigViewModel = ViewModelProvider(fragActivity)[GeneratorMeterConfigViewModel::class.java]
            val systemData = generatorMeterConfigViewModel?.systemData?.value
            // Defaults to false when system data or the serial is missing.
            isSystemHasEncharge = systemData?.isConnectedEnvoyHasEncharge(
                generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value) ?: false

            val solrovoType = SystemUtils.getSolrovoTypeFromSystem(context, systemData)
            val isSolrovoR2 = solrovoType == SolrovoType.SOLROVO_R2
            val systemHasIQ8Pvs = systemData?.hasIQ8Pvs(
                fragActivity,
                generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value
            ) ?: false

            Timber.i("#generatorMeter: Gen 6: isSolrovoR2 -> $isSolrovoR2, systemHasIQ8Pvs -> $systemHasIQ8Pvs")

            isSolrovoR2AndIQ8Pv = isSolrovoR2 && systemHasIQ8Pvs

            // Next starts disabled; only enableNextButton changes it afterwards.
            btnEnable.setOnClickListener { onSetUp(it) }
            btnEnable.isEnabled = false

            llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
                text = getString(R.string.ensure_the_load_is_below_installed_encharge_capacity)
            }
            llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
                // Toggling the confirmation enables or disables the off button and its label
                // together, then re-evaluates Next.
                setOnCheckedChangeListener { _, isChecked ->
                    enableGeneratorOffButton(isChecked)
                    enableNextButton()
                }
            }
            layoutInfo?.findViewById<TextView?>(R.id.tvMessage)?.apply {
                text = getString(R.string.generator_meter_has_been_enabled)
            }

            btMeterActionOff?.apply {
                setOnClickListener { onGeneratorOffClicked(it) }
            }

            btOnGrid?.apply {
                setOnClickListener { onGoOnGridClicked(it) }
            }

            // Both action buttons and their labels start disabled; the checkbox or the observers
            // enable them later.
            btMeterActionOff?.apply {
                isEnabled = false
            }

            tvMeterActionOff?.apply {
                isEnabled = false
            }

            btOnGrid?.apply {
                isEnabled = false
            }

            tvBtOnGrid?.apply {
                isEnabled = false
            }
            // Show the production power warning when the connected envoy has no encharge.
            val activitySystemData = (activity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value
            // The .not() makes this true when the connected envoy has no encharge; missing system
            // data gives false.
            val systemHasEncharge = activitySystemData?.isConnectedEnvoyHasEncharge(generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value)?.not() ?: false
            if (systemHasEncharge) {
                // Uses the first meter reading's activePower, formatted by MeterUtils.getReadings,
                // and replaces the checkbox text set above with the warning.
                val localMeterReadings = SiteDataManager.getInstance().meterReadings
                val readings = localMeterReadings?.get(0)?.activePower
                val finalProductionPowerValue = MeterUtils.getReadings(readings)
                llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.text =
                    getString(R.string.generator_meter_config_step_1_warning, finalProductionPowerValue)

            }
            // All five observers are bound to viewLifecycleOwner, so they stop when the views are
            // destroyed.
            generatorMeterConfigViewModel?.generatorState?.observe(viewLifecycleOwner, generatorState)
            // Like the other observers this one is bound to the view lifecycle, so it stops
            // when the views are destroyed.
            generatorMeterConfigViewModel?.generatorStatusRequest?.observe(viewLifecycleOwner, generatorStatusRequest)
            generatorMeterConfigViewModel?.gridRelayStatus?.observe(viewLifecycleOwner, gridRelayStatus)
            generatorMeterConfigViewModel?.isPCUsCommunicating?.observe(viewLifecycleOwner, pcUsCommunicating)
            // activitySystemData is passed along so a SwitchOn dialog can be built for that
            // system.
            generatorMeterConfigViewModel?.isDCSwitchOffForEncharges?.observe(viewLifecycleOwner, Observer {
                onDcSwitchStatusChanged(activitySystemData, it)
            })
            // Runs last because it calls enableNextButton after the listeners and starting states
            // are in place.
            addView()
        }
    }

    /**
     * Null or detached calls do nothing. On true, it records the pop-up status, clears the flag,
     * resets the label and shows a SwitchOn dialog when the system is known. On false, it sets the
     * flag and re-clicks the off button so the encharge check is passed.
     */
    private fun onDcSwitchStatusChanged(
        system: EnSystem?,
        isSwitchCompleted: Boolean?
    ) {
        isSwitchCompleted ?: return
        activity ?: return
        if (isSwitchCompleted) {
            generatorMeterConfigViewModel?.updateDCSwitchPopUpStatus()
            isDCSwitchONForAllEncharge = false
            tvMeterActionOff.text = getString(R.string.turn_off_generator)
            system?.let {
                val dialogFragment = DcSwitchDialogFragment(dcSwitchDialogType = DcSwitchDialogType.SwitchOn(it), onDoneClick = {})
                // The tag is "DC_SWITCH_ENCHARGE" on the activity's fragment manager.
                dialogFragment.show(requireActivity().supportFragmentManager, "DC_SWITCH_ENCHARGE")
            }
        } else {
            isDCSwitchONForAllEncharge = true
            btMeterActionOff?.performClick()
        }
    }

    /**
     * Drives the checklist rows of the non-auto path: checked enables both action buttons,
     * unchecked disables both, then Next is re-evaluated.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            btMeterActionOff.isEnabled = true
            btOnGrid?.isEnabled = true
        } else {
            btMeterActionOff.isEnabled = false
            btOnGrid?.isEnabled = false
        }
        enableNextButton()
    }

    private fun enableNextButton() {
        Timber.i("btMeterActionOff.isEnabled : ${btMeterActionOff?.isEnabled}")
        // Next is enabled only when the generator is latched off and both action buttons are
        // disabled. For example, isGeneratorOff true, btMeterActionOff false and btOnGrid true
        // gives false; all three cleared gives true; isGeneratorOff false always gives false.
        btnEnable?.isEnabled = !(((btMeterActionOff?.isEnabled == true) || (btOnGrid?.isEnabled == true)) || !isGeneratorOff)
    }
    /**
     * The checkbox is locked on every call, including re-clicks from the observers. Routing order:
     * the encharge DC switch check first, then the R2/IQ8 path, then the direct turn-off command.
     */
    private fun onGeneratorOffClicked(view: View) {
        disableCheckboxLayout()
        if (isSystemHasEncharge && !isDCSwitchONForAllEncharge) {
            generatorMeterConfigViewModel?.getInventoryAndCheckDCSwitchConditions()
            Timber.i("#generatorMeter: Gen 6 : System has encharge, check for DC switch")
            return
        }
        // Check if device is IQ8 supported Solrovo then call MI multi mode check api and skip the turn off.
        if (isSolrovoR2AndIQ8Pv) {
            // Skip the manual generator off command.
            if (!isPCUsCommunicatingToEnvoy) {
                // Check the micro inverters' communication status first.
                generatorMeterConfigViewModel?.getDeviceStatus()
            } else {
                // Sets the in-progress flag and starts the 600-second timer before the relay
                // request, so the response is handled by the multi-mode branch of gridRelayStatus.
                updateMiMultiModeOperationProgressBarUI(true)
                generatorMeterConfigViewModel?.getGridStatus(MeterStep.SIX)
                Timber.i("#generatorMeter: Gen 6 : skip the generator off command and check the GET ivp/ensemble/relay for der1_state == 1 and Solar_grid_mode == multimode_generator")
            }
            return
        }
        generatorMeterConfigViewModel?.turnOffGenerator()
    }

    /**
     * Requires the host to be GeneratorMeterConfigActivity; the unchecked cast throws
     * ClassCastException otherwise.
     */
    private fun onGoOnGridClicked(view: View) {
        Timber.i("#generatorMeter: Gen 6 : Go on-grid clicked in gen step 6")
        (activity as GeneratorMeterConfigActivity)
            .checkSolrovoStateAndGoOnGrid()


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding provides the root view; widgets are then looked up through the extension
        // properties at the bottom.
        binding = FragmentGeneratorMeterSixBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi must run after the view exists, because requireView and viewLifecycleOwner are
        // used throughout.
        initUi()
    }

    override fun onDestroyView() {
        // Stops the 600-second timer so its onFinish cannot touch views after they are destroyed.
        miMultiModeOperationInProgress = false
        miMultiModeOperationProgressTimer?.cancel()
        super.onDestroyView()
    }

    private fun onSetUp(view: View) {
        (activity as? GeneratorMeterConfigActivity)?.setUpEvent("set_up_generator_meter_initiated","disabled")
        (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
        // Analytics events are logged first; the validation result is delivered through the view
        // model.
        generatorMeterConfigViewModel?.validateMeterReading()
    }

    private fun addCheckListViews() {
        btnEnable?.isEnabled = false
        // Clears old rows first so repeated calls do not add duplicates; the single-item list
        // builds one unchecked row.
        llContainer.removeAllViews()
        val list = arrayListOf(getString(R.string.turn_off_the_generator))
        list.forEach { checkListString ->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_check_list, llContainer, false)
            view.findViewById<AppCompatCheckBox>(R.id.checkBox).apply {
                text = checkListString
                isChecked = false
                setOnCheckedChangeListener(this@GeneratorMeterSixFragment)
            }
            llContainer.addView(view)
        }
    }

    private fun addView() {
        // Only an explicit true selects the auto path; a missing site or generators falls to the
        // manual checklist path.
        val autoGenerator = SiteDataManager.getInstance().site?.generators?.isAutoGenerator() == true
        if (autoGenerator) {
            // Auto path: the auto section is shown and the checklist container is emptied.
            llautoGenerator.visibility = View.VISIBLE
            btMeterActionOff.apply {
                isEnabled = false
            }
            enableNextButton()
            llContainer.removeAllViews()
        } else {
            // Manual path: the auto and info sections are hidden, the on-grid section is shown,
            // and the checklist is built.
            llautoGenerator.visibility = View.GONE
            llOnGrid.visibility = View.VISIBLE
            layoutInfo.visibility = View.GONE
            btMeterActionOff.apply {
                isEnabled = false
            }
            enableNextButton()
            addCheckListViews()
        }

        // A missing cool-down becomes 0, which hides the notice. Otherwise the plural form is
        // chosen by count, for example 1 versus 5 minutes.
        val coolDownMins = SiteDataManager.getInstance().site?.generators?.coolDownMins ?: 0
        layoutInfoGenOff?.let {
            it.findViewById<TextView>(R.id.tvMessage).text =
                it.resources.getQuantityString(R.plurals.cool_down_time_for_generator_to_off, coolDownMins, coolDownMins)
            it.visibility = if (coolDownMins == 0) View.GONE else View.VISIBLE
        }
    }
    /**
     * Shows the wiring test dialog, adds the success toast only when asked, and then enables
     * go-on-grid.
     */
    private fun onWiringTestSuccess(isToast: Boolean) {
        DialogUtils.showWiringTestInProgressDialog(activity, null)
        if(isToast) Utility.showToast(context, getString(R.string.wiring_test_gen_success))
        enableGoOnGridButton()
    }

    /**
     * Enables both the go-on-grid container and its label so they look and behave enabled.
     */
    private fun enableGoOnGridButton() {
        Timber.i("#wiringtest: generator wiring test complete: enabling on grid button");
        llOnGrid?.findViewById<LinearLayout?>(R.id.btOnGrid)?.apply {
            isEnabled = true
        }
        llOnGrid?.findViewById<TextView?>(R.id.tvBtOnGrid)?.apply {
            isEnabled = true
        }
    }

    /**
     * Enables or disables the off button container and its label together.
     */
    private fun enableGeneratorOffButton(boolean: Boolean) {
        btMeterActionOff?.apply {
            isEnabled = boolean
        }
        tvMeterActionOff?.apply {
            isEnabled = boolean
        }
    }


    /**
     * Locks the confirmation checkbox so it cannot be changed after the off action starts.
     */
    private fun disableCheckboxLayout() {
        llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
            isClickable = false
        }
        llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
            isEnabled = false
        }
        llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.apply {
            isFocusable = false
        }
    }

    private fun updateGeneratorOperationProgressBarUI(isShow: Boolean) {
        if (isShow) {
            // Each tick logs the time left. A tick with under a second left shows the retry toast;
            // onFinish only clears the in-progress flag.
            generatorOperationProgressTimer = object : CountDownTimer(1000 * WAITING_TIME_IN_SEC.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Timber.i("#generatorMeter: Generator Turn off operation milliseconds : $millisUntilFinished")
                    if (millisUntilFinished < 1000) {
                        activity?.run {
                            Utility.showToast(this, getString(R.string.trying_to_turn_off_generator_msg))
                        }
                    }
                }

                override fun onFinish() { // Time is finished
                    isGeneratorOpreationInProgress = false
                    Timber.i("#generatorMeter: Generator Turn off operation max time [90 sec] finished..")
                }
            }
            isGeneratorOpreationInProgress = true
            generatorOperationProgressTimer?.start()
        } else {
            isGeneratorOpreationInProgress = false
            generatorOperationProgressTimer?.cancel()
            Timber.i("#generatorMeter: Generator Turn off operation timer cancelled..")
        }
    }

    private fun updateMiMultiModeOperationProgressBarUI(isShow: Boolean) {
        if (isShow) {
            // Cancels any earlier timer first, so only one 600-second wait runs at a time.
            miMultiModeOperationProgressTimer?.cancel()
            miMultiModeOperationProgressTimer = object : CountDownTimer(1000 * WAITING_TIME_IN_SEC_600.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    Timber.i("MI Multi-mode check operation milliseconds : $millisUntilFinished : Gen Six")
                }

                // On timeout it clears the flag, hides the message, reports an ENVOY error as a
                // dialog through the repo, and resets the off label.
                override fun onFinish() { // Time is finished reset the UI to OnGrid screen.
                    miMultiModeOperationInProgress = false
                    tvMultiModeGeneratorOff?.visibility = View.GONE
                    // When context is null the error message is an empty string.
                    generatorMeterConfigViewModel?.generatorMeterConfigRepo?.setError(context?.getString(R.string.failed_to_turn_off_generator) ?: "", Exception(""), ErrorShow.DIALOG, ErrorType.ENVOY)
                    progressIndicatorGenOff?.visibility = View.GONE
                    tvMeterActionOff?.text = context?.getString(R.string.turn_off_generator)
                    Timber.i("MI Multi-mode check max time [600 sec] finished.. resetting UI to ONGrid: Gen Six")
                }
            }

            miMultiModeOperationInProgress = true
            miMultiModeOperationProgressTimer?.start()
        } else {
            miMultiModeOperationInProgress = false
            miMultiModeOperationProgressTimer?.cancel()
            tvMultiModeGeneratorOff?.visibility = View.GONE
            Timber.i("MI Multi-mode check operation timer cancelled.. Gen Six")
        }
    }

    /**
     * Same computation as in initUi, repeated on every generatorState emission so the warning
     * shows the latest first meter reading.
     */
    private fun updateProductionPowerMessage() {
        val systemHasEncharge = (activity as? GeneratorMeterConfigActivity)
            ?.generatorMeterConfigViewModel?.systemData?.value
            ?.isConnectedEnvoyHasEncharge(generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value)?.not() ?: false
        if (systemHasEncharge) {
            val localMeterReadings = SiteDataManager.getInstance().meterReadings
            val readings = localMeterReadings?.get(0)?.activePower
            val finalProductionPowerValue = MeterUtils.getReadings(readings)
            llCheckboxLayout?.findViewById<AppCompatCheckBox?>(R.id.checkBox)?.text =
                getString(R.string.generator_meter_config_step_1_warning, finalProductionPowerValue)
        }
    }
}

/**
 * Each access does a fresh findViewById on requireView(), which throws IllegalStateException when
 * the fragment has no view; the property types are non-null.
 */
private val androidx.fragment.app.Fragment.btMeterActionOff: android.widget.LinearLayout get() = requireView().findViewById(R.id.btMeterActionOff)
private val androidx.fragment.app.Fragment.btOnGrid: android.widget.LinearLayout get() = requireView().findViewById(R.id.btOnGrid)
private val androidx.fragment.app.Fragment.btnEnable: android.widget.Button get() = requireView().findViewById(R.id.btnEnable)
private val androidx.fragment.app.Fragment.llOnGrid: android.widget.LinearLayout get() = requireView().findViewById(R.id.llOnGrid)
private val androidx.fragment.app.Fragment.llautoGenerator: android.widget.LinearLayout get() = requireView().findViewById(R.id.llautoGenerator)
/**
 * SpinKitView spinners serve as progress indicators for go-on-grid here and for generator-off
 * below.
 */
private val androidx.fragment.app.Fragment.progressIndicator: com.github.ybq.android.spinkit.SpinKitView get() = requireView().findViewById(R.id.progressIndicator)
private val androidx.fragment.app.Fragment.tvBtOnGrid: android.widget.TextView get() = requireView().findViewById(R.id.tvBtOnGrid)
private val androidx.fragment.app.Fragment.tvInfoOnGrid: android.widget.TextView get() = requireView().findViewById(R.id.tvInfoOnGrid)
private val androidx.fragment.app.Fragment.tvMeterActionOff: android.widget.TextView get() = requireView().findViewById(R.id.tvMeterActionOff)
private val androidx.fragment.app.Fragment.tvMultiModeGeneratorOff: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvMultiModeGeneratorOff)
private val androidx.fragment.app.Fragment.llContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llContainer)
/**
 * The confirmation checkbox is found inside this layout by R.id.checkBox.
 */
private val androidx.fragment.app.Fragment.llCheckboxLayout: android.view.View get() = requireView().findViewById(R.id.llCheckboxLayout)
private val androidx.fragment.app.Fragment.layoutInfo: android.view.View get() = requireView().findViewById(R.id.layoutInfo)
private val androidx.fragment.app.Fragment.layoutInfoGenOff: android.view.View get() = requireView().findViewById(R.id.layoutInfoGenOff)
private val androidx.fragment.app.Fragment.progressIndicatorGenOff: com.github.ybq.android.spinkit.SpinKitView get() = requireView().findViewById(R.id.progressIndicatorGenOff)
