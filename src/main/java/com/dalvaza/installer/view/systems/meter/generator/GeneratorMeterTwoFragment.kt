/*
 * Shows a checklist of steps as check boxes and keeps the wizard's Next button disabled until
 * every box is ticked. The list is chosen from the activity-scoped view model's system data. The
 * counter tracks unticked boxes, and each check change moves it toward or away from zero. Once all
 * boxes are ticked, Next tells the hosting activity a step began and asks the view model to
 * validate the meter reading, while the cancel link hands off to the activity.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment


import timber.log.Timber

class GeneratorMeterTwoFragment : MeterBaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Number of boxes still unticked; zero means the checklist is complete.
     */
    private var counter = 0
    /**
     * Item count of the current checklist and the upper bound for counter.
     */
    private var size = 0
    private var generatorMeterConfigViewModel : GeneratorMeterConfigViewModel? = null
    private var buttonState = Constants.ButtonState.NEXT

    /**
     * Marks every box as unticked by setting counter to size, so the result is only right once
     * size holds the new list's count.
     */
    private fun resetCounter() {
        counter = size
        bottomLayout.findViewById<LinearLayout>(R.id.btnNext)?.isEnabled = false
    }

    private fun initUi() {
        activity?.let {owner ->
            generatorMeterConfigViewModel = ViewModelProviders.of(owner)[GeneratorMeterConfigViewModel::class.java]
            bottomLayout.findViewById<LinearLayout>(R.id.btnNext).also { nextButton ->
                nextButton.setOnClickListener {
                    // The button starts disabled and is re-enabled only at zero, but this check
                    // still guards the click path and shows a toast otherwise.
                    if (counter == 0) {
                        (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
                        generatorMeterConfigViewModel?.validateMeterReading()
                    } else {
                        Utility.showToast(nextButton.context, nextButton.context.getString(R.string.please_select_them_all))
                    }
                }
                nextButton.isEnabled = false
            }
        bottomLayout.findViewById<TextView>(R.id.tvCancelWizard).setOnClickListener { (activity as GeneratorMeterConfigActivity).onCancelWizardClickAction() }

        }
        // Runs even when activity is null; then the view model stays null and the list falls back
        // to the combiner-box item.
        addCheckListViews()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        // Needed again after initUi because the reset inside addCheckListViews ran before size was
        // updated, so on first display it set counter to 0. With two items, size becomes 2 and
        // this call sets counter to 2.
        resetCounter()
    }

    private fun addCheckListViews() {
        resetCounter()
        llContainer.removeAllViews()

        var isPvDominantAndIQD = false
        var isConnectedEnvoyHasEncharge = false


        generatorMeterConfigViewModel?.systemData?.value?.let { systemData ->
            isPvDominantAndIQD = systemData.is2_0Site(activity as? GeneratorMeterConfigActivity)
            isConnectedEnvoyHasEncharge = systemData.isConnectedEnvoyHasEncharge(
                    generatorMeterConfigViewModel?.currentEnvoySerialNumber?.value)
        }

        Timber.i("#generatorMeter: Gen 3: isSolrovoR2AndIQDPvs -> $isPvDominantAndIQD, isConnectedEnvoyHasEncharge -> $isConnectedEnvoyHasEncharge")

        // The first matching branch wins, so the 2_0 flag overrides the Encharge check. With no
        // system data both flags stay false, which gives the single combiner-box step.
        val checkList = when {
            isPvDominantAndIQD -> {
                arrayListOf(getString(R.string.switch_off_the_pv_for_2_0))
            }

            !isConnectedEnvoyHasEncharge -> {
                arrayListOf(getString(R.string.switch_off_the_pv_breakers_in_combiner_box))
            }
            else -> {
                arrayListOf(
                        getString(R.string.switch_off_the_pv_first),
                        getString(R.string.close_the_enchange_breaker)
                )
            }
        }

        for (i in checkList.indices) {
            val checkListItemView = LayoutInflater.from(context).inflate(R.layout.item_check_list, llContainer, false)
            checkListItemView.findViewById<AppCompatCheckBox>(R.id.checkBox).also {
                it.text = checkList[i]
                it.isChecked = false
                it.setOnCheckedChangeListener(this)
            }
            llContainer.addView(checkListItemView)
        }

        size = checkList.size
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_generator_meter_two, container, false)
    }

    companion object {
        var mInstance: GeneratorMeterTwoFragment? = null
        fun newInstance() : GeneratorMeterTwoFragment? {
            mInstance = GeneratorMeterTwoFragment()
            return mInstance
        }

    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Clamped so that repeated or unmatched events keep counter within 0..size, and Next
            // is enabled exactly when it reaches zero.
            if (counter > 0) counter--
            else counter = 0
        } else {
            if (counter < size) counter++
            else counter = size
        }
        bottomLayout.findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
    }
}

/**
 * Looked up by id on every access through requireView, which throws if the fragment has no view
 * yet.
 */
private val androidx.fragment.app.Fragment.bottomLayout: android.widget.LinearLayout get() = requireView().findViewById(R.id.bottomLayout)
private val androidx.fragment.app.Fragment.llContainer: android.widget.LinearLayout get() = requireView().findViewById(R.id.llContainer)
