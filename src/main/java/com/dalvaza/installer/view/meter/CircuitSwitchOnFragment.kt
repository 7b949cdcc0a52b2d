/*
 * Runs a meter-setup step where the installer confirms that a circuit is switched on before moving
 * on. A check-box list is inflated into llCheckList. onCheckedChanged counts how many boxes are
 * still unchecked, and the Next button is enabled only when that count is zero. The fragment
 * observes the host activity's phaseError LiveData: a null error restores the check list with
 * NEXT, the matching high-reading warning gives SKIP, and any other error gives TRY_AGAIN and
 * shows a tips list instead. counter, size, buttonState and the cached infoView are shared by
 * these paths, so they must be updated in the order onViewCreated sets up.
 */
package com.dalvaza.installer.view.meter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.app.AlertDialog
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.MeterEnumData
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import unnamed.TipLinkClickListener

class CircuitSwitchOnFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Number of check boxes from the last addCheckListViews build, used as the upper bound for
     * counter; it is 0 until the first build finishes.
     */
    private var size = 0
    /**
     * Count of check boxes still unchecked; zero means all are confirmed, and TRY_AGAIN forces it
     * to zero so a tap takes the proceed branch.
     */
    private var counter = 0
    /**
     * Last state applied by updateNextButtonText; the phaseError observer compares against it to
     * skip rebuilding for a repeated state.
     */
    private var buttonState = Constants.ButtonState.NEXT
    /**
     * Info panel inflated once and re-added on every rebuild; it is cleared in onDestroyView so a
     * new view hierarchy gets a fresh one.
     */
    private var infoView: View? = null

    // True when the phase error equals the "higher than expected" warning built from the
    // current readings while the circuit switch-on step is shown
    private fun isProductionReadingHigher(phaseError: String): Boolean {
        // Rebuilds the warning text from two values: active power taken from the second element of
        // currentMeterReading's Pair, and total production taken from the first element of
        // totalPowerProduction's Pair; either becomes 0 if it is missing or of another type.
        val warningMessage = String.format(
            resources.getString(R.string.production_readings_may_be_higher_than_expected_check_the_following),
            ((((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.currentMeterReading?.value as? Pair<*, *>)?.second as? MeterReadingsResponse)?.activePower
                ?: 0f).let { power ->
                if (power > 1000) {
                    // Values above 1000 are divided by 1000 and labelled with the kilowatt unit,
                    // so 2500 gives "2.50" in kilowatts while exactly 1000 stays "1000.00" in
                    // watts.
                    MeterEnumData.Power.KILO_WATT.let { unit ->
                        power / 1000 to unit
                    }
                } else {
                    MeterEnumData.Power.WATT.let { unit ->
                        power to unit
                    }
                }
            }.let { "${String.format("%.2f", it.first)} ${it.second.unit}" },
            ((((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.totalPowerProduction?.value as? Pair<*, *>)?.first as? Int)?.let { power ->
                power.toFloat()
            } ?: 0f).let { power ->
                if (power > 1000) {
                    MeterEnumData.Power.KILO_WATT.let { unit ->
                        power / 1000 to unit
                    }
                } else {
                    MeterEnumData.Power.WATT.let { unit ->
                        power to unit
                    }
                }
            }.let { "${String.format("%.2f", it.first)} ${it.second.unit}" }
        )

        // The match is on the exact text, so any change in the string resource, the rounding or
        // the locale digits makes this false; the current step must also be CIRCUIT_SWITCH_ON.
        return (phaseError == warningMessage) && ((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.currentStep?.value as? MeterEnumData.ProductionScreen
                == MeterEnumData.ProductionScreen.CIRCUIT_SWITCH_ON)

    }

    fun addCheckListViews() {
        // counter takes the size from the previous build because size is only updated at the end;
        // on the first call this is 0, which is why onViewCreated resets counter afterwards.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
        // Clearing the container also detaches the cached infoView, so adding it again below does
        // not fail because it already has a parent.
        requireView().findViewById<LinearLayout>(R.id.llCheckList).removeAllViews()
        val checkList = arrayListOf(
            *arrayOf(getString(R.string.make_sure_the_pv_circuit_is_switched_on_and_has_been_on_for_at_least_5_minutes))
        )

        checkList.forEach {
            val view = LayoutInflater.from(context).inflate(
                R.layout.item_check_list,
                requireView().findViewById<LinearLayout>(R.id.llCheckList) as ViewGroup?,
                false
            )
            val checkBox = view.findViewById<AppCompatCheckBox>(R.id.checkBox)
            checkBox.text = it
            checkBox.isChecked = false
            // isChecked is set to false before the listener is attached, so setting up the box
            // does not trigger a counter change.
            checkBox.setOnCheckedChangeListener(this)
            requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(view)
        }
        requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(addInfoView())
        size = checkList.size

    }

    fun addInfoView(): View? {
        if (infoView == null) {
            // Inflated against llContainer without attaching, so it gets layout params from that
            // parent; the cast to LinearLayout.LayoutParams below depends on this.
            infoView = LayoutInflater.from(context).inflate(
                R.layout.layout_meter_step_info,
                requireView().findViewById<LinearLayout>(R.id.llContainer) as ViewGroup?,
                false
            )
            infoView?.run {
                this.findViewById<TextView>(R.id.tvMessage)
                    .text = getString(R.string.we_recommend_having_a_voltmeter_multimeter)
                this.findViewById<TextView>(R.id.tvNavigate)?.visibility = View.VISIBLE
                // Tapping the navigate link shows RiskOfElectricShockHelpFragment through the
                // child fragment manager, tagged with its class name.
                this.findViewById<TextView>(R.id.tvNavigate)?.setOnClickListener {
                    val electricShockHelpFragment = RiskOfElectricShockHelpFragment()
                    electricShockHelpFragment.show(
                        childFragmentManager,
                        RiskOfElectricShockHelpFragment::class.java.simpleName
                    )
                }
            }
            infoView?.layoutParams = (infoView?.layoutParams as LinearLayout.LayoutParams).let {
                // Sets left, top and right margins of 18 dp in pixels from the system display
                // density, for example 36 px at density 2.0; the bottom margin is 0.
                it.setMargins(Resources.getSystem().displayMetrics.density.times(18).toInt(), Resources.getSystem().displayMetrics.density.times(18).toInt(), Resources.getSystem().displayMetrics.density.times(18).toInt(), 0)
                it
            }
        }
        return infoView
    }


    /**
     * Checking a box decrements counter and unchecking increments it, clamped to 0..size; with one
     * box, checking gives 0 and enables Next, and unchecking gives 1 again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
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

        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = (counter == 0)

        // The activity's all-selected flag is only kept in sync while there is no phase error.
        if ((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.value == null) {
            (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = counter == 0
        }

        // As soon as the last box is checked, the repository is asked to validate phase power for
        // this activity with false as the flag.
        if (isChecked && counter == 0) {
            activity?.let {
                (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.meterConfigRepo?.validatePhasePower(it, false)
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_circuit_switch_on, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = false
        requireView().findViewById<LinearLayout>(R.id.btnNext).apply {
            setOnClickListener {
                // counter is 0 when all boxes are checked or after TRY_AGAIN has zeroed it; any
                // other value only shows a toast.
                when (counter) {

                    0 -> {
                        (activity as? DorveRaConfigActivity)?.nextStepEvent("production_next_step_initiated")
                        // When the error is the high-reading warning, the repository advances the
                        // step; otherwise the meters are fetched again. A null error is passed as
                        // an empty string.
                        if (isProductionReadingHigher(
                                (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.value as? String
                                    ?: ""
                            )
                        ) {
                            (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.meterConfigRepo?.updateStep()
                        } else {
                            (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.getMeters()
                        }
                    }
                    else -> {
                        // Inside apply, context is the button's own context, not the fragment's;
                        // failures while showing the toast are caught and printed.
                        val message = context.getString(R.string.please_select_them_all)
                        if (context != null) {
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // Next starts disabled until the check list has been completed.
            isEnabled = false
        }

        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.observe(
            viewLifecycleOwner
        ) {

            // Maps the error to a state: null gives NEXT, the matching high-reading warning gives
            // SKIP, and any other text gives TRY_AGAIN.
            val newButtonState = it?.let {
                if (isProductionReadingHigher(
                        it
                    )
                ) Constants.ButtonState.SKIP else Constants.ButtonState.TRY_AGAIN
            } ?: Constants.ButtonState.NEXT

            // A value that maps to the current state changes nothing; for example the initial null
            // arrives while buttonState is already NEXT.
            if (newButtonState == buttonState) return@observe

            // Returning to NEXT clears the activity's all-selected flag because the check list is
            // about to be rebuilt unchecked.
            if (Constants.ButtonState.NEXT == newButtonState) {
                (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = false
            }

            requireView().findViewById<LinearLayout>(R.id.llCheckList)
                ?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                ?.visibility = View.GONE

            if (newButtonState == Constants.ButtonState.TRY_AGAIN || newButtonState == Constants.ButtonState.SKIP) {
                if (requireView().findViewById<LinearLayout>(R.id.llCheckList)
                        ?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.visibility != View.VISIBLE
                ) {
                    val dorveRaConfigViewModel =
                        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel
                    // Removes the check boxes and the info view so the tips layout replaces them.
                    requireView().findViewById<LinearLayout>(R.id.llCheckList).removeAllViews()
                    val view = LayoutInflater.from(context).inflate(
                        R.layout.layout_recycler_view,
                        requireView().findViewById<LinearLayout>(R.id.llCheckList) as ViewGroup?,
                        false
                    )

                    val errorTitleDescList = arrayListOf<String>()
                    // Tip source: a null view-model list uses the default string array, a
                    // non-empty list uses its items, and an empty list adds nothing, so the video
                    // and wiring links stay hidden.
                    if (dorveRaConfigViewModel?.errorTitleDesc?.value == null) {
                        errorTitleDescList.addAll(resources.getStringArray(R.array.current_power_negative_reading_tips_array).toList())
                    } else if (dorveRaConfigViewModel.errorTitleDesc?.value?.isNotEmpty() == true) {
                        errorTitleDescList.addAll(dorveRaConfigViewModel.errorTitleDesc?.value?.toList() ?: emptyList())
                    }


                    if (dorveRaConfigViewModel?.phaseError?.value.toString() == resources.getString(R.string.production_reading_is_higher_than_expected_check_the_following_then_tap_try_again)) {
                       updateNextButtonText(Constants.ButtonState.NEXT)
                    }

                    if (errorTitleDescList.size > 0) {
                        val playImage: ImageView = view.findViewById(R.id.playImage)
                        val learnProductionVideoTextView: TextView = view.findViewById(R.id.tvVideoLinkMeterCT)
                        playImage.visibility = View.VISIBLE
                        learnProductionVideoTextView.visibility = View.VISIBLE
                        learnProductionVideoTextView.text = getText(R.string.learn_production_reading_video)
                        val viewWiringProductionCTPage: TextView = view.findViewById(R.id.tvViewWiring)
                        viewWiringProductionCTPage.visibility = View.VISIBLE
                        viewWiringProductionCTPage.text = getText(R.string.view_wiring_production_CT)
                        // The two links share a listener class and are told apart by index, 0 for
                        // the video and 1 for the wiring page.
                        learnProductionVideoTextView.setOnClickListener(TipLinkClickListener(0, this))
                        viewWiringProductionCTPage.setOnClickListener(TipLinkClickListener(1, this))
                    }

                    view.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.adapter =
                        MeterNegativeReadingTipsAdapter(errorTitleDescList)
                    requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(view)

                }
                // The cached info view is appended again below the tips; the earlier
                // removeAllViews is what allows it to be re-added.
                requireView().findViewById<LinearLayout>(R.id.llCheckList).addView(addInfoView())
            } else {
                // A cleared error rebuilds the unchecked list, which disables Next again.
                addCheckListViews()
            }
            // Applied last so the label, arrow, troubleshooter link and enabled state match the
            // layout just built.
            updateNextButtonText(newButtonState)
        }
        addCheckListViews()
        // The troubleshooter dialog's exit button triggers back navigation, while its try-again
        // button only closes the dialog.
        requireView().findViewById<TextView>(R.id.tvTroubleShooter).setOnClickListener {
            (AlertDialog.Builder(context)
                .setMessage(getString(R.string.producation_meter_trouble_shooter_negetive_reading))
                .setPositiveButton(R.string.exit_wizard) { _, _ ->
                    activity?.onBackPressed()
                }
                .setNegativeButton(R.string.try_again, null)).show()
        }
        requireView().findViewById<TextView>(R.id.tvEnableMeter).run {
            // The link is shown only when the gated flag is explicitly false; missing preferences
            // or a missing flag hide it. The non-safe cast fails if the host is another activity.
            visibility = if (PreferencesManager.getInstance(activity as DorveRaConfigActivity)?.abGatedFeatures?.output?.hideProductionMeterskip == false) View.VISIBLE else View.GONE
            this.setOnClickListener {
                (activity as? DorveRaConfigActivity)?.showAlerDialog()
            }
        }
        // Needed because the first build set counter from the old size of 0; this makes it 1 for
        // the single box, so Next stays locked.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false

    }

    /**
     * NEXT and SKIP look the same: a Next label, a visible arrow, a hidden troubleshooter, and the
     * button enabled only at counter 0. TRY_AGAIN shows a try-again label and the troubleshooter,
     * hides the arrow, always enables the button, and zeroes counter so a tap retries.
     */
    fun updateNextButtonText(newButtonState: Constants.ButtonState) {
        this.buttonState = newButtonState
        when (newButtonState) {

            Constants.ButtonState.NEXT -> {
                requireView().findViewById<TextView>(R.id.btnText)?.text = resources.getText(R.string.next)
                requireView().findViewById<ImageView>(R.id.btnImage)?.run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = (counter == 0)
            }
            Constants.ButtonState.SKIP -> {
                requireView().findViewById<TextView>(R.id.btnText)?.text = resources.getText(R.string.next)
                requireView().findViewById<ImageView>(R.id.btnImage)?.run {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = (counter == 0)
            }
            Constants.ButtonState.TRY_AGAIN -> {
                requireView().findViewById<TextView>(R.id.btnText)?.text = resources.getText(R.string.try_again)
                requireView().findViewById<ImageView>(R.id.btnImage)?.run {
                    visibility = View.GONE
                }
                requireView().findViewById<TextView>(R.id.tvTroubleShooter).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                counter = 0
            }
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached view belongs to the destroyed hierarchy; clearing it makes addInfoView
        // inflate a new one for the next view.
        infoView = null
    }
}
