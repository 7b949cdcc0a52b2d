/*
 * Runs a generator meter step with two checklist items, both of which must be ticked before Next
 * is enabled. counter tracks how many boxes are still unchecked, out of size, and onCheckedChanged
 * updates it on each toggle. When counter is zero, tapping Next sends
 * "generator_next_step_initiated" to GeneratorMeterConfigActivity and calls validateMeterReading
 * on the activity-scoped view model. Otherwise it shows a please_select_them_all toast.
 */
package com.dalvaza.installer.view.meter

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.viewmodel.GeneratorMeterConfigViewModel
import android.widget.LinearLayout
import androidx.fragment.app.Fragment


private val Fragment.llContainer: LinearLayout
    get() = requireView().findViewById(R.id.llContainer)

private val Fragment.btnNext: LinearLayout
    get() = requireView().findViewById(R.id.btnNext)

class GeneratorMeterTwoFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {
    private var mButtonState = Constants.ButtonState.NEXT

    companion object {
        private var mInstance: GeneratorMeterTwoFragment? = null

        /** Each call replaces mInstance with a new fragment, as the meter screens' newInstance does. */
        fun getInstance(): GeneratorMeterTwoFragment? {
            mInstance = GeneratorMeterTwoFragment()
            return mInstance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout inflated is fragment_generator_meter_one, so it must contain llContainer and
        // btnNext.
        return inflater.inflate(R.layout.fragment_generator_meter_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val generatorMeterConfigViewModel = ViewModelProviders.of(it).get(
                GeneratorMeterConfigViewModel::class.java
            )

            btnNext.apply {
                setOnClickListener {
                    // A counter of zero means every box is ticked.
                    if (counter == 0) {
                        (activity as? GeneratorMeterConfigActivity)?.nextStepEvent(
                            "generator_next_step_initiated"
                        )
                        generatorMeterConfigViewModel.validateMeterReading()
                    } else {
                        val ctx = context
                        // Inside btnNext.apply, context resolves to the button's context.
                        val message = context.getString(R.string.please_select_them_all)
                        if (ctx != null) {
                            // Any throwable raised while showing the toast is printed and
                            // swallowed.
                            try {
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                // Next starts disabled and is enabled only from onCheckedChanged.
                isEnabled = false
            }
        }

        // size is still 0 on a fresh fragment at this point; the values set once the checklist is
        // built are the ones that hold.
        counter = size
        btnNext?.isEnabled = false

        llContainer.removeAllViews()
        val stringArray = arrayListOf(
            getString(R.string.open_the_encharge_beaker),
            getString(R.string.switch_off_the_pv)
        )
        for (s in stringArray) {
            val layout = LayoutInflater.from(context).inflate(R.layout.item_check_list, llContainer, false)
            val checkBox = layout.findViewById<AppCompatCheckBox>(R.id.check_box)
            checkBox.text = s
            checkBox.isChecked = false
            checkBox.setOnCheckedChangeListener(this)
            llContainer.addView(layout)
        }
        // With two items, size and counter are both 2, so both boxes start unchecked.
        size = stringArray.size
        counter = size
        btnNext?.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Both are reset in onViewCreated, so a recreated view starts again with every box unchecked.
    var size = 0
    var counter = 0

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // counter holds the number of unchecked boxes
        if (isChecked) {
            // Ticking both boxes moves counter from 2 to 1 to 0, which enables Next; the clamps
            // keep counter between 0 and size.
            if (counter > 0)
                counter -= 1
            else
                counter = 0
        } else {
            if (counter < size)
                counter += 1
            else
                counter = size
        }
        // Unticking one box after both were ticked sets counter back to 1, which disables Next
        // again.
        btnNext.isEnabled = counter == 0
    }
}
