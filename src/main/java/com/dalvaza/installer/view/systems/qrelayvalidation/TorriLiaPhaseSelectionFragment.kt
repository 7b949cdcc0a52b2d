/*
 * Guides an installer through confirming an IQ Relay validation and hands the serial number back
 * through a callback. newInstance stores the serial, phase and callback, and initUI then picks one
 * of two flows. A phase equal to PHASE_ONE gets a single checklist screen. Any other phase gets a
 * radio-group phase choice, and Next moves from there to a wiring checklist. On either final
 * screen, Next logs completion and shows a success dialog whose OK runs the callback. The
 * checklist screens share uncheckedCount so Next is enabled only when both boxes are ticked. A
 * connection observer shows an error dialog that pops child fragments back to the validation
 * screen.
 */
package com.dalvaza.installer.view.systems.qrelayvalidation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentTorriliaPhaseSelectionBinding
import com.dalvaza.installer.databinding.LayoutTorriliaOnephaseBinding
import com.dalvaza.installer.databinding.LayoutTorriliaPhaseRadioGroupBinding
import com.dalvaza.installer.databinding.LayoutTorriliaValidationConfirmBinding
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.TorriLiaValidationScreenType
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.systems.validation.ValidationFragment

import timber.log.Timber

/**
 * Walks an IQ Relay validation through one screen for single phase, or two screens for other phase
 * counts (phase choice, then wiring confirmation), and reports the serial number through
 * onTorriLiaValidationDone when the installer confirms success.
 */
class TorriLiaPhaseSelectionFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    companion object {
        /**
         * The values are assigned to properties rather than placed in an arguments Bundle, so they
         * exist only on this instance.
         */
        fun newInstance(
            serialNumber: String?,
            phase: Int?,
            onTorriLiaValidationDone: (String) -> Unit
        ): TorriLiaPhaseSelectionFragment =
            TorriLiaPhaseSelectionFragment().also {
                it.serialNumber = serialNumber
                it.phase = phase
                it.onTorriLiaValidationDone = onTorriLiaValidationDone
            }
    }

    private lateinit var binding: FragmentTorriliaPhaseSelectionBinding
    private lateinit var viewModel: TorriLiaValidationViewModel

    /**
     * Compared with PHASE_ONE's value to choose the flow and attached to both logged events; null
     * or any other value takes the multi-phase flow.
     */
    private var phase: Int? = 0
    var serialNumber: String? = ""
    /**
     * Invoked from the success dialog's OK with serialNumber.toString(), which yields the text
     * "null" when the serial is null.
     */
    var onTorriLiaValidationDone: ((String) -> Unit) = {}
    /**
     * Set by the radio group and read when building the wiring screen and when restoring the radio
     * choice; it stays 0 until the installer picks a phase.
     */
    private var selectedPhase: Int = 0
    /**
     * The Next click handler, updateNextButtonText and canGoBack all branch on this value, so it
     * must be set before any of them runs.
     */
    private var screenType = TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_ONE
    /**
     * Counts how many of the two visible checkboxes are still unticked; each checklist screen
     * resets it to 2 and onCheckedChanged enables Next only at 0.
     */
    private var uncheckedCount = 0


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentTorriliaPhaseSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {
        updateNavigationBar(getString(R.string.torrilia_validation_title))
        logActivationEvent()
        // For example, a phase equal to PHASE_ONE's value shows the two-checkbox screen, while
        // null or a three-phase value shows the radio group.
        if(phase == MeterEnumData.PhaseType.PHASE_ONE.value){
            screenType = TorriLiaValidationScreenType.SINGLE_PHASE
            initialUIForPhaseOne()

        }else{
            screenType = TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_ONE
            initialUIForPhaseOther()
        }
        binding.btnNext.apply {
            // Next starts disabled and is enabled only by a radio selection or by ticking both
            // checkboxes.
            isEnabled = false
            setOnClickListener{
                with(binding){
                    when(screenType){
                        // Leaving the first multi-phase screen only swaps the content; no event is
                        // logged until a final screen is confirmed.
                        TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_ONE->{
                            screenType = TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_TWO
                            initialUIForPhaseDetails()
                        }
                        // The success text shows the serial's last six characters; for example,
                        // "123456789012" shows "789012", and a shorter serial is shown whole.
                        TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_TWO , TorriLiaValidationScreenType.SINGLE_PHASE ->{
                            DalvazaEventManager.getInstance(context)?.logEvent(
                                "iq_relay_validation",
                                DalvazaEventParam(serialNumber = serialNumber, status = "completed", event = "iq_relay_validation_done", phase = phase)
                            )
                            DialogUtils.showSuccessDialog(getString(
                                R.string.torrilia_individual_success_message,
                                serialNumber?.takeLast(6)
                            ),
                                getString(R.string.ok), {
                                    onTorriLiaValidationDone(serialNumber.toString())
                                },
                                R.color.dusty_orange,
                                manager = activity?.supportFragmentManager
                            )
                        }
                    }
                }
            }
        }
        // Runs after screenType is chosen above, so the label matches the first screen shown.
        updateNextButtonText()
        // The ViewModel is scoped to this fragment, and the connectivity callback below relies on
        // it already being assigned.
        viewModel =  ViewModelProvider(this)[TorriLiaValidationViewModel::class.java]
        // A null value shows the ribbon as disconnected, but the error dialog opens only on an
        // explicit false.
        viewModel.isPhoneEnvoyConnected().observe(viewLifecycleOwner){
            binding.connectionRibbonView.updateStatus(
                it ?: false
            )
            if (it == false) {
                DialogUtils.showErrorDialog(
                    getString(R.string.envoy_error),
                    getString(R.string.error_envoy_not_connected),
                    dialogNote = null,
                    dialogPositiveButton = getString(R.string.ok),
                    dialogNegativeButton = null,
                    dialogPositiveListener = ErrorDialogFragment.PositiveClickListener {
                        // The state is re-read at click time, so if the link returned while the
                        // dialog was open, nothing is popped.
                        if(viewModel.isPhoneEnvoyConnected().value != true) {
                            (activity as? MainActivity)?.activeTab?.fragment?.let { parent ->
                                val timber = Timber
                                // Each pass inspects the parent's active child. The loop stops
                                // when that child is a ValidationFragment or there is none;
                                // otherwise it pops one entry synchronously and checks again.
                                try {
                                    // Pop child fragments until the validation screen is on top
                                    do {
                                        parent.activeFragment?.let {
                                            if (it is ValidationFragment) {
                                                return@PositiveClickListener
                                            } else parent.childFragmentManager.popBackStackImmediate()
                                        } ?: return@PositiveClickListener
                                    } while (true)
                                } catch (e: IllegalStateException) {
                                    // popBackStackImmediate can throw IllegalStateException, for
                                    // example after state is saved; the error is logged and
                                    // unwinding stops at that point.
                                    timber.e(e)
                                    timber.e("Exception : ${e.localizedMessage}")
                                }
                            }
                        }
                    },
                    dialogNegativeListener = null,
                    dialogPositiveColor = R.color.dusty_orange,
                    dialogNegativeColor = -1,
                    dialogShowOrangeButton = false,
                    dialogErrorIcon = R.drawable.ic_error,
                    dialogType = 1,
                    dialogShowTopOrangeButton = false,
                    dialogDisableActions = false,
                    dialogErrorCode = null,
                    dialogFragmentManager = activity?.supportFragmentManager
                )
            }
        }
    }

    /**
     * Runs once per initUI, so every time the view is recreated another "started" event is sent
     * with the current serial and phase.
     */
    private fun logActivationEvent() {
        DalvazaEventManager.getInstance(context)?.logEvent(
            "iq_relay_validation",
            DalvazaEventParam(
                status = "started",
                event = "iq_relay_validation_started",
                serialNumber = serialNumber,
                phase = phase
            )
        )
    }

    /**
     * The back arrow defers to the activity's back handling instead of changing screens here.
     */
    private fun updateNavigationBar(title: String) {
        binding.tbDetails.apply {
            addHeaderTitles(title, null)
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Both final screens use the same format with the serial's last six characters; only the first
     * multi-phase screen shows the configure text.
     */
    private fun updateNextButtonText() {
        when(screenType){
            TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_ONE -> {
                binding.btnText.text = String.format(getString(R.string.torrilia_next_configure_pre_text))
            }
            TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_TWO -> {
                binding.btnText.text = String.format(getString(R.string.torrilia_next_pre_text),serialNumber?.takeLast(6))
            }
            TorriLiaValidationScreenType.SINGLE_PHASE -> {
                binding.btnText.text = String.format(getString(R.string.torrilia_next_pre_text),serialNumber?.takeLast(6))
            }
        }
    }

    /**
     * Returns false when it handled back itself by moving from screen two to screen one, and true
     * on any other screen so the caller may leave. Screen one is rebuilt with the earlier
     * selectedPhase still checked.
     */
    fun canGoBack(): Boolean{
        if(screenType == TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_TWO){
            screenType = TorriLiaValidationScreenType.MULTIPLE_PHASE_SCREEN_ONE
            initialUIForPhaseOther()
            return false
        }else {
            return true
        }
    }

    /**
     * The outer checkboxes are hidden because this screen supplies its own pair inside the
     * inflated layout.
     */
    private fun initialUIForPhaseOne() {
        with(binding) {
            checkboxTop.visibility = GONE
            checkboxBottom.visibility = GONE
            // Clearing first keeps exactly one content layout in the container at a time.
            llChildViews.removeAllViews()
            val viewBinding = LayoutTorriliaOnephaseBinding.inflate(layoutInflater, llChildViews, false)
            viewBinding.checkboxTop.text = getString(R.string.torrilia_check_one_phase_text_one)
            viewBinding.checkboxBottom.text = getString(R.string.torrilia_check_one_phase_text_two)
            viewBinding.checkboxTop.setOnCheckedChangeListener(this@TorriLiaPhaseSelectionFragment)
            viewBinding.checkboxBottom.setOnCheckedChangeListener(this@TorriLiaPhaseSelectionFragment)
            // Both freshly inflated boxes start unticked, so two ticks are needed before Next
            // enables.
            uncheckedCount = 2
            llChildViews.addView(viewBinding.root)
        }
    }

    /**
     * Builds the wiring confirmation for the phase picked on screen one, reusing the outer
     * checkboxes.
     */
    private fun initialUIForPhaseDetails() {
        with(binding) {
            btnNext.isEnabled = false
            // The boxes are cleared before uncheckedCount is reset below, so any count change
            // these unchecks trigger is overwritten by the reset to 2.
            checkboxTop.isChecked = false
            checkboxBottom.isChecked = false
            llChildViews.removeAllViews()
            val viewBinding = LayoutTorriliaValidationConfirmBinding.inflate(layoutInflater, llChildViews, false)
            viewBinding.bulletOne.tvBulletText.text = getString(R.string.torrilia_validation_bullet_one)
            // For example, PHASE_TWO selects the two-phase bullet; any value other than PHASE_ONE
            // or PHASE_TWO, including 0, falls through to the three-phase text.
            viewBinding.bulletTwo.tvBulletText.text = when(selectedPhase){
                MeterEnumData.PhaseType.PHASE_ONE.value ->{
                    getString(R.string.torrilia_validation_bullet_two_one)
                } MeterEnumData.PhaseType.PHASE_TWO.value ->{
                    getString(R.string.torrilia_validation_bullet_two_two)
                }
                else ->{
                    getString(R.string.torrilia_validation_bullet_two_three)
                }
            }
            // Uses the same mapping as the bullet text, so the image always matches the bullet
            // text.
            viewBinding.imgTorrilia.apply {
                this.setImageDrawable(
                    when(selectedPhase){
                        MeterEnumData.PhaseType.PHASE_ONE.value -> ResourcesCompat.getDrawable(
                                llChildViews.resources,
                                R.drawable.ic_torrilia_one_phase_details,
                                null
                            )
                        MeterEnumData.PhaseType.PHASE_TWO.value -> ResourcesCompat.getDrawable(
                                llChildViews.resources,
                                R.drawable.ic_torrilia_phase_two_details,
                                null
                            )
                        else -> ResourcesCompat.getDrawable(
                                llChildViews.resources,
                                R.drawable.ic_torrilia_phase_three_details,
                                null
                            )
                    }
                )
            }
            checkboxTop.apply {
                this.text = getString(R.string.torrilia_wires_are_tightly_secured_to_terminals)
                // Setting the listener again on each visit replaces the previous one rather than
                // adding another.
                this.setOnCheckedChangeListener(this@TorriLiaPhaseSelectionFragment)
                this.visibility = VISIBLE
            }
            checkboxBottom.apply {
                this.text = getString(R.string.torrilia_confirm_the_qelay_is_configured_properly)
                this.setOnCheckedChangeListener(this@TorriLiaPhaseSelectionFragment)
                this.visibility = VISIBLE
            }
            uncheckedCount = 2
            llChildViews.addView(viewBinding.root)
            updateNextButtonText()
        }
    }

    /**
     * Example: 2 unticked, tick top gives 1, tick bottom gives 0 and enables Next, untick either
     * gives 1 and disables it again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            uncheckedCount--
        } else {
            uncheckedCount++
        }
        binding.btnNext.isEnabled = uncheckedCount == 0
    }


    /**
     * Builds the phase-choice screen and hides the outer checkboxes used only by the wiring
     * screen.
     */
    private fun initialUIForPhaseOther() {
        with(binding) {
            checkboxTop.visibility = GONE
            checkboxBottom.visibility = GONE
            llChildViews.removeAllViews()
            val viewBinding = LayoutTorriliaPhaseRadioGroupBinding.inflate(layoutInflater, llChildViews, false)
            viewBinding.rgPhase.apply {
                // The listener is attached before the check call below, so restoring a saved
                // choice also records it and enables Next.
                setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.rb_phase_one -> {
                            selectedPhase = MeterEnumData.PhaseType.PHASE_ONE.value
                        }

                        R.id.rb_phase_two -> {
                            selectedPhase = MeterEnumData.PhaseType.PHASE_TWO.value
                        }

                        R.id.rb_phase_three -> {
                            selectedPhase = MeterEnumData.PhaseType.PHASE_THREE.value
                        }
                    }
                    // Any change enables Next, including a checked id that matches none of the
                    // three buttons.
                    enableNextButton()
                }
                // Restores the earlier choice. For example, returning from screen two with
                // PHASE_THREE rechecks rb_phase_three, and the listener above fires and enables
                // Next. Any other selectedPhase passes 0.
                this.check(
                        when(selectedPhase){
                            MeterEnumData.PhaseType.PHASE_ONE.value ->{
                                R.id.rb_phase_one
                            }
                            MeterEnumData.PhaseType.PHASE_TWO.value ->{
                                R.id.rb_phase_two
                            }
                            MeterEnumData.PhaseType.PHASE_THREE.value ->{
                                R.id.rb_phase_three
                            }
                            else ->{
                                0
                            }
                        }
                )
            }
            llChildViews.addView(viewBinding.root)
        }
    }

    private fun enableNextButton() {
        binding.btnNext.isEnabled = true
    }

    /**
     * Any connectivity change, connected or not and whatever the tag, asks the ViewModel to
     * refetch Envoy info.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        fetchRequiredData()
    }

    private fun fetchRequiredData() {
        viewModel.fetchEnvoyInfo()
    }

}
