/*
 * Shows a switch-off checklist inside DorveRaConfigActivity and keeps the next button disabled
 * until every box is checked and the meter's active power is within 100 of zero. initUi builds the
 * first list and subscribes to the view model's phaseError. A change in phase-error state rebuilds
 * the list, using the error checklist when an error is present. Every checkbox, phase-error update
 * and rebuild ends by recomputing whether the button is enabled from counter, size and the latest
 * meter reading. A tap with every item checked asks the activity to run its next step and enable
 * the meter.
 */
package com.dalvaza.installer.view.systems.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.systems.meter.production.DorveRaConfigActivity
import java.util.Locale
import kotlin.math.abs

class CircuitSwitchOffFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    // Number of checklist items that are still unchecked
    private var counter: Int = 0
    /**
     * Item count of the list currently shown; onCheckedChanged never lets counter go above it.
     */
    private var size = 0
    /**
     * Last applied state; onPhaseErrorChanged rebuilds the list only when the new state differs,
     * and the NEXT default means an initial null error causes no rebuild.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT
    /**
     * Replaced by addInfoView on every rebuild, so it stays null until the first list is built.
     */
    private var infoTextView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_circuit_switch_off, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
    }

    private fun initUi() {
        (activity as? DorveRaConfigActivity)?.setAllCheckBoxSelected(false)
        size = resources.getStringArray(R.array.circuit_switch_off_checklist).size
        counter = size

        val llNext: LinearLayout = requireView().findViewById(R.id.btnNext)
        // The companion handler receives the fragment explicitly and reads its counter when the
        // tap happens.
        llNext.setOnClickListener { v -> onNextClicked(this, llNext, v) }
        llNext.isEnabled = false
        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.observe(viewLifecycleOwner) {
            onPhaseErrorChanged(this, it)
        }
        updateCheckBoxList(false)
    }

    /**
     * Builds a single-item list from the system type, or the error checklist when isPhaseError is
     * true, then resets counter to the new size so every fresh box counts as unchecked.
     */
    private fun updateCheckBoxList(isPhaseError: Boolean) {
        val viewModel = (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel
        val systemData: EnSystem? = viewModel?.systemData?.value
        val is2_0Site = systemData?.is2_0Site(activity as? DorveRaConfigActivity) ?: false
        val hasSolrovo = systemData?.isConnectedEnvoyHasSolrovo(
            SiteDataManager.getInstance().connectedEnvoySerial
        ) == true
        val hasEncharge = systemData?.isConnectedEnvoyHasEncharge(
            SiteDataManager.getInstance().connectedEnvoySerial
        ) == true
        val torqueWrenchCheckItem =
            if ((activity as? DorveRaConfigActivity)?.isEnsembleSystem() == true && (hasEncharge || hasSolrovo)) {
                if (viewModel?.systemData?.value?.isRoWSystem(context) != true && hasSolrovo) {
                    if (is2_0Site) {
                        getString(R.string.switch_off_the_pv_for_2_0)
                    } else {
                        getString(R.string.switch_off_the_pv_breakers_in_combiner_production_meter)
                    }
                } else {
                    getString(R.string.switch_off_the_pv_breakers)
                }
            } else {
                getString(R.string.switch_off_the_pv_breakers)
            }
        val list = arrayListOf<String>(torqueWrenchCheckItem)

        if (isPhaseError) {
            list.clear()
            list.addAll(resources.getStringArray(R.array.circuit_switch_off_error_check_list).toList())
            infoTextView?.text = getString(R.string.production_meter_phase_3_info)
        }
        // The rebuilt boxes all start unchecked, so the button cannot stay enabled from the
        // previous list.
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
        size = list.size
        counter = size
        // Clearing first keeps repeated rebuilds from stacking old rows and old info views.
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        for (s in list) {
            val item: View = LayoutInflater.from(context)
                .inflate(R.layout.item_check_list, requireView().findViewById(R.id.llContainer), false)
            val checkBox: AppCompatCheckBox = item.findViewById(R.id.check_box)
            checkBox.text = s
            checkBox.isChecked = false
            // All boxes share one listener that only counts toggles and does not know which box
            // changed.
            checkBox.setOnCheckedChangeListener(this@CircuitSwitchOffFragment)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(item)
        }
        // The info view always comes after the checkboxes.
        requireView().findViewById<LinearLayout>(R.id.llContainer).addView(addInfoView())

    }


    private fun addInfoView(): View {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.layout_meter_step_info, requireView().findViewById(R.id.llContainer), false)
        infoTextView = view.findViewById(R.id.tvMessage)
        infoTextView?.text = getString(R.string.production_meter_phase_3_info)
        // Inflating with the LinearLayout as root and no attach gives LinearLayout params, which
        // makes this cast hold.
        val llParams = view.layoutParams as LinearLayout.LayoutParams
        // 18dp margin on left, top and right, none at the bottom.
        llParams.setMargins(Utility.dpToPx(18f).toInt(), Utility.dpToPx(18f).toInt(), Utility.dpToPx(18f).toInt(), 0)
        view.layoutParams = llParams
        return view
    }

    companion object {
        fun newInstance() = CircuitSwitchOffFragment()

        /**
         * A non-null error hides the reading report and selects TRY_AGAIN, while null shows it and
         * selects NEXT. The list is rebuilt only on a state change, and returning to NEXT also
         * clears the activity's all-selected flag. The power check runs on every call.
         */
        private fun onPhaseErrorChanged(fragment: CircuitSwitchOffFragment, phaseError: String?) {
            val tvReadingReport: AppCompatTextView? = fragment.view?.findViewById(R.id.tvReadingReport)
            val newState: Constants.ButtonState

            if (phaseError != null) {
                tvReadingReport?.visibility = View.GONE
                newState = Constants.ButtonState.TRY_AGAIN
            } else {
                tvReadingReport?.visibility = View.VISIBLE
                newState = Constants.ButtonState.NEXT
            }
            if (newState != fragment.buttonState)
            {
                if ( Constants.ButtonState.NEXT == newState)
                    (fragment.activity as? DorveRaConfigActivity)?.setAllCheckBoxSelected(false)
                fragment.updateCheckBoxList(newState == Constants.ButtonState.TRY_AGAIN)
                fragment.updateNextButtonText(newState)
            }
            fragment.checkForActivePower()
        }

        private fun onNextClicked(fragment: CircuitSwitchOffFragment, layout: View, view: View) {
            // A counter of zero means every item is checked.
            if (fragment.counter == 0) {
                (fragment.activity as? DorveRaConfigActivity)?.nextStepEvent("production_next_step_initiated")
                (fragment.activity as? DorveRaConfigActivity)?.enableMeter(true, true)
                // Disabled after the request so repeated taps do not start the step again.
                fragment.requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
            } else {
                Utility.showToast(
                    layout.context,
                    layout.context.getString(R.string.please_select_them_all)
                )
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Keeps counter within 0..size. Example with size 1: checking moves it to 0 and enables
        // the button, and unchecking moves it back to 1.
        counter = when {
            isChecked -> when {
                counter > 0 -> {
                    counter--
                    counter
                }
                else -> 0
            }
            else -> when {
                counter < size -> {
                    counter++
                    counter
                }
                else -> size
            }
        }

        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = (counter == 0)
        // The activity is told about the all-checked state only when no phase error is present.
        if ((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.value == null)
        {
            (activity as? DorveRaConfigActivity)?.setAllCheckBoxSelected(counter == 0)
            if (counter == 0) {
                view?.findViewById<LinearLayout>(R.id.llInfoContainer)?.visibility = View.VISIBLE
                infoTextView?.text = getString(R.string.production_step_three_info)
            }
        }
        // Runs last because a high reading can disable a button enabled just above.
        checkForActivePower()
    }

    private fun checkForActivePower() {
        // Takes the absolute activePower from the second element of the current reading, and a
        // missing reading counts as 0. Example: -250 gives 250, which is above 100 and disables
        // the button, while 80 leaves the button enabled once counter is 0.
        val activePowerImported = abs((((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.currentMeterReading?.value)?.second?.activePower)?.toFloat() ?: 0f)
        if (activePowerImported <= 100f)
        {
            requireView().findViewById<AppCompatTextView>(R.id.tvReadingReport)?.text =
                getString(R.string.production_readings_are_close_to_zero_as_expected_tap_enable_production_meter_to_complete_the_set_up)
            requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = (counter == 0)
        }
        else
        {
            requireView().findViewById<AppCompatTextView>(R.id.tvReadingReport)?.text =
                getString(R.string.please_wait_for_production_readings_to_decrease_you_can_enable_the_meter_only_if_the_reading_is_close_to_zero)
            requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
        }
    }

    /**
     * Stores the state so the next phase-error comparison sees it, then sets the upper-cased
     * enable_production_meter label and hides the button image.
     */
    private fun updateNextButtonText(newState: Constants.ButtonState) {
        buttonState = newState
        val niceText = (resources.getText(R.string.enable_production_meter).toString())
            .uppercase(Locale.getDefault())
        requireView().findViewById<TextView>(R.id.btnText)?.text = niceText
        requireView().findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = (counter == 0)

        requireView().findViewById<ImageView>(R.id.btnImage)?.visibility = View.GONE
    }
}
