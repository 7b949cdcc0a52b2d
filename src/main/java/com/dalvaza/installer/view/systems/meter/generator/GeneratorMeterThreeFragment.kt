/*
 * Runs one step of a generator meter wizard: it shows either an automatic turn-on panel or a
 * one-item checklist, and enables the Next button only once the generator is on or the box is
 * ticked. onViewCreated calls initUi, which records the starting reading, wires the click
 * listeners and the two view-model observers, then builds the content with addView. A turn-on
 * click asks the view model to turn the generator on; onGeneratorStatusResult and
 * onGeneratorStateChanged then update the panel. Together they share the in-progress flag, a
 * 90-second CountDownTimer and a one-way turned-on latch. Meter errors replace the content with a
 * tips list and relabel Next as try again.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter
import com.github.ybq.android.spinkit.SpinKitView
import timber.log.Timber
import app.callbacks.meter.GeneratorMeterThreeObserver

/**
 * Implements OnCheckedChangeListener so the checklist boxes can enable or disable the Next button
 * directly.
 */
class GeneratorMeterThreeFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the label state last applied by updateNextButtonText.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT
    /**
     * True only while the turn-on timer runs. updateGeneratorOperationProgressBarUI sets and
     * clears it, and onFinish clears it too. onGeneratorStateChanged reads it to choose between
     * the spinner and the idle off-state UI.
     */
    private var isGeneratorOpreationInProgress = false
    /**
     * Timer length: 90 × 1000 = 90,000 ms, ticking every 1,000 ms.
     */
    private val WAITING_TIME_IN_SEC = 90
    private var generatorOperationProgressTimer: CountDownTimer? = null
    /**
     * Latch: once an on state is handled it stays true, and onGeneratorStateChanged then ignores
     * every later update, including off.
     */
    private var isGenaratorTurnedOn = false

    companion object {
        var mInstance: GeneratorMeterThreeFragment? = null

        /**
         * Each call replaces the shared mInstance with a new fragment, so the companion holds only
         * the most recently created one.
         */
        fun newInstance(): GeneratorMeterThreeFragment? {
            mInstance = GeneratorMeterThreeFragment()
            return mInstance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching (false); the fragment manager attaches the returned view.
        val view = inflater.inflate(R.layout.fragment_generator_meter_three, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi relies on requireView, so it can only run here, after the view exists.
        initUi()
    }

    override fun onMeterError(error: List<String>) {
        super.onMeterError(error)

        // The tips are shown only if llContainer is present; showErrorTips gets true, so it always
        // takes the tips branch.
        requireView().findViewById<LinearLayout>(R.id.llContainer)?.also {
            showErrorTips(true, error)
        }
        // Only the label changes; the click still calls onNextClick, which validates the reading
        // again.
        updateNextButtonText(Constants.ButtonState.TRY_AGAIN)
    }

    private fun enableNextButton(bool: Boolean) {
        // Looks up btnNext inside bottomLayout on each call; it throws if either view is missing.
        requireView().findViewById<View>(R.id.bottomLayout).findViewById<LinearLayout>(R.id.btnNext)
            .isEnabled = bool
    }

    // display autoGenerator layout if generator.auto_generator is true else list of checkbox
    private fun addView() {
        // Defaults to false, so a missing site or generator falls back to the checklist.
        var isAutoGenerator = false

        SiteDataManager.getInstance().site?.generators?.also {
            isAutoGenerator = it.isAutoGenerator()
        }
        // Auto path: Next is usable at once and any checklist rows are cleared. Checklist path:
        // Next stays disabled until the box is ticked.
        if (isAutoGenerator) {
            enableNextButton(true)
            requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.llautoGenerator).visibility = View.VISIBLE
        } else {
            enableNextButton(false)
            requireView().findViewById<LinearLayout>(R.id.llautoGenerator).visibility = View.GONE
            addCheckListViews()
        }

        // set the warm-up time message for the generator
        val warmUpTimeInMinutes = SiteDataManager.getInstance().site?.generators?.warmUpMins ?: 0
        // The plural form is chosen by the minute count, e.g. 5 selects the "other" form with 5
        // inserted. The hint is hidden at 0, which also covers missing data.
        requireView().findViewById<View>(R.id.layoutInfoGenOne)?.also {
            requireView().findViewById<TextView>(R.id.tvMessage)
                .setText(
                    it.resources.getQuantityString(
                        R.plurals.warm_up_time_for_generator_to_on,
                        warmUpTimeInMinutes,
                        warmUpTimeInMinutes
                    )
                )
            it.visibility = if (warmUpTimeInMinutes == 0) View.GONE else View.VISIBLE
        }
    }

    private fun addCheckListViews() {
        // Disables Next before rebuilding, so a fresh checklist always starts with Next off.
        resetCounter()
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        // One row is inflated per string; the list has a single entry.
        for (strCheckList in arrayListOf(
            getString(R.string.turn_on_the_generator)
        )) {
            val convertView: View =
                LayoutInflater.from(context).inflate(
                    R.layout.item_check_list, requireView().findViewById<LinearLayout>(
                        R.id.llContainer
                    ), false
                )
            val checkBox = convertView.findViewById<AppCompatCheckBox>(R.id.checkBox)
            checkBox.text = strCheckList
            // The box is unchecked before the listener is attached, so setting it up does not fire
            // onCheckedChanged.
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(convertView)
        }
    }

    private fun initUi() {
        activity?.also {
            // The view model is scoped to the activity, so this step shares its state with the
            // host activity.
            val viewModel = it.run { ViewModelProviders.of(it).get(GeneratorMeterConfigViewModel::class.java) }
            // Saves the current activePower (null if no reading yet) each time the view is
            // created.
            viewModel.saveStepInitialReading(viewModel.currentMeterReading.value?.activePower)
            requireView().findViewById<View>(R.id.bottomLayout).findViewById<LinearLayout>(R.id.btnNext).setOnClickListener {
                    onNextClick(viewModel, it)
            }
            requireView().findViewById<View>(R.id.bottomLayout).findViewById<TextView>(R.id.tvCancelWizard).setOnClickListener {
                onCancelWizardClick(it)
            }
            requireView().findViewById<LinearLayout>(R.id.btMeterAction).setOnClickListener {
                onTurnOnGeneratorClick(
                    viewModel,
                    it
                )
            }
            // Both observers use viewLifecycleOwner, so they stop delivering once this view is
            // destroyed.
            viewModel.generatorState.observe(viewLifecycleOwner, GeneratorMeterThreeObserver(this@GeneratorMeterThreeFragment, 0))
            viewModel.generatorStatusRequest.observe(viewLifecycleOwner, GeneratorMeterThreeObserver(this@GeneratorMeterThreeFragment, 1))
        }
        // Runs after the listeners are wired, so the content it builds works on first display.
        addView()
    }

    private fun onCancelWizardClick(it: View) {
        (activity as GeneratorMeterConfigActivity).apply {
            this.onCancelWizardClickAction()
        }
    }

    private fun onNextClick(
        viewModel: GeneratorMeterConfigViewModel,
        it: View
    ) {
        (activity as? GeneratorMeterConfigActivity)?.apply {
            // Logs the step event first; with the safe cast, a different host skips only the
            // logging.
            nextStepEvent("generator_next_step_initiated")
        }
        // Validation runs on the view model. A failure can come back through onMeterError, which
        // switches the button to try again.
        viewModel.validateMeterReading()
    }

    private fun onTurnOnGeneratorClick(
        viewModel: GeneratorMeterConfigViewModel,
        it: View
    ) {
        // The UI does not change here; the spinner and timer start only when a success status
        // reaches onGeneratorStatusResult.
        viewModel.turnOnGenerator()
    }

    /**
     * A null state counts as off. On: cancel the timer, show the done state, enable Next and set
     * the latch. Off while the timer runs: show the spinner and hide the info text. Off when idle:
     * show the auto-generator hint and re-enable the turn-on button.
     */
    fun onGeneratorStateChanged(isGeneratorOn: Boolean?) {
        if (!isGenaratorTurnedOn) {
            if (isGeneratorOn == true) {
                Timber.i("#generatorMeter: Generator Status is On.. Enable next button..")
                // The timer is cancelled first, so its onFinish cannot later switch the screen
                // back to the off state.
                updateGeneratorOperationProgressBarUI(false)
                requireView().findViewById<SpinKitView>(R.id.progressIndicatorGen).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvMeterAction).text =
                    getString(R.string.turn_on_generator)

                // Update the turn on generator layout UI with completed status
                requireView().findViewById<LinearLayout>(R.id.llautoGenerator)?.also {
                    it.findViewById<TextView>(R.id.tvInfo)?.also {
                        it.visibility = View.VISIBLE
                        it.text = it.resources.getString(R.string.generator_is_on_please_tap_on_next)
                    }

                    // The turn-on control is disabled so a request cannot be sent again once the
                    // generator is on.
                    it.findViewById<LinearLayout>(R.id.btMeterAction)?.also { btMeterAction ->
                        btMeterAction.isEnabled = false
                    }

                    it.findViewById<TextView>(R.id.tvMeterAction)?.also { tvMeterAction ->
                        tvMeterAction.isEnabled = false
                    }
                }

                enableNextButton(true)
                context?.also {
                    Utility.showToastAnywhere(it, getString(R.string.generator_is_turned_on_new))
                }
                // Set last, so every later call returns without touching the UI.
                isGenaratorTurnedOn = true
            } else {
                Timber.i("#generatorMeter: Generator Status - Off : isGeneratorOperationInProgress - $isGeneratorOpreationInProgress")
                enableNextButton(false)
                if (isGeneratorOpreationInProgress) {
                    Timber.i("#generatorMeter: Display Turning on Generator Progress UI..")
                    requireView().findViewById<TextView>(R.id.tvMeterAction).text =
                        getString(R.string.turning_on_generator)
                    requireView().findViewById<SpinKitView>(R.id.progressIndicatorGen).visibility =
                        View.VISIBLE

                    // Update the turn on generator layout UI with actual status
                    requireView().findViewById<LinearLayout>(R.id.llautoGenerator)?.also {
                        it.findViewById<TextView>(R.id.tvInfo)?.also {
                            it.visibility = View.GONE
                        }
                    }
                } else {
                    // Update the turn on generator layout UI with actual status
                    requireView().findViewById<LinearLayout>(R.id.llautoGenerator)?.also {
                        it.findViewById<TextView>(R.id.tvInfo)?.also {
                            it.visibility = View.VISIBLE
                            it.text = it.resources.getString(R.string.if_the_generator_is_auto)
                        }
                    }

                    // Reset turn on inprogress animation UI
                    updateGeneratorOperationProgressBarUI(false)
                    Timber.i("#generatorMeter: Hide Turning on Generator Progress UI..")
                    requireView().findViewById<SpinKitView>(R.id.progressIndicatorGen).visibility =
                        View.GONE
                    // Update the turn on generator layout UI with actual status
                    requireView().findViewById<LinearLayout>(R.id.llautoGenerator)?.also {
                        it.findViewById<LinearLayout>(R.id.btMeterAction)?.also { btMeterAction ->
                            btMeterAction.isEnabled = true
                        }

                        it.findViewById<TextView>(R.id.tvMeterAction)?.also { tvMeterAction ->
                            tvMeterAction.isEnabled = true
                        }
                    }

                    requireView().findViewById<TextView>(R.id.tvMeterAction).text =
                        getString(R.string.turn_on_generator)
                }
            }
        }

    }

    /**
     * Acts only while the view model's currentStep is 1; a null status is ignored. Only the exact
     * string "success" counts as accepted; any other value re-enables the button and shows the
     * error toast.
     */
    fun onGeneratorStatusResult(status: String?) {
        (activity as? GeneratorMeterConfigActivity?)?.generatorMeterConfigViewModel?.currentStep?.value?.also { step ->
            if (step == 1) {
                status?.let {
                    Timber.i("#generatorMeter: " + "Generator turn on request submit status : $status")
                    val strToastMessage: String
                    if (status == "success") {
                        requireView().findViewById<LinearLayout>(R.id.btMeterAction)
                            .isEnabled = false
                        requireView().findViewById<SpinKitView>(R.id.progressIndicatorGen).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvMeterAction).text =
                            getString(R.string.turning_on_generator)
                        // Starts the 90-second wait and sets the in-progress flag used by
                        // onGeneratorStateChanged.
                        updateGeneratorOperationProgressBarUI(true)
                        strToastMessage = getString(R.string.turning_on_generator)
                    } else {
                        requireView().findViewById<SpinKitView>(R.id.progressIndicatorGen).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tvMeterAction).text =
                            getString(R.string.turn_on_generator)
                        requireView().findViewById<LinearLayout>(R.id.btMeterAction)
                            .isEnabled = true
                        strToastMessage = getString(R.string.turning_on_generator_error)
                    }
                    Utility.showToast(context, strToastMessage)
                }
            }
        }
    }

    private fun updateGeneratorOperationProgressBarUI(isShow: Boolean) {
        val currentStep = (activity as? GeneratorMeterConfigActivity?)?.generatorMeterConfigViewModel?.currentStep?.value
        // Off step 1, it returns without starting or cancelling any timer and leaves the flag
        // unchanged.
        if (currentStep == null || currentStep != 1)
            return
        if (isShow) {
            // A new timer is built for each start and replaces the stored reference.
            generatorOperationProgressTimer = object : CountDownTimer(
                WAITING_TIME_IN_SEC * 1000L, 1000
            ) {
                override fun onFinish() {
                    // When time runs out, the flag clears and the off state UI is shown again,
                    // restoring the turn-on button.
                    isGeneratorOpreationInProgress = false
                    Timber.i("#generatorMeter: Generator Turn on operation max time [90 sec] finished..")
                    // The view can be gone after 90 s; onGeneratorStateChanged uses requireView,
                    // which would throw without this check.
                    if (view != null) onGeneratorStateChanged(false)
                }

                override fun onTick(millisUntilFinished: Long) {
                    Timber.i("#generatorMeter: Generator Turn on operation milliseconds : $millisUntilFinished")
                    // The error toast appears only on a tick with under 1,000 ms left.
                    if (millisUntilFinished < 1000) {
                        activity?.let {
                            Utility.showToast(
                                it,
                                getString(R.string.turning_on_generator_error)
                            )
                        }
                    }
                }
            };

            // The flag is set before start so state updates during the wait already see it.
            isGeneratorOpreationInProgress = true
            generatorOperationProgressTimer?.start()
        } else {
            isGeneratorOpreationInProgress = false
            generatorOperationProgressTimer?.cancel()
            Timber.i("#generatorMeter: Generator Turn on operation timer cancelled..")
        }
    }

    /**
     * NEXT shows the arrow image and TRY_AGAIN hides it; any other state is stored with no UI
     * change.
     */
    private fun updateNextButtonText(buttonState: Constants.ButtonState) {
        this.buttonState = buttonState

        when (buttonState) {
            Constants.ButtonState.NEXT -> {
                requireView().findViewById<View>(R.id.bottomLayout).findViewById<TextView>(R.id.btnText)?.text =
                    resources.getText(
                        R.string.next
                    )
                requireView().findViewById<View>(R.id.bottomLayout).findViewById<ImageView>(R.id.btnImage)?.visibility =
                    View.VISIBLE
            }

            Constants.ButtonState.TRY_AGAIN -> {
                requireView().findViewById<View>(R.id.bottomLayout).findViewById<TextView>(R.id.btnText)?.text =
                    resources.getText(
                        R.string.try_again
                    )
                requireView().findViewById<View>(R.id.bottomLayout).findViewById<ImageView>(R.id.btnImage)?.visibility =
                    View.GONE
            }

            else -> {}
        }
    }


    private fun showErrorTips(showNegativeReadingTips: Boolean, errors: List<String>) {
        if (showNegativeReadingTips) {
            // Rebuilds only if the tips list is not already visible. Repeated errors therefore
            // keep the first list, and the adapter does not receive the newer errors.
            if (requireView().findViewById<LinearLayout>(R.id.llContainer)
                    ?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.visibility != View.VISIBLE
            ) {
                requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
                // The margin shown here is hidden again by the restore path below.
                requireView().findViewById<View>(R.id.margin).visibility = View.VISIBLE
                val convertView = LayoutInflater.from(context)
                    .inflate(
                        R.layout.layout_recycler_view,
                        requireView().findViewById<LinearLayout>(R.id.llContainer), false
                    )

                // ensemble flag defaults to true unless the system data tells the region
                var isEnsembleRegion = true
                (activity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value?.also {
                    // The region check overrides the default only when system data is present.
                    isEnsembleRegion = it.isEnsembleRegion(context)
                }
                val meterNegativeReadingTipsAdapter =
                    MeterNegativeReadingTipsAdapter(errors, this, isEnsembleRegion)
                convertView.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                    ?.setAdapter(meterNegativeReadingTipsAdapter)
                requireView().findViewById<LinearLayout>(R.id.llContainer)
                    .addView(convertView)
            }
            // Returns so the normal content is not rebuilt over the tips.
            return
        }
        requireView().findViewById<View>(R.id.margin).visibility = View.GONE
        // Restores the normal content (auto panel or checklist) in place of the tips.
        addView()
    }

    private fun resetCounter() {
        // Disables Next without adding or removing any rows; addCheckListViews relies on this.
        val nextButton = requireView().findViewById<View>(R.id.bottomLayout).findViewById<View>(R.id.btnNext)
        nextButton?.isEnabled = false
    }

    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
        // Next follows whichever box changed last; with the single checklist row it mirrors that
        // box exactly.
        if (isChecked) {
            enableNextButton(true)
        } else {
            enableNextButton(false)
        }
    }
}
