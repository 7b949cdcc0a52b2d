/*
 * Runs the first step of a production-meter setup inside DorveRaConfigActivity: the installer
 * ticks a checklist, the view model validates the phase power, and the Next button then either
 * fetches meters or opens a dialog. The checklist is built in a LinearLayout, and each checkbox
 * updates a countdown that starts at the number of items. The Next button is enabled only when
 * that countdown reaches zero. The host view model's phaseError LiveData drives the screen state.
 * A null error shows the checklist with Next. An error swaps in reading tips or EMEA polarity tips
 * and turns the button into Try Again, or into Next when the reading is higher than expected.
 * onViewCreated must call initUi before resetCounter, because the list size is only known once the
 * checklist is built.
 */
package com.dalvaza.installer.view.systems.meter

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.isSystemHasNonDalvazaPvAdded
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants.ButtonState
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.PdfViewActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import com.dalvaza.installer.view.systems.meter.production.DorveRaPLCHigherDialog
import timber.log.Timber
import kotlin.math.absoluteValue

/**
 * This is step one of the circuit switch process. In this step installer asked to
 * select the checkbox(es) and upon click of try again and further CT reading will occur.
 */
class CircuitSwitchOnFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * Number of checklist boxes still unticked. It starts at size, drops by one per tick and rises
     * by one per untick. Zero means every box is ticked and Next may proceed.
     */
    private var counter = 0
    /**
     * Number of checklist items from the last build. It is used as the counter's upper bound and
     * reset value.
     */
    private var size = 0
    /**
     * Button state last applied by updateNextButtonText. onPhaseErrorChanged compares against it
     * so it only rebuilds the layout when the state really changes.
     */
    private var buttonState = ButtonState.NEXT
    /**
     * Cached info panel, inflated once and re-added after each rebuild of the list that clears it.
     */
    private var infoView: View? = null

    /**
     * Adding check list items
     */
    private fun addCheckListViews() {
        // resetCounter runs before size is updated below, so on the very first build counter
        // becomes 0. The resetCounter call in onViewCreated then raises it to the real size.
        resetCounter()
        // Clearing first keeps rebuilds from stacking duplicate rows and detaches the cached info
        // view so it can be added again.
        requireView().findViewById<LinearLayout>(R.id.llCheckList).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.llCheckList).visibility = View.VISIBLE
        // Hides the EMEA polarity tips that showNegativeReadingTips may have shown, so only the
        // checklist is visible.
        requireView().findViewById<ComposeView>(R.id.emeaPolarityTips).visibility = View.GONE
        val checkListItems: MutableList<String?> =
            mutableListOf(
                getString(R.string.make_sure_the_pv_circuit_is_switched_on_and_has_been_on_for_at_least_5_minutes),
            )
        // The first item is a format string. Its placeholder is filled with the localized "%d
        // minutes" text for 5, so the item reads about five minutes.
        if (checkListItems.size > 0) {
            val determineMinutesText = checkListItems[0]
            checkListItems[0] = String.format(
                determineMinutesText!!,
                String.format(getString(R.string.n_minutes_other), 5),
            )
        }
        // Each item becomes an unchecked box wired to onCheckedChanged, with the same propagation
        // warning under every item.
        for (stringId in checkListItems) {
            val viewGroup = LayoutInflater.from(context).inflate(
                R.layout.item_check_list,
                requireView().findViewById(R.id.llCheckList),
                false,
            )
            val checkBox: AppCompatCheckBox = viewGroup.findViewById(R.id.check_box)
            checkBox.text = stringId
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            val tvWarning: AppCompatTextView = viewGroup.findViewById(R.id.tv_warning)
            tvWarning.visibility = View.VISIBLE
            tvWarning.text = getString(R.string.profile_propogation_message_step_1)
            requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(viewGroup)
        }
        // The info panel always comes last, after the checklist rows.
        requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(addInfoView())
        // With the single item here, size becomes 1, so one tick brings counter to zero.
        size = checkListItems.size
    }

    /**
     * Add the information layout
     */
    private fun addInfoView(): View? {
        // Returns the view inflated earlier, so the listener and margins are set up only once for
        // the fragment's life.
        infoView?.let {
            return it
        }
        // llContainer is passed only so the inflated root gets layout params. The view is not
        // attached here, and the caller adds it to llCheckList.
        infoView = LayoutInflater.from(context).inflate(
            R.layout.layout_meter_step_info, requireView().findViewById(R.id.llContainer), false,
        )
        infoView?.let { container ->
            val infoMessageTextView: TextView = container.findViewById(R.id.tvMessage)
            infoMessageTextView.text = getString(R.string.we_recommend_having_a_voltmeter_multimeter)
            val tvNavigate: TextView? = container.findViewById(R.id.tvNavigate)
            tvNavigate?.visibility = View.VISIBLE
            // The navigate link opens the electric-shock risk help sheet through the companion
            // handler.
            tvNavigate?.setOnClickListener { v: View ->
                onRiskHelpClicked(this, v)
            }
        }
        // Sets an 18dp margin on the left, top and right with no bottom margin. This relies on the
        // params being LinearLayout params, which holds because llContainer is a LinearLayout.
        val params = infoView?.layoutParams as LinearLayout.LayoutParams
        val dpVal = Utility.dpToPx(18f).toInt()
        params.setMargins(dpVal, dpVal, dpVal, 0)
        infoView?.layoutParams = params
        return infoView
    }

    /**
     * Decides the visibility of the Skip select meter ui.
     * The Skip option is hidden when the AB gate for hiding it is enabled or for EMEA systems
     * with a battery. Ensemble and RoW systems need an additional validation on error to
     * show/hide the Skip option.
     */
    private fun getSkipUIVisibility(isError: Boolean): Int {
        // Returns View.VISIBLE or View.GONE for the Skip link, checking rules in a fixed order
        // where the first match wins. Example: no AB gates, not EMEA, an RoW system, no voltage
        // error and isError false gives goToError true. Because isError is false, the result falls
        // through to the PV-only rule.
        Timber.i("#dorveRa: isError : $isError")
        var isEncharge = false
        // Tells whether the connected gateway serial has an IQ battery attached. The EMEA battery
        // rule below uses this flag.
        SiteDataManager.getInstance().site?.let {
            isEncharge =
                it.isConnectedEnvoyHasEncharge(SiteDataManager.getInstance().connectedEnvoySerial)
        }
        val dorveRaConfigActivity =
            activity as? DorveRaConfigActivity
        val dorveRaConfigViewModel =
            dorveRaConfigActivity?.dorveRaConfigViewModel
        var isRowSystem = false
        var isEnsembleSystem = false
        var isEmeaSystem = false
        var isPVOnlySystem = false
        // Without site data every flag stays false, so the final rule treats the system as not
        // PV-only and hides Skip.
        SiteDataManager.getInstance().site?.let {
            isRowSystem = it.isRoWSystem(requireContext())
            isEnsembleSystem = it.isEnsembleSystem(requireContext())
            isEmeaSystem = it.isEmeaSystem(requireContext())
            isPVOnlySystem = !it.isSystemHasAnyEnsembleDevices(requireContext())
            Timber.i("Production 1: getSkipUIVisibility -> $isEmeaSystem && $isEnsembleSystem && $isPVOnlySystem")
        }
        // An enabled hide-skip AB gate overrides every other rule.
        if (AbGatingManager.isAbGatedFor(
                activity as DorveRaConfigActivity,
                "ITK_Hide_Production_Meter_skip",
            )
        ) {
            Timber.i("#dorveRa: hideProductionMeterskip (AB gate) is Enabled - Hide the Skip Meter Wizard")
            return View.GONE
        }
        if (isEmeaSystem && isEncharge) {
            Timber.i("#dorveRa: EMEA system with iq battery -> hide skip option")
            return View.GONE
        }
        // Higher and lower voltage errors skip this whole block and end at the View.GONE return
        // below.
        if (!(
                dorveRaConfigViewModel?.dorveRaErrorEnum?.value == MeterEnumData.DorveRaError
                    .PRODUCTION_METER_HIGHER_VOLTAGE
                ) &&
            !(
                dorveRaConfigViewModel?.dorveRaErrorEnum?.value == MeterEnumData.DorveRaError
                    .PRODUCTION_METER_LOWER_VOLTAGE
                )
        ) {
            // With the mandate gate on, MeterUtils.shouldShowSkipOption can show Skip before any
            // system-type rule is checked.
            if (AbGatingManager.isAbGatedFor(
                    context,
                    "ITK_Mandate_Meter_Wizard",
                )
            ) {
                if (MeterUtils.shouldShowSkipOption(context, MeterUtils.PRODUCTION)) {
                    Timber.i("#dorveRa: itkMandateMeterWizard (AB gate) is Enabled  & installed system > 2 - Show the Skip Meter Wizard")
                    return View.VISIBLE
                }
            }
            // Ensemble systems qualify only when the additional AB-gated check passes. RoW systems
            // always qualify, and a null context makes the ensemble part false.
            val goToError =
                (
                    isEnsembleSystem && context?.let { context ->
                        MeterUtils.additionalCheckForABGatedPass(
                            context,
                            SiteDataManager.getInstance().site, false,
                        )
                    } == true
                    ) ||
                    isRowSystem
            // isError comes from onPhaseErrorChanged as phaseError != null. initUi passes false,
            // so this branch only applies once an error has been posted.
            if (goToError && isError) {
                Timber.i("#dorveRa: allowAdditionalMeterCheckForEnsemble (AB gate) is Enabled  & Error [Ensemble system] - Decide the Skip")

                val dorveRaConfigActivity =
                    activity as? DorveRaConfigActivity
                val dorveRaConfigViewModel =
                    dorveRaConfigActivity?.dorveRaConfigViewModel
                val phaseError =
                    dorveRaConfigViewModel?.phaseError?.value
                // The error is matched by exact text against three localized strings. Readings
                // near zero or negative keep Skip hidden, and any other error shows it.
                phaseError?.let { error ->
                    if (error == getString(R.string.production_reading_is_close_to_zero_check_the_following_then_tap_try_again) ||
                        error == getString(R.string.production_readings_are_negative_to_resolve_the_issue_either) ||
                        error == getString(R.string.production_readings_are_negative_check_the_following_then_tap_try_again)
                    ) {
                        Timber.i("#dorveRa: Hide skip option when zero reading || readings are negative")
                        return View.GONE
                    }
                }

                return View.VISIBLE
            }
            // The skip option is otherwise shown only for PV only systems
            return if (isPVOnlySystem) {
                Timber.i("#dorveRa: PV Only system -> show skip option")
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        return View.GONE
    }

    /**
     * Initialize click-listeners of UI components
     */
    private fun initUi() {
        // Clears the activity's all-ticked flag, because the checklist below is rebuilt unticked.
        val dorveRaConfigActivity =
            activity as? DorveRaConfigActivity
        dorveRaConfigActivity?.setAllCheckBoxSelected(false)
        requireView().findViewById<LinearLayout>(R.id.btnNext).setOnClickListener { v: View ->
            onNextClicked(
                this,
                v,
            )
        }
        // Next starts disabled and is enabled only when counter reaches zero or an error state
        // turns it on.
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
        val dorveRaConfig =
            activity as? DorveRaConfigActivity
        val dorveRaConfigViewModel =
            dorveRaConfig?.dorveRaConfigViewModel
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
        // onPhaseErrorChanged runs for each posted value, including the current one.
        dorveRaConfigViewModel?.phaseError?.observe(viewLifecycleOwner) {
            onPhaseErrorChanged(
                this,
                it,
            )
        }
        addCheckListViews()
        requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
            onTroubleShooterClicked(this, it)
        }
        val tvEnableMeter: TextView = requireView().findViewById(R.id.tvEnableMeter)
        // show or hide the skip option
        tvEnableMeter.visibility = getSkipUIVisibility(false)
        tvEnableMeter.setOnClickListener { onAlertClicked(this, it) }
    }

    /**
     * Check the error text is present or not
     */
    private fun isProductionReadingHigher(it: String): Boolean {
        // Rebuilds the higher-than-expected error text from the current active power and total
        // production, then checks whether phaseError equals it. If context is null, errorMessage
        // stays null and the result is false.
        var errorMessage: Any? = null
        context?.let { context ->
            val dorveRaConfigActivity =
                activity as? DorveRaConfigActivity
            val dorveRaConfigViewModel =
                dorveRaConfigActivity?.dorveRaConfigViewModel
            val activePower =
                dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower
            // totalPowerProduction is a pair whose first value is the total. Without the activity
            // or a value, 0 is passed so the text can still be built.
            val totalProduction =
                if (activity as? DorveRaConfigActivity != null &&
                    (activity as? DorveRaConfigActivity)
                        ?.dorveRaConfigViewModel?.totalPowerProduction?.value != null
                ) {
                    (activity as? DorveRaConfigActivity)
                        ?.dorveRaConfigViewModel?.totalPowerProduction?.value?.first!!.toFloat()
                } else {
                    0F
                }

            errorMessage = MeterUtils.getErrorText(
                context,
                // pass the message
                R.string.production_readings_may_be_higher_than_expected_check_the_following,
                activePower,
                totalProduction,
                R.string.you_can_also_scroll_down_to_skip,
            )
        }
        return it == errorMessage
    }

    // Opens the polarity check guide PDF
    private fun launchPdfViewActivity() {
        // PdfViewActivity reads the file name from the pdf_name extra.
        val intent = Intent(requireActivity(), PdfViewActivity::class.java)
        val bundle = Bundle().apply {
            putString("pdf_name", "polarity_check_guide.pdf")
        }
        startActivity(intent.putExtras(bundle))
    }

    /**
     * This method is used for the logging events
     */
    private fun productionStepOneEvent(connectTo: String?) {
        // Logs the production_meter_configuration event with the current active power and the
        // chosen dialog action ("Next" or "Try Again"). Power falls back to 0 when there is no
        // reading.
        val dorveRaConfig =
            activity as DorveRaConfigActivity
        val dorveRaConfigViewModel =
            dorveRaConfig.dorveRaConfigViewModel
        val power =
            dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower
                ?: 0F

        DalvazaEventManager.getInstance(context)?.logEvent(
            "production_meter_configuration",
            DalvazaEventParam(
                currentPower = power.toString(),
                connectTo = connectTo,
            ),
        )
    }

    // Reset counter
    private fun resetCounter() {
        // Restores counter to the full item count and disables Next, which matches a freshly
        // built, unticked checklist.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    /**
     * Show negative reading tips
     */
    private fun showNegativeReadingTips(isShowNegativeReadingTips: Boolean) {
        // true swaps the checklist for reading tips, and false rebuilds the plain checklist
        // through addCheckListViews.
        if (isShowNegativeReadingTips) {
            // negative reading layout
            val dorveRaConfig =
                activity as? DorveRaConfigActivity
            val dorveRaConfigViewModel =
                dorveRaConfig?.dorveRaConfigViewModel

            // Whether the system is in an ensemble region
            val ensembleRegion =
                dorveRaConfigViewModel?.systemData?.value?.isEnsembleRegion(context) ?: true

            // A negative reading on a three-phase system in an EMEA country shows the Compose
            // polarity tips instead of the list. Its link opens the polarity PDF, and it returns
            // early, so no info panel is added.
            if (dorveRaConfigViewModel?.dorveRaErrorEnum?.value == MeterEnumData.DorveRaError.PRODUCTION_METER_NEGATIVE_READING &&
                dorveRaConfigViewModel?.selectedPhase?.value == MeterEnumData.PhaseType.PHASE_THREE && MeterUtils.isEmeaCountry()
            ) {
                requireView().findViewById<LinearLayout>(R.id.llCheckList).visibility = View.GONE
                val view: ComposeView = requireView().findViewById(R.id.emeaPolarityTips)
                view.visibility = View.VISIBLE
                view.setContent { PolarityTips(Modifier, false) {
                    launchPdfViewActivity()
                } }
                return
            } else {
                requireView().findViewById<ComposeView>(R.id.emeaPolarityTips).visibility = View.GONE
            }

            requireView().findViewById<LinearLayout>(R.id.llCheckList).visibility = View.VISIBLE

            // The tips list is rebuilt only when its RecyclerView is not already visible.
            // onPhaseErrorChanged hides it first to force a rebuild on every state change.
            if (!(
                    requireView().findViewById<LinearLayout>(R.id.llCheckList)
                        ?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.visibility == View.VISIBLE
                    )
            ) {
                requireView().findViewById<LinearLayout>(R.id.llCheckList).removeAllViews()
                val view = LayoutInflater.from(context).inflate(
                    R.layout.layout_recycler_view,
                    requireView().findViewById(R.id.llCheckList),
                    false,
                )
                val tips = mutableListOf<String>()
                // Without a custom title or description from the view model, the default tip array
                // is used, and its second entry is formatted with the five-minute text. Otherwise
                // the view model's non-empty list is used as it is.
                if (dorveRaConfigViewModel?.errorTitleDesc?.value == null) {
                    tips.addAll(
                        resources.getStringArray(R.array.current_power_negative_reading_tips_array_production_meter)
                            .asList(),
                    )
                    if (tips.size > 0) {
                        val determineMinutesText = tips[1]
                        tips[1] = String.format(
                            determineMinutesText,
                            String.format(getString(R.string.n_minutes_other), 5),
                        )
                    }
                } else if ((dorveRaConfigViewModel.errorTitleDesc?.value?.isNotEmpty() == true)) {
                    tips.addAll(dorveRaConfigViewModel.errorTitleDesc?.value?.toList() ?: emptyList())
                }

                // A higher-than-expected error resets the button to Next here. onPhaseErrorChanged
                // then applies its own final state right after this call.
                if (dorveRaConfigViewModel?.phaseError?.value.toString() ==
                    resources.getString(
                        R.string.production_reading_is_higher_than_expected_check_the_following_then_tap_try_again,
                    )
                ) {
                    updateNextButtonText(ButtonState.NEXT)
                }

                // The video and wiring links appear only when there is at least one tip.
                if (tips.size > 0) {
                    val tvVideoLinkMeterCT: TextView = view.findViewById(R.id.tvVideoLinkMeterCT)
                    view.findViewById<AppCompatImageView>(R.id.playImage).visibility = View.VISIBLE
                    tvVideoLinkMeterCT.visibility = View.VISIBLE
                    tvVideoLinkMeterCT.text =
                        getText(R.string.learn_production_reading_video)
                    val tvViewWiring: TextView = view.findViewById(R.id.tvViewWiring)
                    tvViewWiring.visibility = View.VISIBLE
                    tvViewWiring.text =
                        getText(R.string.view_wiring_production_CT)
                    tvVideoLinkMeterCT.setOnClickListener { v: View ->
                        onVideoClicked(this, v)
                    }
                    tvViewWiring.setOnClickListener { v: View ->
                        onWiringDiagramClicked(this, v)
                    }
                }
                // Pass the ensemble region flag to the adapter
                val adapter = MeterNegativeReadingTipsAdapter(tips, this, ensembleRegion)
                view.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.adapter = adapter
                requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(view)
            }
            // The info panel is added again after the list, whether or not the list was rebuilt.
            requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(addInfoView())
        } else {
            // check list layout
            addCheckListViews()
        }
    }

    /**
     * If the reading is higher than what we expected then display pop up for high PLC reading
     */
    private fun showPopUpForHigherPLCReading(
        errorMessage: String,
        shouldUpdateStep: Boolean = true,
    ) {
        // Shows a DorveRaPLCHigherDialog with the given message. shouldUpdateStep is forwarded to
        // the dialog, and callers pass false for the low-reading message.
        val popUpFragment = DorveRaPLCHigherDialog()
        val dorveRaConfig =
            activity as? DorveRaConfigActivity
        val dorveRaConfigViewModel =
            dorveRaConfig?.dorveRaConfigViewModel

        // The dialog receives the same view model the activity holds.
        popUpFragment.dorveRaConfigViewModel = dorveRaConfigViewModel
        popUpFragment.setMessage(errorMessage)
        popUpFragment.shouldUpdateStep = shouldUpdateStep
        popUpFragment.setButtonClickListener(object :
                DorveRaPLCHigherDialog.ButtonClickListener {
                // Chosen to continue: the stored initial phase error is cleared, the view model
                // moves to the next step and "Next" is logged.
                override fun onNegativeButtonClicked() {
                    val dorveRaConfig =
                        activity as? DorveRaConfigActivity
                    dorveRaConfig?.dorveRaConfigViewModel
                        ?.initialPhaseError?.value = null

                    val dorveRaConfig1 =
                        activity as? DorveRaConfigActivity
                    dorveRaConfig1?.dorveRaConfigViewModel?.updateStep()
                    // Log event for popup
                    productionStepOneEvent("Next")
                }

                // Chosen to retry: "Try Again" is logged and Next is re-enabled, since
                // onNextClicked disabled it before opening this dialog.
                override fun onPositiveButtonClicked() {
                    // Log event for popup
                    productionStepOneEvent("Try Again")

                    // re-enable the next button
                    requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                }
            })
        // The dialog is shown only while the fragment is attached to an activity.
        activity?.supportFragmentManager?.let {
            popUpFragment.show(
                it,
                "DorveRaPLCHigherDialog",
            )
        }
    }

    /**
     * Update next button
     */
    private fun updateNextButtonText(buttonState: ButtonState) {
        // Stores the state for later comparison, then restyles the button. Other ButtonState
        // values only update the stored state.
        this.buttonState = buttonState
        when (buttonState) {
            // In TRY_AGAIN, counter is forced to 0 so onNextClicked passes its all-ticked check
            // even though the checklist is hidden.
            ButtonState.TRY_AGAIN -> {
                requireView().findViewById<TextView>(R.id.btnText)?.text =
                    resources.getText(R.string.try_again)
                requireView().findViewById<ImageView>(R.id.btnImage)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                counter = 0
            }
            // In SKIP and NEXT, the button is enabled only if every box is ticked (counter is 0).
            ButtonState.SKIP, ButtonState.NEXT -> {
                requireView().findViewById<TextView>(R.id.btnText)?.text =
                    resources.getText(R.string.next)
                requireView().findViewById<ImageView>(R.id.btnImage)?.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.GONE
                requireView().findViewById<LinearLayout>(
                    R.id.btnNext,
                ).isEnabled = counter == 0
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Called for every checklist box, with counter kept between 0 and size. Example with size 1:
     * ticking changes 1 to 0 and enables Next, and unticking changes 0 back to 1.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // checking decreases the counter, unchecking increases it
        counter = if (isChecked) {
            if (counter > 0) counter - 1 else 0
        } else {
            if (counter < size) counter + 1 else size
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
        // The activity's all-ticked flag is updated only while no phase error is present.
        if ((
                (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.value
                    ?: null
            ) == null
        ) {
            (activity as? DorveRaConfigActivity)?.setAllCheckBoxSelected(counter == 0)
        }
        // Ticking the last box starts the view model's phase power validation. Its result arrives
        // through phaseError and then onPhaseErrorChanged.
        if (isChecked && counter == 0) {
            activity?.let { activity ->
                (activity as? DorveRaConfigActivity)
                    ?.dorveRaConfigViewModel?.validatePhasePower(activity, true)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates the layout that holds llCheckList, btnNext, tvEnableMeter and the other views
        // found by id.
        return inflater.inflate(R.layout.fragment_circuit_switch_on, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi builds the checklist and sets size. resetCounter runs afterwards so counter
        // starts at that size with Next disabled.
        initUi()
        resetCounter()
    }

    /**
     * Click and observer handlers take the fragment as a parameter named view and reach its
     * private members through it.
     */
    companion object {
        /**
         * On Video clicked listener
         */
        private fun onVideoClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            // Opens the production CT setup video from the app's raw resources.
            Utility.navigateToMeterSetupVideo(
                view.context,
                view,
                R.raw.production_ct_video,
            )
        }

        /**
         * Show alert dialog
         */
        private fun onAlertClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            (view.activity as? DorveRaConfigActivity)?.showAlerDialog()
        }

        /**
         * On error layout changed
         */
        private fun onPhaseErrorChanged(
            view: CircuitSwitchOnFragment,
            phaseError: String?,
        ) {
            // Recomputes Skip visibility, treating any non-null error as isError.
            view.requireView().findViewById<TextView>(R.id.tvEnableMeter)?.visibility =
                view.getSkipUIVisibility(phaseError != null)

            // A null error means NEXT. An error matching the higher-than-expected text means SKIP,
            // so the installer may continue anyway, and any other error means TRY_AGAIN.
            val buttonState: ButtonState = if (phaseError != null) {
                if (view.isProductionReadingHigher(phaseError)) {
                    ButtonState.SKIP
                } else {
                    ButtonState.TRY_AGAIN
                }
            } else {
                ButtonState.NEXT
            }
            // Any error enables the button, even though the layout below is only rebuilt when the
            // state changes.
            if (phaseError != null) {
                view.requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
            }
            // The layout is rebuilt only when the state changes. The same error posted twice
            // leaves the tips and button text as they are.
            if (buttonState != view.buttonState) {
                if (ButtonState.NEXT == buttonState) {
                    (view.activity as? DorveRaConfigActivity)?.setAllCheckBoxSelected(false)
                }
                // Hiding the tips list makes showNegativeReadingTips rebuild it rather than keep
                // the old tips.
                view.requireView().findViewById<LinearLayout>(R.id.llCheckList)
                    ?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.visibility = View.GONE
                view.showNegativeReadingTips(buttonState == ButtonState.TRY_AGAIN || buttonState == ButtonState.SKIP)
                view.updateNextButtonText(buttonState)
            }
        }

        /**
         * Show wiring diagram image
         */
        private fun onWiringDiagramClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            // Shows the production CT wiring image with its localized title.
            DialogUtils.showWiringOfMeterDiagramAlert(
                view,
                R.drawable.production_ct_image,
                view.getString(R.string.wiring_production_CT),
            )
        }

        /**
         * On next btn click listener
         */
        private fun onNextClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            // counter is 0 once every box is ticked or after TRY_AGAIN forces it. Otherwise a
            // toast asks to tick them all.
            if (view.counter == 0) {
                // Disabling at once prevents repeat taps. The dialog's positive button or a later
                // button state re-enables it.
                view.requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
                (view.activity as? DorveRaConfigActivity)?.nextStepEvent(
                    "production_next_step_initiated",
                )
                val connectedEnvoySerial: String? =
                    PreferencesManager.getInstance(it.context)?.connectedEnvoySerialNumber
                val dorveRaConfig =
                    view.activity as? DorveRaConfigActivity
                // When the system data reports added PV for the connected gateway, all reading
                // checks are skipped. A missing view model or system data counts as false.
                val haspvOnlySystem = dorveRaConfig?.dorveRaConfigViewModel
                    ?.systemData?.value?.isSystemHasNonDalvazaPvAdded(it.context, connectedEnvoySerial, null) == true
                // When a non-Dalvaza PV system has been added, all reading checks are bypassed and
                // the meters are fetched directly.
                if (haspvOnlySystem) {
                    (view.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.getMeters()
                } else {
                    val dorveRaConfigActivity =
                        view.activity as? DorveRaConfigActivity
                    val error =
                        dorveRaConfigActivity?.dorveRaConfigViewModel?.phaseError?.value
                            ?: ""

                    // If reading is higher
                    if (view.isProductionReadingHigher(error)) {
                        val message = it.resources.getString(R.string.production_readings_may_be_higher_than_expected_pop_up_message)
                        // Fetching the expected reading
                        val expectedReading =
                            (view.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.currentMeterReading?.value?.second?.activePower
                        // The first value in the dialog message is built from currentMeterReading,
                        // and the second from totalPowerProduction (0 when absent). Both are
                        // formatted by MeterUtils.getReadings.
                        val expected = MeterUtils.getReadings(expectedReading)

                        // Fetch actual reading
                        val actualReading =
                            (view.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.totalPowerProduction?.value
                        val currentMeterReadingPower =
                            actualReading?.first?.toFloat() ?: 0f
                        val actual = MeterUtils.getReadings(currentMeterReadingPower)

                        val messageArgs = String.format(message, expected, actual)
                        view.showPopUpForHigherPLCReading(messageArgs)
                    } else {
                        (view.activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.let { viewModel ->
                            // If error is empty then check the current meter reading
                            if (TextUtils.isEmpty(viewModel.initialPhaseError.value)) {
                                val currentReadingPower =
                                    viewModel.currentMeterReading.value?.second?.activePower?.absoluteValue
                                        ?: 0F
                                // reading close to zero
                                if (currentReadingPower < 10F) {
                                    // Fetch the current user details
                                    val user = Profile.createInstance(it.context)?.userDetails
                                    // For readings within 10 W of zero, the 500 W check runs only
                                    // when the user profile asks for a zero-production check.
                                    if (user?.shouldZeroProductionPowerCheckMade(it.context) == true) {
                                        // Production reading shouldn't be less than 500watts.
                                        val currentPowerToCompare =
                                            viewModel.currentMeterReading.value?.second?.activePower
                                                ?: 0F
                                        if (currentPowerToCompare < 500F) {
                                            val defaultMessage =
                                                view.getString(R.string.meter_reading_less_than_five_hundred_watt)
                                            view.showPopUpForHigherPLCReading(defaultMessage, false)
                                        } else {
                                            viewModel.getMeters()
                                        }
                                    } else {
                                        viewModel.getMeters()
                                    }
                                } else {
                                    val currentMeterReadingPower =
                                        viewModel.currentMeterReading.value?.second?.activePower
                                            ?: 0F
                                    // The comparison uses the signed power. For example, -200 W
                                    // has a magnitude of 200 (at least 10), so it lands here, and
                                    // since it is under 500 it shows the low-reading dialog, while
                                    // 750 W fetches the meters.
                                    if (currentMeterReadingPower < 500) {
                                        val defaultMessage =
                                            view.getString(R.string.meter_reading_less_than_five_hundred_watt)
                                        view.showPopUpForHigherPLCReading(
                                            defaultMessage,
                                            false,
                                        )
                                    } else {
                                        viewModel.getMeters()
                                    }
                                }
                            } else {
                                viewModel.getMeters()
                            }
                        }
                    }
                }
            } else {
                Utility.showToast(it.context, it.context.getString(R.string.please_select_them_all))
            }
        }

        /**
         * Open the trouble shoot dialog.
         * @param view instance of CircuitSwitchOnFragment
         * @param it instance of view
         */
        private fun onTroubleShooterClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            // The dialog's first callback triggers the activity's back press, and the second does
            // nothing.
            view.context?.let { context ->
                DialogUtils.showTroubleShootDialog(
                    view.getString(R.string.producation_meter_trouble_message),
                    context,
                    { view.activity?.onBackPressed() },
                    {},
                )
            }
        }

        /**
         * It opens the help dialog.
         * @param view instance of CircuitSwitchOnFragment
         * @param it instance of view
         */
        private fun onRiskHelpClicked(
            view: CircuitSwitchOnFragment,
            it: View,
        ) {
            // Uses the child fragment manager, so the help sheet belongs to this fragment.
            RiskOfElectricShockHelpFragment().show(
                view.childFragmentManager,
                "RiskOfElectricShockHelpFragment",
            )
        }

        /**
         * This Method will create the instance of the CircuitSwitchOnFragment.
         * @return [CircuitSwitchOnFragment]
         */
        fun newInstance(): CircuitSwitchOnFragment {
            // Takes no arguments. All state comes from the host activity's view model once the
            // view exists.
            return CircuitSwitchOnFragment()
        }
    }
}
