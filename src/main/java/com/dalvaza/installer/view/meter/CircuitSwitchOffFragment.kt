/*
 * Shows a checklist of breakers to switch off before a production meter is enabled, and lets the
 * user go on only once every box is ticked. A counter holds the number of unticked boxes:
 * updateCheckBoxList rebuilds the boxes and resets the counter to the list size, and
 * onCheckedChanged moves it down and up as boxes are ticked and unticked. The Next button is
 * enabled only at zero, and a click then reports a step event and asks the host activity's view
 * model for meters. The view model's phaseError LiveData swaps between the plain list and an error
 * checklist, and the host's isAllCheckBoxSelected flag tracks completion while no phase error is
 * set.
 */
package com.dalvaza.installer.view.meter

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
import com.dalvaza.installer.utils.Constants.ButtonState

import java.util.Locale

class CircuitSwitchOffFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the last state applied by the phaseError observer. It starts at NEXT, so a null error
     * on first delivery leaves the list built in onViewCreated as it is.
     */
    var buttonState: ButtonState = ButtonState.NEXT
    /**
     * Counts the boxes still unticked, kept between 0 and size; 0 means the checklist is complete.
     */
    var counter = 0
    var size = 0
    /**
     * Points to the message view inside the info block appended after the checkboxes; it is
     * replaced each time the list is rebuilt.
     */
    var infoTextView: TextView? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_circuit_switch_off, container, false)
    }

    override fun onCheckedChanged(compoundButton: CompoundButton?, boolean: Boolean) {
        // Example with three boxes: counter starts at 3, and ticking all of them brings it to 0,
        // which turns Next on; unticking one brings it back to 1 and turns Next off. The clamps
        // keep counter within 0..size.
        if (boolean) {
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
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
        // While a phase error is set, the host's flag and the info block are left untouched, and
        // only the Next button follows the counter.
        val phaseError = (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.value as String?
        if (phaseError == null) {
            (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = (counter == 0)
            if (counter == 0) {
                requireView().findViewById<LinearLayout>(R.id.llInfoContainer)
                    ?.visibility = View.VISIBLE
                infoTextView?.text = getString(R.string.production_step_three_info)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = false
        // Both values are overwritten by updateCheckBoxList(false) at the end of this method,
        // which sizes the counter from the list it actually builds.
        size = resources.getStringArray(R.array.circuit_switch_off_checklist).size
        counter = size
        val next = requireView().findViewById<LinearLayout>(R.id.btnNext)
        next.setOnClickListener {
            // At zero, the click fires the step event and starts loading meters; otherwise the
            // user is told to tick every box.
            if (counter == 0) {
                (activity as? DorveRaConfigActivity)?.nextStepEvent("production_next_step_initiated")
                (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.getMeters()
            } else {
                showMessage(next.context, next.context.getString(R.string.please_select_them_all))
            }
        }
        next.isEnabled = false

        (activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.phaseError?.observe(
            viewLifecycleOwner,
            {
                // A non-null error hides the reading report and selects TRY_AGAIN; a null error
                // shows it and selects NEXT.
                val newButtonState: ButtonState = if (it != null) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvReadingReport)
                        ?.visibility = View.GONE
                    ButtonState.TRY_AGAIN
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.tvReadingReport)
                        ?.visibility = View.VISIBLE
                    ButtonState.NEXT
                }
                // The list is rebuilt only when the state changes, because a rebuild clears every
                // tick and resets counter; repeated values of the same kind keep the user's ticks.
                if (newButtonState != buttonState) {
                    if (ButtonState.NEXT == newButtonState) {
                        (activity as? DorveRaConfigActivity)?.isAllCheckBoxSelected = false
                    }
                    updateCheckBoxList(ButtonState.TRY_AGAIN == newButtonState)
                    buttonState = newButtonState
                    requireView().findViewById<TextView>(R.id.btnText)?.text =
                        resources.getText(R.string.enable_production_meter).toString().uppercase(Locale.getDefault())
                    // After the rebuild, counter equals size, so this disables Next unless the new
                    // list is empty.
                    requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
                    requireView().findViewById<ImageView>(R.id.btnImage)?.visibility = View.GONE
                }
            }
        )

        updateCheckBoxList(false)
    }

    fun updateCheckBoxList(checkErrorList: Boolean) {
        // With system data present, ensemble systems get the combiner wording and other systems
        // the plain wording. Missing data also falls back to the plain wording, so the list always
        // starts with one item.
        val checkList =
            arrayListOf((activity as? DorveRaConfigActivity)?.dorveRaConfigViewModel?.systemData?.value?.isEnsembleSystem(
                requireContext()
            )?.let {
                if (it) {
                    getString(R.string.switch_off_the_pv_breakers_in_combiner)
                } else {
                    getString(R.string.switch_off_the_pv_breakers)
                }
            } ?: getString(R.string.switch_off_the_pv_breakers))
        if (checkErrorList) {
            // The error checklist replaces the single item instead of being added after it.
            checkList.clear()
            checkList.addAll(resources.getStringArray(R.array.circuit_switch_off_error_check_list).toList())
            infoTextView?.text = getString(R.string.production_meter_phase_3_info)
        }
        requireView().findViewById<LinearLayout>(R.id.btnNext).isEnabled = false
        size = checkList.size
        // Resetting counter to size matches the boxes built below, all of which start unticked.
        counter = size
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()
        for (ch in checkList) {
            val checkBoxHolder: View = LayoutInflater.from(requireContext()).inflate(
                    R.layout.item_check_list, requireView().findViewById<LinearLayout>(R.id.llContainer),
                    false
            )
            val chkList = checkBoxHolder.findViewById<AppCompatCheckBox>(R.id.checkBox)
            chkList.text = ch
            // Each box is unticked before the listener is attached, so building the list does not
            // move the counter.
            chkList.isChecked = false
            chkList.setOnCheckedChangeListener(this)
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(checkBoxHolder)
        }
        // Info Container
        val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
        val checkBoxHolder: View = LayoutInflater.from(requireContext()).inflate(
            R.layout.layout_meter_step_info,
            requireView().findViewById<LinearLayout>(R.id.llContainer),
            false
        )
        infoTextView = checkBoxHolder?.findViewById(R.id.tvMessage)
        infoTextView?.text = getString(R.string.production_meter_phase_3_info)
        // Inflating with the container as root but without attaching gives the view LinearLayout
        // params, and this cast relies on that.
        val params = checkBoxHolder?.layoutParams as LinearLayout.LayoutParams
        val scale: Float = android.content.res.Resources.getSystem().displayMetrics.density
        // Converts 18dp to pixels with the system density, for example 36 px at density 2.0; left,
        // top and right get this margin and the bottom stays 0.
        val marginInDP = (18 * scale).toInt()
        params.setMargins(marginInDP, marginInDP, marginInDP, 0)
        checkBoxHolder.layoutParams = params
        checkBoxHolder?.let { llContainer.addView(it) }
        // Info Container
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
