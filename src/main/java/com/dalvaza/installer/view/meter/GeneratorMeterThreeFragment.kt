/*
 * Runs the third generator meter step. When the view is created it gets the activity-scoped
 * GeneratorMeterConfigViewModel, makes Next send "generator_next_step_initiated" to
 * GeneratorMeterConfigActivity and then call validateMeterReading, and makes the meter action
 * button set the generator state to "on" through generatorMeterConfigRepo. addView then fills
 * llContainer. For an auto generator it shows llautoGenerator and enables Next at once; otherwise
 * Next stays disabled until a single checklist box is ticked. onMeterError replaces the checklist
 * with a list of tips built from the error strings and relabels the button to try again.
 */
package com.dalvaza.installer.view.meter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.adapter.MeterNegativeReadingTipsAdapter
import com.dalvaza.installer.viewmodel.GeneratorMeterConfigViewModel
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment


/**
 * Each read calls requireView and looks the view up again, so these properties throw if used while
 * the fragment has no view.
 */
private val Fragment.llContainer: LinearLayout
    get() = requireView().findViewById(R.id.llContainer)

private val Fragment.btnNext: LinearLayout
    get() = requireView().findViewById(R.id.btnNext)

private val Fragment.llautoGenerator: LinearLayout
    get() = requireView().findViewById(R.id.llautoGenerator)

private val Fragment.btMeterAction: LinearLayout
    get() = requireView().findViewById(R.id.btMeterAction)

private val Fragment.btnText: Button
    get() = requireView().findViewById(R.id.btnText)

private val Fragment.btnImage: ImageView
    get() = requireView().findViewById(R.id.btnImage)

class GeneratorMeterThreeFragment : MeterBaseFragment(),
    CompoundButton.OnCheckedChangeListener {
    // Starts as NEXT; onMeterError sets it to TRY_AGAIN.
    private var mButtonState = Constants.ButtonState.NEXT

    companion object {
        private var mInstance: GeneratorMeterThreeFragment? = null

        /** Each call replaces mInstance with a new fragment, as the meter screens' newInstance does. */
        fun getInstance(): GeneratorMeterThreeFragment? {
            mInstance = GeneratorMeterThreeFragment()
            return mInstance
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_generator_meter_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no activity, neither click listener is set, but addView below still builds the
        // checklist.
        activity?.let {
            val generatorMeterConfigViewModel =
                ViewModelProviders.of(it).get(GeneratorMeterConfigViewModel::class.java)
            generatorMeterConfigViewModel.apply {
                currentMeterReading.value?.apply {
                    activePower
                }
                btnNext.setOnClickListener {
                    (activity as? GeneratorMeterConfigActivity)?.nextStepEvent(
                        "generator_next_step_initiated"
                    )
                    // this@apply is the view model, so validation runs after the step event has
                    // been sent.
                    this@apply.validateMeterReading()
                }
                btMeterAction.setOnClickListener {
                    generatorMeterConfigRepo.updateGeneratorState(requireContext(), "on")
                }
            }
        }
        addView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun addView() {

        // The !! throws if SiteDataManager has no instance; a null site or null generators falls
        // through to the manual checklist.
        val site = SiteDataManager.getInstance()!!.site
        site?.run {

            val generator = site.generators
            generator?.run {
                // The early return skips the checklist, so an auto generator needs no checkbox
                // before Next.
                if (isAutoGenerator()) {
                    enableNextButton(true)
                    llContainer.removeAllViews()
                    llautoGenerator.visibility = View.VISIBLE
                    return
                }
            }
        }
        // Next stays disabled until onCheckedChanged sees the box ticked.
        enableNextButton(false)
        llautoGenerator.visibility = View.GONE
        btnNext?.isEnabled = false

        llContainer.removeAllViews()
        // There is one entry here, so exactly one checkbox is built.
        val stringArray = arrayListOf(
            getString(R.string.turn_on_the_generator)
        )
        for (s in stringArray) {
            val layout = LayoutInflater.from(context)
                .inflate(R.layout.item_check_list, llContainer, false)
            val checkBox = layout.findViewById<AppCompatCheckBox>(R.id.check_box)
            checkBox.text = s
            checkBox.isChecked = false
            // This fragment is the listener, so toggling the box drives the Next button.
            checkBox.setOnCheckedChangeListener(this)
            llContainer.addView(layout)
        }
    }

    private fun enableNextButton(isEnable: Boolean) {
        btnNext.isEnabled = isEnable
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        // Next takes the state of whichever box changed last, which is the single box that addView
        // builds.
        if (isChecked) {
            enableNextButton(true)
        } else {
            enableNextButton(false)
        }
    }

    override fun onMeterError(meterErrors: List<String?>) {
        super.onMeterError(meterErrors)
        if (llContainer != null) {
            val view = llContainer?.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
            // The tips list is rebuilt only when no visible rvNegativeReadingTips is already in
            // the container, so a repeated error keeps the list that is shown instead of adding a
            // second one.
            if (llContainer == null || view == null || view.visibility != View.VISIBLE) {
                llContainer.removeAllViews()
                //add tips view
                val layout = LayoutInflater.from(context)
                    .inflate(R.layout.layout_recycler_view, llContainer, false)
                // Null messages are dropped, so errors ["Low reading", null] give one tip.
                val tipsAdapter = MeterNegativeReadingTipsAdapter(meterErrors.filterNotNull())
                val tips = layout.findViewById<RecyclerView>(R.id.rvNegativeReadingTips)
                tips?.adapter = tipsAdapter
                llContainer.addView(layout)
            }
        }
        // The state and label change on every error, whether or not the tips list was rebuilt.
        mButtonState = Constants.ButtonState.TRY_AGAIN
        //update button to try again
        btnText?.text = (resources.getText(R.string.try_again))
        btnImage?.visibility = View.GONE
    }
}
