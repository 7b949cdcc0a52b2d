/*
 * Fourth generator-meter wizard step: it shows a one-item checklist, keeps Next disabled until the
 * box is ticked, and on Next logs an event and asks the shared view model to validate the meter
 * reading. When onMeterError is called, the checklist in llContainer is replaced by a list of
 * negative-reading tips and Next becomes Try again. The checklist and tips share llContainer, so
 * each view removes the other's before it is added. The bottomLayout Next button's enabled state
 * is set by resetCounter, onCheckedChanged and updateNextButtonText.
 */
package com.dalvaza.installer.view.systems.meter.generator

import com.dalvaza.installer.view.meter.GeneratorMeterConfigActivity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.view.systems.meter.MeterBaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter

@StabilityInferred(parameters = 0)
class GeneratorMeterFourFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {

    /**
     * Last state passed to updateNextButtonText; starts as NEXT.
     */
    private var buttonState: Constants.ButtonState = Constants.ButtonState.NEXT
    /**
     * Mirrors the checklist box and decides whether Next is enabled.
     */
    private var isChecked = false
    /**
     * NEXT enables the button only while this is 0; TRY_AGAIN sets it back to 0.
     */
    private var counter = 0

    companion object {
        /**
         * Holds the instance created by the latest newInstance call.
         */
        var mInstance: GeneratorMeterFourFragment? = null

        fun newInstance(): GeneratorMeterFourFragment? {
            mInstance = GeneratorMeterFourFragment()
            return mInstance
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_generator_meter_four, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // resetCounter runs after initUi so Next starts disabled until the box is ticked.
        initUi()
        resetCounter()
    }

    private fun initUi() {
        activity?.let {
            // Scoped to the activity, so it is the same model instance the activity and other
            // steps get.
            val model = ViewModelProvider(it)[GeneratorMeterConfigViewModel::class.java]

            requireView().findViewById<View>(R.id.bottomLayout)
                .findViewById<LinearLayout>(R.id.btnNext).setOnClickListener {
                    (activity as? GeneratorMeterConfigActivity)?.nextStepEvent("generator_next_step_initiated")
                    // Validation failures are expected to reach this fragment through
                    // onMeterError.
                    model.validateMeterReading()
                }

            requireView().findViewById<View>(R.id.bottomLayout)
                .findViewById<TextView>(R.id.tvCancelWizard).setOnClickListener {
                    (activity as GeneratorMeterConfigActivity).onCancelWizardClickAction()
                }
        }
        addCheckListViews()
    }

    private fun addCheckListViews() {
        // Rebuilding the list leaves the box unticked, so Next is disabled to match it.
        resetCounter()
        val container = requireView().findViewById<LinearLayout>(R.id.llContainer).apply {
            removeAllViews()
        }
        arrayListOf(getString(R.string.increase_the_load_to_observe_generator_meter_readings)).forEach { checkListString ->
            LayoutInflater.from(context).inflate(R.layout.item_check_list, container, false).apply {
                findViewById<AppCompatCheckBox>(R.id.checkBox).apply {
                    this.text = checkListString
                    // Inside this apply the receiver is the checkbox, so this unticks the box. It
                    // runs before the listener is attached, so no callback fires.
                    isChecked = false
                }.let { checkBox ->
                    checkBox.setOnCheckedChangeListener(this@GeneratorMeterFourFragment)
                }

            }.let { view ->
                requireView().findViewById<LinearLayout>(R.id.llContainer).addView(view)
            }
        }
    }

    /**
     * With true, replaces the checklist with tips built from errors. With false, restores the
     * checklist and disables Next.
     */
    private fun showErrorTips(showNegativeReadingTips: Boolean, errors: List<String>) {
        if (showNegativeReadingTips) {
            val llContainer = requireView().findViewById<LinearLayout>(R.id.llContainer)
            llContainer.removeAllViews()

            val system: EnSystem? = (activity as? GeneratorMeterConfigActivity)?.generatorMeterConfigViewModel?.systemData?.value
            // With no system data, the tips adapter is given true.
            val isEnsemble = system?.isEnsembleRegion(context) ?: true // Default to true if null
            // Inflate the layout holding the RecyclerView
            val recyclerLayout = LayoutInflater.from(context).inflate(
                R.layout.layout_recycler_view,
                llContainer,
                false
            )
            val adapter = MeterNegativeReadingTipsAdapter(errors, this, isEnsemble)
            recyclerLayout.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)?.adapter = adapter

            llContainer.addView(recyclerLayout)
        } else {
            addCheckListViews()
        }
    }

    /**
     * Ticking enables Next and unticking disables it. This only happens while the checklist is
     * showing.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isBoxChecked: Boolean) {
        this.isChecked = isBoxChecked
        requireView().findViewById<View>(R.id.bottomLayout)
            .findViewById<LinearLayout>(R.id.btnNext).isEnabled = isChecked
    }

    /**
     * Stores the state and restyles the Next button. Any other state changes only the stored
     * value.
     */
    private fun updateNextButtonText(buttonState: Constants.ButtonState) {
        this.buttonState = buttonState
        when (buttonState) {
            Constants.ButtonState.NEXT -> {
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<TextView>(R.id.btnText)?.apply {
                        text = resources.getText(R.string.next)
                    }
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<LinearLayout>(R.id.btnNext).isEnabled = counter == 0
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<ImageView>(R.id.btnImage)?.run {
                        visibility = View.VISIBLE
                    }
            }

            Constants.ButtonState.TRY_AGAIN -> {
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<TextView>(R.id.btnText)?.apply {
                        text = resources.getText(R.string.try_again)
                    }
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<LinearLayout>(R.id.btnNext).isEnabled = true
                requireView().findViewById<View>(R.id.bottomLayout)
                    .findViewById<ImageView>(R.id.btnImage)?.run {
                        visibility = View.GONE
                    }
                counter = 0
            }

            else -> {}
        }
    }

    /**
     * Only disables Next; it does not touch counter.
     */
    private fun resetCounter() {
        requireView().findViewById<View>(R.id.bottomLayout)
            .findViewById<LinearLayout>(R.id.btnNext)?.apply {
                isEnabled = false
            }
    }

    override fun onMeterError(error: List<String>) {
        super.onMeterError(error)
        // Any exception here, such as requireView failing when no view exists, is caught, and the
        // tips and button update are skipped.
        try {
            requireView().findViewById<LinearLayout>(R.id.llContainer)?.let {
                showErrorTips(true, error)
            }
            updateNextButtonText(Constants.ButtonState.TRY_AGAIN)
        } catch (e: Exception) {
        }
    }
}
