/*
 * Presents the fourth generator meter step: a single checklist item asking the installer to raise
 * the load, whose check box controls the btnEnable button. Checking the box enables the button.
 * Pressing the button reports two events to GeneratorMeterConfigActivity, when that is the host,
 * and asks the activity-scoped GeneratorMeterConfigViewModel to validate the meter reading. When
 * onMeterError is called, the checklist is replaced by a list of error tips and the button becomes
 * an enabled Try Again. showErrorTips(false) or addCheckListViews rebuilds the checklist and
 * disables the button again.
 */
package com.dalvaza.installer.view.meter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.viewmodel.GeneratorMeterConfigViewModel

class GeneratorMeterFourFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    private var counter = 0
    /**
     * Mirrors the last state reported by the check box; only onCheckedChanged writes this field.
     */
    private var isChecked = false

    private var btnState = Constants.ButtonState.NEXT

    companion object {

        /** The installer's answers to a meter reading question: it matches (yes) or it does not (no). */
        const val METER_CONFIG_YES = 1
        const val METER_CONFIG_NO = 0

        private var mInstance: GeneratorMeterFourFragment? = null

        /** Each call replaces mInstance with a new fragment, as the meter screens' newInstance does. */
        fun getInstance(): GeneratorMeterFourFragment? {
            mInstance = GeneratorMeterFourFragment()
            return mInstance
        }

    }

    /**
     * Called by the checklist check box. With a single item, its checked state alone decides
     * whether btnEnable is enabled, so unchecking the box disables the button again.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        this.isChecked = isChecked
        requireView().findViewById<Button>(R.id.btnEnable).isEnabled = this.isChecked
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_generator_meter_four, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            // Taken from the activity's ViewModel store, so every fragment of this activity that
            // asks for GeneratorMeterConfigViewModel gets this same instance.
            val meterConfigViewModel = ViewModelProviders.of(this).get(
                GeneratorMeterConfigViewModel::class.java
            )
            requireView().findViewById<Button>(R.id.btnEnable).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    (activity as? GeneratorMeterConfigActivity)?.setUpEvent("set_up_generator_meter_initiated", "disabled")
                    (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
                    meterConfigViewModel.validateMeterReading()
                }
            })
        }

        // Runs after the click listener is attached and leaves btnEnable disabled until the box is
        // checked; the disable below repeats what addCheckListViews already did.
        addCheckListViews()

        requireView().findViewById<Button>(R.id.btnEnable)?.run {
            isEnabled = false
        }
    }

    override fun onMeterError(errorMessages: MutableList<String>) {

        super.onMeterError(errorMessages)

        // Any exception thrown here is caught and dropped, such as requireView throwing once the
        // view is gone, and the tips and Try Again label are then not shown.
        try {

            requireView().findViewById<LinearLayout>(R.id.llContainer)?.run {
                showErrorTips(true, errorMessages)
            }

            updateNextButtonText(Constants.ButtonState.TRY_AGAIN)

        } catch (e: Exception) {

        }


    }

    @SuppressLint("SetTextI18n")
    fun updateNextButtonText(btnState: Constants.ButtonState) {

        // NEXT restores the enable label and enables the button only while counter is 0. TRY_AGAIN
        // relabels the button, enables it unconditionally and resets counter to 0. Any other state
        // leaves the button unchanged.
        when (btnState) {

            Constants.ButtonState.NEXT -> {
                requireView().findViewById<Button>(R.id.btnEnable)?.run {
                    text=resources.getText(R.string.enable_generator_meter)
                }
                requireView().findViewById<Button>(R.id.btnEnable).run {
                    isEnabled = counter==0
                }

            }
            Constants.ButtonState.TRY_AGAIN -> {
                requireView().findViewById<Button>(R.id.btnEnable)?.run {
                    text=resources.getText(R.string.try_again)
                }
                requireView().findViewById<Button>(R.id.btnEnable).run {
                    isEnabled = true
                }
                counter = 0

            }
            else -> {
            }
        }

    }

    /**
     * When isError is true, the whole container is replaced by a RecyclerView listing
     * errorMessages. When it is false, the tips are discarded and the unchecked checklist is
     * rebuilt.
     */
    fun showErrorTips(isError: Boolean, errorMessages: MutableList<String>) {


        if (isError) {
            requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

            // Inflating against llContainer with attachToRoot false gives the view the container's
            // layout params without adding it, so the addView call below adds it exactly once.
            val inflatedView =
                LayoutInflater.from(context).inflate(
                    R.layout.layout_recycler_view,
                    requireView().findViewById(R.id.llContainer),
                    false
                )
            val negativeReadingAdapter = MeterNegativeReadingTipsAdapter(errorMessages)

            inflatedView?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.run {
                adapter = negativeReadingAdapter
            }
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(inflatedView)
        } else {
            addCheckListViews()
        }

    }

    fun addCheckListViews() {

        // The button is disabled first because the rebuilt check box starts unchecked, and only
        // that box's listener can enable the button again.
        requireView().findViewById<Button>(R.id.btnEnable)?.run {
            isEnabled = false
        }

        // Remove all previously inflated views from the LinearLayout
        requireView().findViewById<LinearLayout>(R.id.llContainer).removeAllViews()

        val checkListArray = arrayListOf(
            getString(R.string.increase_the_load_to_observe_generator_meter_readings)
        )

        // Inflate and add views based on the checklist items
        checkListArray.forEach { item ->
            val inflatedView =
                LayoutInflater.from(context).inflate(
                    R.layout.item_check_list,
                    requireView().findViewById(R.id.llContainer),
                    false
                )

            inflatedView.findViewById<AppCompatCheckBox>(R.id.check_box).apply {
                text = item
                // Inside apply, this is the check box, so this line clears the box and not the
                // fragment's isChecked field. It runs before the listener is attached, so no
                // onCheckedChanged call fires during setup.
                this.isChecked = false
                setOnCheckedChangeListener(this@GeneratorMeterFourFragment)
            }
            // Add the inflated view to the LinearLayout
            requireView().findViewById<LinearLayout>(R.id.llContainer).addView(inflatedView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
