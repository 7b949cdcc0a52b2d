/*
 * Runs one checklist step of consumption meter setup. The installer must tick every item before
 * Next works. Next then either asks the host ConsumptionMeterConfigActivity's view model to fetch
 * meters again or opens the total home load dialog. The click handler, the checkbox listener and
 * the LiveData observers set up in initUi share state through fields: counter, buttonState (NEXT
 * or TRY_AGAIN) and isNextButtonClicked. A phase error reported after Next swaps the checklist in
 * llContainer for troubleshooting tips or a Compose polarity guide, and a cleared error rebuilds
 * the checklist.
 */
package com.dalvaza.installer.view.systems.meter.consumption

import com.dalvaza.installer.view.meter.ConsumptionMeterConfigActivity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.MeterUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.view.systems.PdfViewActivity
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.view.systems.meter.PolarityTips
import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 */

class ConsumptionMeterTwoFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * newInstance replaces mInstance on each call, so mInstance refers to the most recently
     * created fragment, not necessarily the one on screen.
     */
    companion object {
        var mInstance: ConsumptionMeterTwoFragment? = null
        fun newInstance(): ConsumptionMeterTwoFragment? {
            mInstance = ConsumptionMeterTwoFragment()
            return mInstance
        }

    }

    // Number of checklist items that are still unchecked
    var counter: Int = 0
        private set
    /**
     * Number of checklist entries and the upper bound that counter is clamped to.
     */
    private var size: Int = 0
    /**
     * Set only when Next is pressed with every item checked, and nothing in this class sets it
     * back to false. showNegativeReadingTips does nothing until it is true, so errors emitted
     * before the first Next leave the checklist in place.
     */
    var isNextButtonClicked: Boolean = false
        private set
    /**
     * Filled in initUi before the first build loop reads it, and reused by hideErrors to rebuild
     * the same items.
     */
    lateinit var checklistArray: Array<String>
    /**
     * With NEXT, the button continues the flow. With TRY_AGAIN, the same button refetches meters
     * instead.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT
    /**
     * Holds the isChecked value of whichever box was toggled last, not the state of all boxes.
     * hideErrors applies this one value to every rebuilt box.
     */
    private var checkBoxState = false
    /**
     * Starts as PHASE_TWO, but initUi overwrites it with the view model's value, which may be
     * null. Any value other than PHASE_THREE selects the two-phase checklist.
     */
    private var phaseSelected: MeterEnumData.PhaseType? = MeterEnumData.PhaseType.PHASE_TWO

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_consuption_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi runs here because the view lookups need requireView() and the observers need
        // viewLifecycleOwner, and both exist only once the view is created.
        initUi()
    }

    private fun initUi() {
        // Observers and the Next handler are set up only while an activity is attached. The
        // non-safe cast throws if the host is not a ConsumptionMeterConfigActivity.
        activity?.let {
            (activity as ConsumptionMeterConfigActivity).consumptionMeterConfigViewModel?.let { viewModel ->
                Timber.i("#consumptionMeter: Consumption Meter step 3: Selected Phase = ${viewModel.selectedPhase.value?.value}")
                phaseSelected = viewModel.selectedPhase.value
                viewModel.phaseError.observe(viewLifecycleOwner) { s ->
                    s?.let {
                        // Resetting to NEXT and hiding the tips list first both matter.
                        // showNegativeReadingTips skips when the state is TRY_AGAIN, and it needs
                        // the list not to be visible, so each new non-null error redraws the tips.
                        buttonState = Constants.ButtonState.NEXT
                        llContainer?.findViewById<RecyclerView>(R.id.negativeTipsView)?.visibility =
                            View.GONE
                        showNegativeReadingTips()
                    } ?: run {
                        // A null error restores the Next label, and hideErrors puts the checklist
                        // back.
                        buttonState = Constants.ButtonState.NEXT
                        btnText?.text = resources.getText(R.string.next)
                        hideErrors()
                    }
                    setSkipOptionVisibility()
                }
                // Recomputes the skip link on every new reading, in addition to every phase error,
                // so its visibility follows the latest data.
                viewModel.currentMeterReading.observe(viewLifecycleOwner) {
                    setSkipOptionVisibility()
                }
                // Only a true value opens the confirmation dialog; false and null are ignored.
                viewModel.displayPhaseConnectedPopUp.observe(viewLifecycleOwner) { b ->
                    b?.let {
                        if (it)
                            displayPhaseConnectedPopUpDialog()
                    }
                }
            }
            checklistArray = if (phaseSelected == MeterEnumData.PhaseType.PHASE_THREE) {
                resources.getStringArray(R.array.consumption_meter_config_checklist_two_three_phases)
            } else {
                resources.getStringArray(R.array.consumption_meter_config_checklist_two)
            }
            size = checklistArray.size
            // Nothing is checked yet, so counter starts equal to size. For example, 4 items gives
            // a counter of 4.
            counter = size
            btnNext.apply {
                setOnClickListener {
                    Timber.i("#consumptionMeter: ConsumptionMeter Step 2 next button clicked")
                    // With all items ticked, the button is disabled until a later step re-enables
                    // it and the click is recorded. Then meters are refetched in the TRY_AGAIN
                    // state, or the reading check runs otherwise.
                    if (counter == 0) {
                        btnNext.isEnabled = false
                        isNextButtonClicked = true
                        (activity as? ConsumptionMeterConfigActivity)?.nextStepEvent("consumption_next_step_initiated")
                        if (buttonState == Constants.ButtonState.TRY_AGAIN) {
                            (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.getMeters(
                                true,
                                true
                            )
                        } else {
                            clickOnNextInitiated()
                        }
                    } else {
                        Utility.showSingleToast(
                            context,
                            context.getString(
                                R.string.please_select_them_all
                            )
                        )
                    }
                }
                // Starts disabled; onCheckedChanged enables it once counter reaches 0.
                isEnabled = false
            }
        }
        // isChecked is set to false before the listener is attached, so building the list does not
        // change counter.
        for (item in checklistArray) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_check_list, llContainer, false)
            val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkBox)
            checkBox.text = item
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            llContainer.addView(itemView)
        }
        tvTroubleShooter.setOnClickListener {
            context?.let {
                val message = getString(R.string.consumption_meter_trouble_message)
                DialogUtils.showTroubleShootDialog(
                    message,
                    it,
                    {
                        // The first callback navigates back; the second does nothing.
                        activity?.onBackPressed()
                    },
                    {}
                )
            }
        }
        tvEnableMeter.apply {
            setSkipOptionVisibility()
            // A click shows the alert dialog
            setOnClickListener {
                (activity as? ConsumptionMeterConfigActivity)?.showAlertDialog()
            }
        }
    }

    private fun clickOnNextInitiated() {
        // A missing view model or reading counts as 0f, which is not negative, so it leads to the
        // home load dialog.
        val activePower =
            (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.currentMeterReading?.value?.activePower
                ?: 0f
        // On a non-integrator gateway, a negative active power refetches meters instead of showing
        // the dialog. For example, -120f refetches, while 0f or a positive value shows the dialog.
        // When isIntegratorGateway is true, the dialog is always reached.
        if (activePower < 0f && (activity as? ConsumptionMeterConfigActivity)?.isIntegratorGateway != true) {
            (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel?.getMeters(true, true)
            return
        }
        Timber.i("#consumptionMeter: ConsumptionMeter Step 2 TotalHomeLoadDialog shown")
        (activity as? ConsumptionMeterConfigActivity)?.showTotalHomeLoadDialog()
    }

    /**
     * Asks the installer to confirm the CT phase connection, and both buttons log the choice.
     * Cancel re-enables Next, which the click handler had disabled, so the step can be repeated.
     * Confirm moves the view model to the next step.
     */
    private fun displayPhaseConnectedPopUpDialog() {
        val dialog = CTPhasePlacementConnectedDialog()
        dialog.setButtonClickListener(object : CTPhasePlacementConnectedDialog.ButtonClickListener {
            override fun onNegativeButtonClicked() {
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "consumption_meter_configuration",
                    DalvazaEventParam(popupName = "ct_phase_connection", buttonName = "Cancel")
                )
                btnNext.isEnabled = true
            }

            override fun onPositiveButtonClicked() {
                DalvazaEventManager.getInstance(context)?.logEvent(
                    "consumption_meter_configuration",
                    DalvazaEventParam(popupName = "ct_phase_connection", buttonName = "Confirm")
                )
                (activity as ConsumptionMeterConfigActivity).consumptionMeterConfigViewModel?.goToNextStep()
            }
        })
        // The dialog is shown only while the fragment has an activity.
        activity?.supportFragmentManager?.let {
            dialog.show(it, "CTPhasePlacementConnectedDialog")
        }
    }

    /**
     * Opens PdfViewActivity with the guide's file name under the pdf_name extra; requireActivity
     * throws if the fragment is detached.
     */
    fun launchPdfViewActivity() {
        val intent = Intent(requireActivity(), PdfViewActivity::class.java)
        startActivity(intent.putExtras(Bundle().apply {
            putString("pdf_name", "polarity_check_guide.pdf")
        }))
    }

    /**
     * Visibility comes from the activity. When the host is not a ConsumptionMeterConfigActivity,
     * the skip link is hidden.
     */
    private fun setSkipOptionVisibility() {
        tvEnableMeter.apply {
            visibility = (activity as? ConsumptionMeterConfigActivity)?.getSkipWizardOptionVisibility(context)
                ?: View.GONE
        }
    }

    /**
     * Clears whatever llContainer shows (checklist or tips), hides the Compose tips and rebuilds
     * the checklist from checklistArray.
     */
    fun hideErrors() {
        llContainer.removeAllViews()
        emeaPolarityTips.visibility = View.GONE
        llContainer.visibility = View.VISIBLE
        for (item in checklistArray) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_check_list, llContainer, false)
            val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.checkBox)
            checkBox.text = item
            // Every box takes the last toggled value. It is set before the listener is attached,
            // so the rebuild does not update counter.
            checkBox.isChecked = checkBoxState
            checkBox.setOnCheckedChangeListener(this)
            llContainer.addView(itemView)
        }
        // Next is enabled directly here, because the listener did not run for the restored boxes.
        if (checkBoxState) {
            enableNextButton()
        }
    }

    /**
     * Keeps counter within 0..size: a check decrements it and an uncheck increments it. With size
     * 3, checking all three gives 2, 1, 0 and enables Next; unchecking one gives 1 and disables
     * Next again. The clamps stop extra callbacks from pushing counter out of range.
     */
    override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (counter > 0) {
                counter--
            } else {
                counter = 0
            }
        } else {
            if (counter < size) {
                counter++
            } else {
                counter = size
            }
        }
        checkBoxState = isChecked
        btnNext.isEnabled = counter == 0
    }

    fun showNegativeReadingTips() {
        // Acts only after Next was pressed and while the tips are not already shown. It switches
        // the button to TRY_AGAIN, so the next tap refetches meters.
        if (buttonState != Constants.ButtonState.TRY_AGAIN && isNextButtonClicked) {
            btnNext.isEnabled = true
            buttonState = Constants.ButtonState.TRY_AGAIN
            tvTroubleShooter.visibility = View.VISIBLE
            btnText?.text = resources.getText(R.string.try_again)
            btnImage?.visibility = View.GONE
            val viewModel = (activity as? ConsumptionMeterConfigActivity)?.consumptionMeterConfigViewModel
            if (viewModel?.consumptionMeterErrorEnum?.value == MeterEnumData.ConsumptionMeterError.CONSUMPTION_METER_NEGATIVE_READING) {
                // A negative reading on a three-phase system in an EMEA country gets the Compose
                // polarity guide in place of llContainer, and its link opens the PDF. The early
                // return skips the tip list.
                if (viewModel?.selectedPhase?.value == MeterEnumData.PhaseType.PHASE_THREE && MeterUtils.isEmeaCountry()) {
                    llContainer.visibility = View.GONE
                    emeaPolarityTips.visibility = View.VISIBLE
                    emeaPolarityTips.setContent {
                        PolarityTips(isForConsumptionMeter = true) {
                            launchPdfViewActivity()
                        }
                    }
                    return
                }
            }
            emeaPolarityTips.visibility = View.GONE
            llContainer.visibility = View.VISIBLE
            // Tips replace the checklist only when the tips list is not already visible and every
            // item was checked.
            if (llContainer?.findViewById<RecyclerView>(R.id.negativeTipsView)?.visibility != View.VISIBLE && counter == 0) {
                // Without system data, the adapter is told the region is ensemble.
                val ensembleRegion = viewModel?.systemData?.value?.isEnsembleRegion(context) ?: true
                llContainer.removeAllViews()
                val tipsView = LayoutInflater.from(context)
                    .inflate(R.layout.layout_recycler_view, llContainer, false)
                val list = ArrayList<String>()
                // When there is a phase error but no errorTitleDesc, the local tips are used.
                // Their first entry is formatted with the meter timer duration, or with a 5-minute
                // text when no duration is returned.
                if (viewModel?.errorTitleDesc?.value == null && viewModel?.phaseError?.value != null) {
                    val tips = resources.getStringArray(
                        R.array.current_power_negative_reading_tips_array
                    )
                    list.addAll(tips.toList())
                    if (list.size > 0) {
                        val meterTimerDuration = SystemUtils.getMeterTimerDuration(
                            context,
                            (activity as? ConsumptionMeterConfigActivity)?.system,
                            viewModel.connectedEnvoySerialNumber.value
                        )
                        val duration = if (meterTimerDuration == null) {
                            String.format(getString(R.string.n_minutes_other), 5)
                        } else {
                            context?.let {
                                DateUtils.getTimeInMinutesOrSeconds(it, meterTimerDuration.duration)
                            }
                        }
                        list[0] = String.format(list[0], duration)
                    }
                } else if (viewModel?.errorTitleDesc?.value?.isNotEmpty() == true) {
                    list.addAll(viewModel.errorTitleDesc.value?.toList() ?: emptyList())
                } else {
                    // With neither source available, the button returns to NEXT with its image,
                    // and an empty tip list is still added below.
                    buttonState = Constants.ButtonState.NEXT
                    btnText?.text = resources.getText(R.string.next)
                    btnImage?.visibility = View.VISIBLE
                }
                val isNegativeReading =
                    viewModel?.consumptionMeterErrorEnum?.value == MeterEnumData.ConsumptionMeterError.CONSUMPTION_METER_NEGATIVE_READING
                // The video and wiring links appear only for a negative reading with more than one
                // tip.
                if (list.size > 1 && isNegativeReading) {
                    tipsView.findViewById<AppCompatImageView>(R.id.playImage).visibility = View.VISIBLE
                    val videoLink = tipsView.findViewById<TextView>(R.id.tvVideoLinkMeterCT)
                    videoLink.visibility = View.VISIBLE
                    videoLink.text = getText(R.string.learn_consumption_reading_video)
                    val viewWiring = tipsView.findViewById<TextView>(R.id.tvViewWiring)
                    viewWiring.visibility = View.VISIBLE
                    viewWiring.text = getText(R.string.view_wiring_consumption_CT)
                    videoLink.setOnClickListener {
                        val category = (activity as? ConsumptionMeterConfigActivity)?.system?.getSystemCategory(
                            context
                        )
                        // Ensemble systems get their own video; every other category gets the
                        // default one.
                        if (category == SystemCategory.ENSEMBLE) {
                            Utility.navigateToMeterSetupVideo(
                                context,
                                this,
                                R.raw.consumption_ct_ensemble_video
                            )
                        } else {
                            Utility.navigateToMeterSetupVideo(
                                context,
                                this,
                                R.raw.consumption_ct_video
                            )
                        }
                    }
                    viewWiring.setOnClickListener {
                        val message = getString(R.string.wiring_consumption_CT)
                        DialogUtils.showWiringOfMeterDiagramAlert(
                            this,
                            R.drawable.consumption_ct_image,
                            message
                        )
                    }
                }
                val adapter = MeterNegativeReadingTipsAdapter(list, this, ensembleRegion)
                tipsView.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.adapter = adapter
                llContainer.addView(tipsView)
            }
        }
    }

    fun enableNextButton() {
        btnNext.isEnabled = true
    }
}

/**
 * Each property looks the view up again through requireView() on every access. It therefore throws
 * IllegalStateException whenever the fragment has no view, such as before onCreateView or after
 * onDestroyView.
 */
private val androidx.fragment.app.Fragment.btnNext: android.widget.LinearLayout get() = requireView().findViewById(R.id.btnNext)
private val androidx.fragment.app.Fragment.tvEnableMeter: android.widget.TextView get() = requireView().findViewById(R.id.tvEnableMeter)
private val androidx.fragment.app.Fragment.llContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llContainer)
private val androidx.fragment.app.Fragment.tvTroubleShooter: android.widget.TextView get() = requireView().findViewById(R.id.tvTroubleShooter)
private val androidx.fragment.app.Fragment.btnText: android.widget.Button get() = requireView().findViewById(R.id.btnText)
private val androidx.fragment.app.Fragment.btnImage: android.widget.ImageView get() = requireView().findViewById(R.id.btnImage)
private val androidx.fragment.app.Fragment.emeaPolarityTips: androidx.compose.ui.platform.ComposeView get() = requireView().findViewById(R.id.emeaPolarityTips)
